package cn.m4399.recharge.provider;

import android.content.Context;

/**
 * The sdk's environment: the app context and the pay server's address.
 */
public class PayEnvironment {

    private static final PayEnvironment instance = new PayEnvironment();
    private Context context;

    public static PayEnvironment getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Only the application context is kept; getContext() is null until init runs.
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }

    /**
     * The pay server, from the system property recharge.host.
     */
    public String getHost() {
        // Read on every call, so a changed property applies from the next request on.
        return System.getProperty("recharge.host", "http://m.pay.example");
    }
}
