/*
 * Runs SMS channel payments. After the base checks, it posts the order to the server, takes the
 * order ID from the JSON reply and passes the reply to the concrete channel through onOrderParsed.
 * Later, querySmsResult asks the server whether the SMS payment went through. A paid reply
 * finishes with code 9000, an unpaid one shows a timer fragment that finishes the payment later,
 * and a network error or empty reply finishes with code 7003. All pages go to the container given
 * to pay, so pay must come first.
 */
package cn.m4399.recharge.control.payment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.request.SmsRequest;
import cn.m4399.recharge.control.strategy.check.SmsStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.model.callbacks.FragmentContainer;
import cn.m4399.recharge.model.callbacks.FragmentResultListener;
import cn.m4399.recharge.provider.PayEnvironment;
import cn.m4399.recharge.provider.RequestTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.fragment.concrete.other.SmsTimerFragment;
import cn.m4399.recharge.utils.common.FtnnLog;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class ManSmsPayment extends BasePayment {

    public ManSmsPayment(FragmentActivity activity, int channel) {
        super(activity, channel);
        // Only runCodeStrategy uses this strategy, because runStrategy is overridden below.
        strategy = new SmsStrategy();
    }

    @Override
    public boolean pay(PayOrder request, FragmentContainer resultContainer) {
        // Because runStrategy returns true here, super.pay returns false for every non-mobile
        // channel, so the order request is sent unless the mobile tip was shown.
        if (!super.pay(request, resultContainer)) {
            // The channel number, as text, is the pay way parameter.
            RequestParams pairs = buildRequestParams(
                    String.valueOf(payChannel));

            new RequestTask<JSONObject>(
                    activity, new SmsRequest(pairs), new RequestTask.ResponseHandler<JSONObject>() {

                @Override
                public void onResponse(boolean status, int errorCode, String error, JSONObject message) {

                    // On success, optString gives an empty string when the order key is absent, so
                    // orderId becomes empty rather than null.
                    if (status) {
                        // Note: must init order ID before using.
                        orderId = message.optString("order");

                        ManSmsPayment.this.onOrderParsed(message);
                    } else {
                        ManSmsPayment.this.showOrderError(error);
                    }
                }
            }).start(RStringStr("m4399_rec_on_processing"));

        }
        // Always true, because the outcome arrives later through the response handler.
        return true;

    }

    @Override
    protected boolean runStrategy() {
        // Skips the order check of the base class.
        return true;
    }


    /**
     * It is a little different that order parsing of SMS channels.
     */
    protected abstract void onOrderParsed(JSONObject message);

    protected void querySmsResult() {
        AsyncHttpClient client = new AsyncHttpClient();
        // orderId must already hold the server's order ID, since it is the only order parameter in
        // this query.
        String url = PayEnvironment.getInstance().getHost() + "/pay/sdk_pay_notify.php?ac=display&porder=" + orderId;
        FtnnLog.v("ManSmsPayImpl", "inquirySmsResult, url: " + url);
        client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("ManSmsPayImpl", "inquirySmsResult: onSuccess: " +
                        "[ statusCode=" + statusCode +
                        ", " + "response=" + response + "]");
                // An empty body is handled like a network failure.
                if (response == null) {
                    failWithError();
                } else {
                    handleSmsResult(response);
                }
            }

            // The library calls this overload for a JSON error body and the next one for a
            // plain-text body; both end the payment with code 7003.
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("ManSmsPayImpl", "inquirySmsResult: onFailure: " +
                        "[ statusCode=" + statusCode +
                        ", " + "errorResponse=" + errorResponse + "]");
                failWithError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("ManSmsPayImpl", "inquirySmsResult: onFailure: " +
                        "[ statusCode=" + statusCode +
                        ", " + "responseString=" + responseString + "]");
                failWithError();
            }
        });
    }

    private void handleSmsResult(JSONObject result) {
        // Check if the sms is executed.
        if (PayResult.isPaid(result)) {
            int code = 9000;
            finishPayment(new PayResult(
                            this.payChannel, code, getResultMessage(code), orderId, null,
                            1
                    ),
                    DisplayMode.SHOW);
        } else {
            showSmsTimer();
        }
    }

    private void failWithError() {
        // Unlike the paid case, the failure result carries the channel hint from the config.
        int code = 7003;
        finishPayment(new PayResult(
                        this.payChannel, code, getResultMessage(code), orderId,
                        payInfo.config.hint, 1
                ),
                DisplayMode.SHOW);
    }

    /**
     * The timer fragment gets the order ID as porder. Whatever result it reports goes through
     * finishPayment with SHOW, so recording and the game callback happen there as well.
     */
    public void showSmsTimer() {
        Bundle bundle = new Bundle();
        bundle.putString("porder", orderId);
        SmsTimerFragment fragment = new SmsTimerFragment();
        fragment.setArguments(bundle);
        fragment.setResultListener(new FragmentResultListener() {

            @Override
            public void onResult(PayResult result) {
                finishPayment(result, DisplayMode.SHOW);
            }
        });
        resultContainer.showFragment(fragment, payChannel);
    }
}
