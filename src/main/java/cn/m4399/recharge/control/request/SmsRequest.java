package cn.m4399.recharge.control.request;

import cn.m4399.recharge.provider.RequestTask;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SMS order: the answer is JSON with the order id, the number to text and the text.
 */
public class SmsRequest extends RequestTask.Request<JSONObject> {

    public SmsRequest(RequestParams params) {
        super("/pay/sdk_sms_order.php", params);
    }

    @Override
    protected JSONObject parse(String body) throws JSONException {
        // A body that is not a JSON object throws, and RequestTask reports it as a failure.
        return new JSONObject(body);
    }
}
