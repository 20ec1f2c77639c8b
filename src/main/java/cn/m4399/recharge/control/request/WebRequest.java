package cn.m4399.recharge.control.request;

import cn.m4399.recharge.provider.PayEnvironment;
import cn.m4399.recharge.provider.RequestTask;

import com.loopj.android.http.RequestParams;

/**
 * Web order: the answer is the pay page.
 */
public class WebRequest implements RequestTask.Request<String> {

    private final RequestParams params;

    public WebRequest(RequestParams params) {
        this.params = params;
    }

    @Override
    public String getUrl() {
        return PayEnvironment.getInstance().getHost() + "/pay/sdk_web_order.php";
    }

    @Override
    public RequestParams getParams() {
        return params;
    }

    @Override
    public String parse(String body) {
        return body;
    }
}
