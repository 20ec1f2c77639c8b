/*
 * Callback that receives a single PayResult.
 */
package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.model.PayResult;

public interface FragmentResultListener {

    void onResult(PayResult result);
}
