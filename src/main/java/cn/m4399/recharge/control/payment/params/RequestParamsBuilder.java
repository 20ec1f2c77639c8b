/*
 * Builds the POST params of an order request from the pay way, the order's own params and the
 * global RechargeSettings.
 */
package cn.m4399.recharge.control.payment.params;

import cn.m4399.recharge.RechargeSettings;
import cn.m4399.recharge.model.order.PayOrder;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class RequestParamsBuilder {

    /**
     * The pay way, every order param, and the settings that apply to all payment.
     */
    public static RequestParams build(String payWay, PayOrder order) {
        RequestParams params = new RequestParams();
        params.put("payway", payWay);
        // Order params are put after payway, so an order param named payway replaces it.
        for (Map.Entry<String, String> param : order.getParams().entrySet()) {
            params.put(param.getKey(), param.getValue());
        }
        // Settings go in last and so win over any order params named union, channel or excess;
        // excess is sent as "1" or "0".
        RechargeSettings settings = RechargeSettings.getSettings();
        params.put("union", settings.getGameUnion());
        params.put("channel", settings.getGameChannel());
        params.put("excess", settings.isSupportExcess() ? "1" : "0");
        return params;
    }
}
