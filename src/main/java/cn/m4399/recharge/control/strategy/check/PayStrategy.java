package cn.m4399.recharge.control.strategy.check;

import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.ui.widget.MessageToast;
import cn.m4399.recharge.utils.common.FtnnRes;
import cn.m4399.recharge.utils.common.StringUtils;

/**
 * Checks made before an order goes out; each refusal says why in a toast.
 */
public class PayStrategy {

    /**
     * An empty rule passes; else the code must match the rule.
     */
    public boolean checkCode(FragmentActivity activity, String rule, String code) {
        // The whole code must match: rule "[0-9]{6}" takes "123456" but not "1234567". A null code
        // fails any non-empty rule.
        if (StringUtils.isEmpty(rule) || (code != null && code.matches(rule))) {
            return true;
        }
        MessageToast.show(activity, FtnnRes.RStringStr("m4399_rec_check_code_error"), 2000);
        return false;
    }

    /**
     * The amount must be a positive whole number.
     */
    public boolean checkOrder(FragmentActivity activity, PayOrder order, int channel) {
        String je = order.getJe();
        // Accepts "1" to "999999999"; "0", "007", "1.5" and more than nine digits fail.
        if (je != null && je.matches("[1-9][0-9]{0,8}")) {
            return true;
        }
        MessageToast.show(activity, FtnnRes.RStringStr("m4399_rec_check_je_error"), 2000);
        return false;
    }
}
