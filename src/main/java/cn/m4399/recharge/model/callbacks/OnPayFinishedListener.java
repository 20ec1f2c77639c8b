package cn.m4399.recharge.model.callbacks;

import cn.m4399.recharge.RechargeOrder;

/**
 * The game's callbacks: the end of a payment, and the delivery of a console game's paid order.
 */
public interface OnPayFinishedListener {

    /**
     * Called once a payment ends, with its result code and message.
     */
    void onPayFinished(boolean isSuccess, int code, String message, RechargeOrder order);

    /**
     * @return true when the game delivered the goods.
     */
    boolean notifyDeliverGoods(boolean isPaySuccess, RechargeOrder order);
}
