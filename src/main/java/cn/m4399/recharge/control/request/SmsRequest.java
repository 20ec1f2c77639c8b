package cn.m4399.recharge.control.request;

import cn.m4399.recharge.provider.PayEnvironment;
import cn.m4399.recharge.provider.RequestTask;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS order: the answer is JSON with the order id, the number to text and the text.
 */
public class SmsRequest implements RequestTask.Request<JSONObject> {

    private final RequestParams params;

    public SmsRequest(RequestParams params) {
        this.params = params;
    }

    @Override
    public String getUrl() {
        return PayEnvironment.getInstance().getHost() + "/pay/sdk_sms_order.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    @Override
    public JSONObject parse(String body) throws JSONException {
        return new JSONObject(body);
    }
}
