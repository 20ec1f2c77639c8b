package cn.m4399.recharge.provider;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the last paid channel in SharedPreferences, and the state of the current pay.
 */
public class PayRecord {

    /**
     * Kept in memory only, for the current process.
     */
    private static boolean configFailed;
    private static boolean finished;
    private static int payId;

    private static SharedPreferences prefs() {
        return PayEnvironment.getInstance().getContext()
                .getSharedPreferences("m4399_rec_record", Context.MODE_PRIVATE);
    }

    public static void setConfigFailed(boolean failed) {
        configFailed = failed;
    }

    public static void setFinished(boolean isFinished) {
        finished = isFinished;
    }

    /**
     * 0 until a paid channel is kept, 1 after.
     */
    public static int getRecordState() {
        // Stays 0 until save() has run once.
        return prefs().getInt("state", 0);
    }

    public static int getRecordPayId() {
        return prefs().getInt("pay_id", 0);
    }

    /**
     * Memory only; save() writes it.
     */
    public static void record(int id) {
        payId = id;
    }

    /**
     * Writes the id last recorded, 0 when record() never ran, and sets the state to 1.
     */
    public static void save() {
        prefs().edit().putInt("state", 1).putInt("pay_id", payId).apply();
    }
}
