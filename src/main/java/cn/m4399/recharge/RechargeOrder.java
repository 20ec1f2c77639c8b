/*
 * Holds one order as it is handed to the game; channel and amount are kept as strings, and once
 * built the fields cannot change because there are no setters.
 */
package cn.m4399.recharge;

/**
 * An order as the game sees it: channel, order id, amount (je) and goods.
 */
public class RechargeOrder {

    private String channel;
    private String orderId;
    private String je;
    private String goods;

    /**
     * Leaves all four fields null.
     */
    public RechargeOrder() {
    }

    public RechargeOrder(String channel, String orderId, String je, String goods) {
        this.channel = channel;
        this.orderId = orderId;
        this.je = je;
        this.goods = goods;
    }

    public String getChannel() {
        return channel;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getJe() {
        return je;
    }

    public String getGoods() {
        return goods;
    }

    @Override
    public String toString() {
        // Null fields print as "null".
        return "RechargeOrder: [" + channel + ", " + orderId + ", " + je + ", " + goods + "]";
    }
}
