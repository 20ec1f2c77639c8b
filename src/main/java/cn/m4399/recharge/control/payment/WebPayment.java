/*
 * Runs web-page channel payments. pay checks the order through WebStrategy, asks the server for
 * the payment page, takes the order ID from the returned HTML and opens it in a web dialog. The
 * dialog reports back through webListener, either with a direct result or with a captured URL.
 * Console games whose URL carries a marker keyword call the server's notify interface with a
 * signed order ID, and handleWebResult maps the reply to a code. Other captures fetch the captured
 * URL and hand its JSON to the subclass through onCaptureResult. Every path ends in finishPayment,
 * and network failures use code 3003.
 */
package cn.m4399.recharge.control.payment;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.control.request.WebRequest;
import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.control.strategy.check.WebStrategy;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.model.callbacks.FragmentContainer;
import cn.m4399.recharge.model.callbacks.WebPayListener;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayEnvironment;
import cn.m4399.recharge.provider.RequestTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.Header;
import org.json.JSONObject;

public abstract class WebPayment extends BasePayment {

    /**
     * Created once in the constructor and reused by every online capture, shown while that request
     * runs.
     */
    protected MyProgressDialog progressDialog;

    public WebPayment(FragmentActivity activity, int channel) {
        super(activity, channel);
        strategy = new WebStrategy();
        progressDialog = MyProgressDialog.create(activity, RStringStr("m4399_rec_on_parsing_result"));
    }

    @Override
    public boolean pay(PayOrder request, FragmentContainer fragmentContainer) {
        // super.pay returns false only when the channel is not mobile and WebStrategy accepts the
        // order; only then is the page request sent.
        if (!super.pay(request, fragmentContainer)) {
            RequestParams pairs = this.buildRequestParams(String.valueOf(payChannel));

            new RequestTask<String>(
                    activity, new WebRequest(pairs), new RequestTask.ResponseHandler<String>() {

                @Override
                public void onResponse(boolean status, int errorCode, String error, String message) {
                    // The reply is HTML, and the order ID is pulled from it before the dialog
                    // opens because the listener and result codes need it.
                    if (status) {
                        // Note: must init order ID before using.
                        orderId = StringUtils.extractSubstring(message, "order=", "&");
                        WebPayment.this.showWebDialog(payChannel, message);
                    } else {
                        WebPayment.this.showOrderError(error);
                    }
                }
            }).start(FtnnRes.RStringStr("m4399_rec_on_processing"));

        }
        // Always true, because the result is delivered later through the dialog listener.
        return true;
    }

    private void showWebDialog(int channel, String html) {
        // Whether the channel is in CARD_SET is passed as the dialog's first argument.
        FtnnPayWebDialog webDialog = FtnnPayWebDialog.newInstance(
                PayCONST.CARD_SET.contains(channel),
                html
        );

        webDialog.setWebPayListener(webListener);
        webDialog.show(activity.getSupportFragmentManager(), "PayWebDialog");
    }

    /**
     * As a field initializer, this listener exists before the constructor body runs and is shared
     * by every dialog this instance opens.
     */
    WebPayListener webListener = new WebPayListener() {
        @Override
        public void onCapture(String url) {
            // The console path needs both the console-game setting and the keyword in the URL; any
            // other URL, including a console game's URL without the keyword, takes the online
            // path.
            if (RechargeSettings.getSettings().isConsoleGame() &&
                    StringUtils.hasKeyword(url, "error_togame_return_null")) {
                handleConsoleCapture(url);
            } else {
                handleOnlineCapture(url);
            }
        }

        @Override
        public void onResult(int errorCode, String msg) {
            // Direct results from the page keep the page's own code and message, with an empty
            // hint.
            PayResult payResult = new PayResult(payChannel, errorCode, msg, orderId, "",
                    1);
            // Publish result.
            finishPayment(payResult, DisplayMode.SHOW);
        }
    };

