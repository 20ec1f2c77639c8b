package cn.m4399.recharge.control.payment;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.PayResult;

import org.json.JSONObject;

/**
 * Web and card channels: the inquiry answer of the captured url gives the result.
 */
public class WebPayImpl extends WebPayment {

    public WebPayImpl(FragmentActivity activity, int channel) {
        super(activity, channel);
    }

    @Override
    protected void onCaptureResult(String callbackUrl, JSONObject response) {
        // Only the inquiry answer decides; callbackUrl is not read. 9000 when paid, 5004
        // otherwise.
        int code = PayResult.isPaid(response) ? 9000 : 5004;
        // The hint comes from the channel's config.
        finishPayment(new PayResult(payChannel, code, getResultMessage(code), orderId, payInfo.config.hint, 1),
                DisplayMode.SHOW);
    }
}
