/*
 * Sends one POST of an order request to the pay server while a progress dialog shows, and reports
 * the outcome to a ResponseHandler. A Request subclass supplies the path, the params and how the
 * answer is parsed. The response callbacks hide the dialog, parse the body and call onResponse
 * with either the parsed value or an error message.
 */
package cn.m4399.recharge.provider;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.StringUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/**
 * Posts an order request with a progress dialog and hands the parsed answer on.
 */
public class RequestTask<T> {

    /**
     * An order request: its path on the pay server, its params and how its answer is read.
     */
    public abstract static class Request<T> {
        private final String path;
        private final RequestParams params;

        protected Request(String path, RequestParams params) {
            this.path = path;
            this.params = params;
        }

        /**
         * Any exception thrown here turns the response into a failure.
         */
        protected abstract T parse(String body) throws Exception;
    }

    public interface ResponseHandler<T> {
        void onResponse(boolean status, int errorCode, String error, T message);
    }

    private final FragmentActivity activity;
    private final Request<T> request;
    private final ResponseHandler<T> handler;

    public RequestTask(FragmentActivity activity, Request<T> request, ResponseHandler<T> handler) {
        this.activity = activity;
        this.request = request;
        this.handler = handler;
    }

    public void start(String message) {
        // Both callbacks hide the dialog, so it stays up until the server answers or the request
        // fails.
        final MyProgressDialog dialog = MyProgressDialog.create(activity, message);
        dialog.showDialog();
        new AsyncHttpClient().post(PayEnvironment.getInstance().getHost() + request.path, request.params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                dialog.hideDialog();
                T result;
                try {
                    result = request.parse(body);
                } catch (Exception e) {
                    // A body that does not parse goes to onFailure with its real status, so for
                    // example a 200 answer with bad text reaches the handler as status false, code
                    // 200 and the raw text as the error.
                    onFailure(statusCode, headers, body, e);
                    return;
                }
                handler.onResponse(true, statusCode, null, result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable throwable) {
                dialog.hideDialog();
                // An empty body is replaced by the message for code 3003, which is the network
                // error text; the message argument is null on every failure.
                handler.onResponse(false, statusCode,
                        StringUtils.isEmpty(body) ? PayResult.messageOf(activity, 3003) : body, null);
            }
        });
    }
}