    private void handleConsoleCapture(String targetUrl) {
        FtnnLog.v("WebPayImpl", "WebPayImpl, onConsoleCaptureAcDisplayUrl: " + targetUrl);
        // Request notify interface.
        AsyncHttpClient client = new AsyncHttpClient();

        // The signed text is the order ID and the uid from PayOrder.current(), joined by a bar
        // separator.
        String sign = SignUtils.nativeEncode(new String[]{
                orderId, "|", PayOrder.current().getUid()
        });

        // Only the encoded sign identifies the order in this request; the captured URL is used
        // just for logging.
        StringBuffer notifyUrl = new StringBuffer();
        notifyUrl.append(PayEnvironment.getInstance().getHost() + "/pay/sdk_pay_notify.php?ac=offcall")
                .append("&sign=").append(urlEncode(sign));
        client.get(notifyUrl.toString(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("WebPayImpl", "onConsoleCaptureAcDisplayUrl, onSuccess: " +
                        "[ statusCode=" + statusCode +
                        ", " + "response=" + response + "]");
                // A null response is passed on as well, and handleWebResult maps it to code 7001.
                handleWebResult(response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("WebPayImpl", "onConsoleCaptureAcDisplayUrl, onFailure: " +
                        "[ statusCode=" + statusCode +
                        ", " + "errorResponse=" + errorResponse + "]");
                // Both failure overloads, for a JSON error body or a plain-text body, end with
                // code 3003.
                reportNetworkError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog.v("WebPayImpl", "onConsoleCaptureAcDisplayUrl, onFailure: " +
                        "[ statusCode=" + statusCode +
                        ", " + "responseString=" + responseString + "]");
                reportNetworkError();
            }
        });
    }

    private void handleOnlineCapture(final String targetUrl) {
        FtnnLog.v("WebPayImpl", "WebPayImpl, onOnlineCaptureAcDisplayUrl: " + targetUrl);
        // Request the captured url.
        AsyncHttpClient client = new AsyncHttpClient();
        // Here the captured URL itself is fetched, and the subclass decides what its JSON means.
        client.get(targetUrl, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog shows on start and hides in onFinish, which the library calls once
                // the request ends, whether it succeeded or failed.
                progressDialog.showDialog();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                progressDialog.hideDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                FtnnLog.v("WebPayImpl", "onOnlineCaptureAcDisplayUrl, onSuccess: " +
                        "[ statusCode=" + statusCode +
                        ", " + "response=" + response + "]");
                onCaptureResult(targetUrl, response);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                FtnnLog.v("WebPayImpl", "onOnlineCaptureAcDisplayUrl, onFailure: " +
                        "[ statusCode=" + statusCode +
                        ", " + "errorResponse=" + errorResponse + "]");
                reportNetworkError();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                FtnnLog
                        .v("WebPayImpl", "onOnlineCaptureAcDisplayUrl, onFailure: " +
                                        "[ statusCode=" + statusCode +
                                        ", " + "responseString=" + responseString + "]"
                        );
                reportNetworkError();
            }
        });
    }

    /**
     * Maps the notify response to a result code and publishes the result.
     */
    private void handleWebResult(JSONObject response) {
        // Checks run in this order: no response gives 7001; a missing stat, or any value other
        // than success, gives 5004; a missing sign gives 5005. After that, the decoded sign must
        // split into exactly three parts led by orderId, or the result is 5005.
        int code;
        if (response == null) {
            code = 7001;
        } else if (response.isNull("stat") ||
                !"success".equals(response.optString("stat"))) {
            code = 5004;
        } else {
            // Check the validity of the response.
            if (response.isNull("sign")) {
                code = 5005;
            } else {
                String sign = SignUtils.nativeDecode(response.optString("sign"));
                // split takes a regex, so the bar is escaped. Trailing empty fields are dropped,
                // so a decoded text such as A12|m| yields two parts and counts as invalid.
                String[] parm = sign.split("\\|");
                if (parm == null || parm.length != 3 || !parm[0].equals(orderId)) {
                    code = 5005;
                } else {
                    FtnnLog.v(
                            "WebPayImpl", "{orderId: " + parm[0] +
                                    ", mark: " + parm[1] +
                                    ", order_state: " + parm[2] + "}");
                    // With orderId A12, a decoded sign of A12|m|1 gives 5003, A12|m|0 gives 5004,
                    // and B7|m|1 has already given 5005 at the check above.
                    if (!"1".equals(parm[2])) {
                        code = 5004;
                    } else {
                        code = 5003;
                    }
                }
            }
        }

        // Show result to user.
        finishPayment(
                new PayResult(payChannel, code, getResultMessage(code), orderId, null,
                        1),
                DisplayMode.SHOW
        );
    }

    /**
     * Different channels callback with different strategy.
     */
    protected abstract void onCaptureResult(String callbackUrl, JSONObject response);

    /**
     * Uses the same message lookup as getResultMessage, with no hint.
     */
    private void reportNetworkError() {
        int code = 3003;
        finishPayment(
                new PayResult(payChannel, code, PayResult.messageOf(activity, code), orderId, null,
                        1),
                DisplayMode.SHOW
        );
    }

    /**
     * Falls back to the unencoded input if the charset is refused. The catch is needed because
     * URLEncoder.encode with a charset name declares that checked exception.
     */
    private String urlEncode(String parm) {
        String result = parm;
        try {
            result = URLEncoder.encode(parm, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            FtnnLog.w("WebPayImpl", e.getMessage());
        }
        return result;
    }
}
