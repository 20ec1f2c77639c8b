/*
 * Process-wide holder of the order params the game gives. copy() makes a separate order for one
 * payment, which can be changed without touching the shared one. The getters read the uid, je and
 * goods keys and return null when a key is absent.
 */
package cn.m4399.recharge.model.order;

import cn.m4399.recharge.RechargeOrder;

import java.util.HashMap;

/**
 * The order params the game hands to pay(): uid, je, goods and any others.
 */
public class PayOrder {

    private static final PayOrder instance = new PayOrder();
    private HashMap<String, String> params = new HashMap<>();

    public static PayOrder getInstance() {
        return instance;
    }

    /**
     * Returns the same instance as getInstance().
     */
    public static PayOrder current() {
        return instance;
    }

    public void setParams(HashMap<String, String> params) {
        // Stores a new HashMap copy, so later changes to the caller's map are not seen here.
        this.params = new HashMap<>(params);
    }

    public HashMap<String, String> getParams() {
        // Returns the live map; putting into it changes this order.
        return params;
    }

    public PayOrder copy() {
        PayOrder order = new PayOrder();
        order.setParams(params);
        return order;
    }

    public String getUid() {
        return params.get("uid");
    }

    public String getJe() {
        return params.get("je");
    }

    public String getGoods() {
        return params.get("goods");
    }

    /**
     * The channel becomes text, for example 70 gives "70", which is the form EventPoster later
     * parses back.
     */
    public RechargeOrder toOrderInfo(int channel, String orderId) {
        return new RechargeOrder(String.valueOf(channel), orderId, getJe(), getGoods());
    }

    @Override
    public String toString() {
        return "PayOrder: " + params;
    }
}
