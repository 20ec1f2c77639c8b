package cn.m4399.recharge;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.recharge.control.cache.EventPoster;
import cn.m4399.recharge.control.payment.manager.PayViewPagersManager;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.model.PayInfo;
import cn.m4399.recharge.provider.DataChecker;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayEnvironment;
import cn.m4399.recharge.provider.PayInfoProvider;
import cn.m4399.recharge.provider.PayProvider;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * This class is designed to as entrance of sdk.
 */
public class RechargeCenter {

    /**
     * Default listener does nothing and answers false to delivery, so a center built without a
     * listener never confirms delivered goods. It is static, so every instance shares whichever
     * listener was set last.
     */
    public static OnPayFinishedListener sOnPayFinishedListener = new OnPayFinishedListener() {
        @Override
        public void onPayFinished(boolean isSuccess, int code, String message, RechargeOrder order) {
        }

        @Override
        public boolean notifyDeliverGoods(boolean isPaySuccess, RechargeOrder order) {
            return false;
        }
    };

    private EventPoster notifier;
    private PayProvider payProvider;
    private PayInfoProvider configValidator;
    private DataChecker dataChecker;
    /**
     * True only after applyConfig found the config valid for both checkers; pay() uses it to
     * choose between launching the UI and refetching the config.
     */
    private boolean configReady = false;

    /**
     * Environment and log must be initialised before the providers are built. The notifier runs
     * only when acceptDelivery is true.
     */
    public RechargeCenter(Context context, boolean acceptDelivery) {
        // 初始化环境、日志
        PayEnvironment.getInstance().init(context);
        FtnnLog.init(context);

        this.configValidator = new PayInfoProvider();
        this.dataChecker = new DataChecker();
        this.payProvider = PayProvider.getInstance();

        startNotifier(context, acceptDelivery);
    }

    public RechargeCenter(Context context, boolean acceptDelivery, OnPayFinishedListener listener) {
        this(context, acceptDelivery);

        // A null listener keeps the shared listener already in place instead of clearing it.
        if (listener != null) {
            sOnPayFinishedListener = listener;
        }
    }

    /**
     * Safe to call when no notifier was started, since it is only created with acceptDelivery.
     */
    public void dispose() {
        if (notifier != null) {
            notifier.dispose();
        }
    }

    private void startNotifier(Context context, boolean acceptDelivery) {
        if (acceptDelivery) {
            notifier = new EventPoster(context,
                    new EventPoster.Listener() {
                        @Override
                        public boolean deliverGoods(PayResult result, RechargeOrder order) {
                            // Reads the static listener at delivery time, so a listener swapped in
                            // later by pay() receives later deliveries.
                            return sOnPayFinishedListener.notifyDeliverGoods(result.isSuccess(), order);
                        }
                    }, new Handler(Looper.getMainLooper()));
            notifier.start();
        }
    }

    public void setSupportExcess(boolean supportExcess) {
        RechargeSettings.getSettings().setSupportExcess(supportExcess);
    }

    /**
     * Applies a recharge config given by the caller; a {@code null} config is ignored.
     *
     * @param config recharge config
     */
    public void init(JSONObject config) {
        FtnnLog.d("RechargeCenter", "Get rec config from outside...");

        if (config != null) {
            // The config is saved before it is validated, so an invalid config is still stored.
            payProvider.saveConfig(config);

            applyConfig(config);
        }
    }

    /**
     * Requests the recharge config from the server.
     */
    public void init() {
        FtnnLog.d("RechargeCenter", "Get rec config from web...");

        payProvider.requestConfig(null, true, new PayProvider.ConfigCallback() {
            @Override
            public void onSuccess(JSONObject config) {
                // Delegates to init(JSONObject), which ignores a null config.
                init(config);
            }

            @Override
            public void onFailure(int code, String message) {
                FtnnLog.d("RechargeCenter", "RechargeCenter, Failed to init recharging config...: " +
                        message);
            }
        });
    }

    /**
     * Fetches the config again for a pending pay() call and, if it proves usable, opens the
     * recharge UI with this context.
     */
    public void init(final Context context) {
        FtnnLog.d("RechargeCenter", "Retry to get rec config from web...");

        // 1. retry to get recharge config from web.
        payProvider.requestConfig(context, false, new PayProvider.ConfigCallback() {
            @Override
            public void onSuccess(JSONObject config) {
                // A null config ends the call silently: no UI opens and the listener is not
                // called.
                if (config != null) {
                    applyConfig(config);

                    if (configReady) {
                        startRecharge(context);
                    } else {
                        // 2. config is not usable, show error message.
                        sOnPayFinishedListener.onPayFinished(
                                false, 3008,
                                FtnnRes.RStringStr("m4399_rec_result_access_rec_config_error"), new RechargeOrder());
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // 3. fail to get config, show error message.
                sOnPayFinishedListener.onPayFinished(false, code, message, new RechargeOrder());
                // Marks the failure so a later pay() knows to clear it.
                PayRecord.setConfigFailed(true);
            }
        });

    }

    private void applyConfig(JSONObject config) {
        boolean isConfigValid = configValidator.validate(config);
        boolean isDataValid = dataChecker.checkConfig(config);

        configReady = isConfigValid && isDataValid;
    }

    /**
     * Call this to bring a UI for your user to select a pay channel and confirm the pay order,
     * then begin to pay.
     *
     * @param context should passed {@code activity.this}.
     * @param params HashMap map, contains the params for recharge.
     */
    public void pay(Context context, HashMap<String, String> params) {
        // Params are stored before the config check, so they are in place whichever path opens the
        // UI.
        PayOrder.getInstance().setParams(params);

        // if last time init failed, then reset this flag.
        PayRecord.setConfigFailed(false);

        if (configReady) {
            startRecharge(context);
        } else {
            // Without a ready config the UI opens only after a successful refetch; otherwise the
            // listener gets a failure.
            init(context);
        }
    }

    /**
     * Same as {@link #pay(Context, HashMap)}, with a new result callback.
     *
     * @param context should passed {@code activity.this}.
     * @param params HashMap map, contains the params for recharge.
     * @param listener Result callback.
     */
    public void pay(Context context, HashMap<String, String> params, OnPayFinishedListener listener) {
        // Replaces the shared listener for all instances; a null listener keeps the one in place.
        if (listener != null) {
            sOnPayFinishedListener = listener;
        }
        pay(context, params);
    }

    private void startRecharge(Context context) {
        // Prepare the pay manager, then open the recharge UI.
        PayViewPagersManager.getInstance().create(context);
        launchActivity(context);
    }

    private void launchActivity(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        // The activity reads the starting channel from the "dId" extra.
        intent.putExtra("dId", deducePayId(context));
        context.startActivity(intent);
    }

    /**
     * Picks the pay channel id that the recharge UI opens with.
     */
    private int deducePayId(Context context) {
        if (PayRecord.getRecordState() == 0) {
            return 67;
        }

        int payId = PayRecord.getRecordPayId();

        if (payId == 68) {
            payId = 67;
        } else if (PayCONST.SMS_SET.contains(payId)) {
            payId = 67;
        } else {
            PayInfo info = PayInfoProvider.findPayInfo(payId);
            if (info == null) {
                payId = 67;
            } else if (info.isSmsPay()) {
                payId = 67;
            }
        }

        FtnnLog.v("RechargeCenter", "deducePayId: " + payId);
        return payId;
    }
}
