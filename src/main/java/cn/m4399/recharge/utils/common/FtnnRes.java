/*
 * Resolves resource names to ids at runtime through getIdentifier in the package of
 * PayEnvironment's context, so lookups work without a generated R class. A name that is not found
 * gives id 0.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.recharge.provider.PayEnvironment;

/**
 * Finds the sdk's resources by name in the package of the environment's context.
 */
public class FtnnRes {

    private static int id(String name, String type) {
        Context context = PayEnvironment.getInstance().getContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static String RStringStr(String name) {
        // An unknown name gives id 0 here, and getString then throws Resources.NotFoundException.
        return PayEnvironment.getInstance().getContext().getString(id(name, "string"));
    }

    public static int RDrawable(String name) {
        return id(name, "drawable");
    }

    public static int RLayout(String name) {
        return id(name, "layout");
    }

    public static int RId(String name) {
        return id(name, "id");
    }
}
