package cn.m4399.recharge.ui.widget;

import android.app.Activity;
import android.widget.Toast;

public class MessageToast {

    /**
     * A long toast for more than two seconds, else a short one.
     */
    public static void show(Activity activity, String message, int ms) {
        // Exactly 2000 ms still gives a short toast.
        Toast.makeText(activity, message, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
