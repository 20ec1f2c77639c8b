package cn.m4399.recharge.utils.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Log switch of the sdk: nothing is written while it is off.
 */
public class FtnnLog {

    /**
     * Off by default; only init and setLogEnabled change it.
     */
    private static boolean enabled = false;

    /**
     * Turns logging on for a debuggable app; it never turns it off.
     */
    public static void init(Context context) {
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            enabled = true;
        }
    }

    /**
     * Overrides init in either direction; the last call wins.
     */
    public static void setLogEnabled(boolean isEnabled) {
        enabled = isEnabled;
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (enabled) {
            Log.v(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }
}
