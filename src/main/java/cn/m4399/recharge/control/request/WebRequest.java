package cn.m4399.recharge.control.request;

import cn.m4399.recharge.provider.RequestTask;

import com.loopj.android.http.RequestParams;

/**
 * Web order: the answer is the pay page.
 */
public class WebRequest extends RequestTask.Request<String> {

    public WebRequest(RequestParams params) {
        super("/pay/sdk_web_order.php", params);
    }

    @Override
    protected String parse(String body) {
        // Passed on as is; this request never fails in parsing.
        return body;
    }
}
