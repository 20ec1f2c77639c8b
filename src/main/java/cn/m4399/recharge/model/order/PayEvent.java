/*
 * Pairs an order with the number of times it has been queued again after an unanswered inquiry or
 * a failed delivery. The class cannot change after construction, so EventPoster builds a new event
 * with count plus one each time.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

/**
 * A paid order waiting for delivery, with the number of times it was asked.
 */
public class PayEvent {

    private final RechargeOrder order;
    private final int count;

    /**
     * A newly posted order starts at count 0.
     */
    public PayEvent(RechargeOrder order) {
        this(order, 0);
    }

    public PayEvent(RechargeOrder order, int count) {
        this.order = order;
        this.count = count;
    }

    public RechargeOrder getOrder() {
        return order;
    }

    /**
     * The channel as text; EventPoster parses it with Integer.parseInt.
     */
    public String getPayChannel() {
        return order.getChannel();
    }

    public String getOrderId() {
        return order.getOrderId();
    }

    public String getJe() {
        return order.getJe();
    }

    public String getGoods() {
        return order.getGoods();
    }

    public int getCount() {
        return count;
    }
}
