/*
 * Fetches the recharge config from the pay server with an asynchronous GET, and saveConfig keeps a
 * config in private SharedPreferences. requestConfig shows an optional progress dialog while the
 * request runs and passes any JSON object answer to the callback; on failure it can fall back to
 * the saved config. The preferences and the failure message need PayEnvironment to have been
 * initialised with a context.
 */
package cn.m4399.recharge.provider;

import android.content.Context;

import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.ui.widget.MyProgressDialog;
import cn.m4399.recharge.utils.common.FtnnLog;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the recharge config from the pay server and keeps the last one given.
 */
public class PayProvider {

    public interface ConfigCallback {
        void onSuccess(JSONObject config);

        void onFailure(int code, String message);
    }

    private static final PayProvider instance = new PayProvider();

    public static PayProvider getInstance() {
        return instance;
    }

    public void saveConfig(JSONObject config) {
        // apply() updates the in-memory preferences at once and writes the file in the background.
        PayEnvironment.getInstance().getContext().getSharedPreferences("m4399_rec_config", Context.MODE_PRIVATE)
                .edit().putString("config", config.toString()).apply();
    }

    private JSONObject savedConfig() {
        String config = PayEnvironment.getInstance().getContext()
                .getSharedPreferences("m4399_rec_config", Context.MODE_PRIVATE).getString("config", null);
        try {
            // No saved config, or saved text that does not parse as JSON, gives null.
            return config == null ? null : new JSONObject(config);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * With a context a progress dialog shows while it runs; on failure the saved config answers
     * when useSaved is true.
     */
    public void requestConfig(Context context, final boolean useSaved, final ConfigCallback callback) {
        // A null context means no dialog, and every use of dialog checks for null.
        final MyProgressDialog dialog = context == null ? null :
                MyProgressDialog.create(context, FtnnRes.RStringStr("m4399_rec_on_processing"));
        new AsyncHttpClient().get(PayEnvironment.getInstance().getHost() + "/pay/sdk_config.php",
                new JsonHttpResponseHandler() {
                    @Override
                    public void onStart() {
                        if (dialog != null) {
                            dialog.showDialog();
                        }
                    }

                    @Override
                    public void onFinish() {
                        if (dialog != null) {
                            dialog.hideDialog();
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        // Any JSON object answer is passed on as it is; its code is not checked
                        // here.
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                                          JSONObject errorResponse) {
                        // Both failure forms, with a JSON body or a text body, end in the same
                        // fallback.
                        fail();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString,
                                          Throwable throwable) {
                        fail();
                    }

                    private void fail() {
                        FtnnLog.w("PayProvider", "Failed to get rec config.");
                        // When useSaved is false the saved config is skipped, so the callback
                        // fails even if a config was saved.
                        JSONObject saved = useSaved ? savedConfig() : null;
                        if (saved != null) {
                            callback.onSuccess(saved);
                        } else {
                            // messageOf has no entry for 3003, so the message is the network error
                            // text.
                            callback.onFailure(3003, PayResult.messageOf(PayEnvironment.getInstance().getContext(), 3003));
                        }
                    }
                });
    }
}
