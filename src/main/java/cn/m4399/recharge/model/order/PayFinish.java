/*
 * Pairs an order with whether its goods were delivered; EventPoster hands it to
 * NotificationBuilder to build the delivery notice.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

/**
 * The end of a delivery, reported by a notification.
 */
public class PayFinish {

    private final boolean success;
    private final RechargeOrder order;

    public PayFinish(boolean success, RechargeOrder order) {
        this.success = success;
        this.order = order;
    }

    public boolean isSuccess() {
        return success;
    }

    public RechargeOrder getOrder() {
        return order;
    }
}
