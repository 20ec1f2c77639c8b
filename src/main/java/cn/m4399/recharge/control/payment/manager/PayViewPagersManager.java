/*
 * Process-wide holder of the channel list for the recharge screen, and the factory that picks the
 * payment type for a channel id. create(Context) has to run after PayInfoProvider has loaded a
 * config; until then the list stays empty.
 */
package cn.m4399.recharge.control.payment.manager;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import cn.m4399.recharge.control.payment.BasePayment;
import cn.m4399.recharge.control.payment.ManSmsPayImpl;
import cn.m4399.recharge.control.payment.WebPayImpl;
import cn.m4399.recharge.model.PayInfo;
import cn.m4399.recharge.provider.PayCONST;
import cn.m4399.recharge.provider.PayInfoProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the channel pages of the recharge screen and creates the payment of a channel.
 */
public class PayViewPagersManager implements BasePayment.PaymentFactory {

    private static final PayViewPagersManager instance = new PayViewPagersManager();
    /**
     * Starts empty, and getChannels returns this live list.
     */
    private List<PayInfo> channels = new ArrayList<>();

    public static PayViewPagersManager getInstance() {
        return instance;
    }

    /**
     * Prepares the pages from the loaded config.
     */
    public void create(Context context) {
        // A copy, so a later config load in PayInfoProvider does not change the pages already
        // built.
        channels = new ArrayList<>(PayInfoProvider.getPayInfos());
    }

    public List<PayInfo> getChannels() {
        return channels;
    }

    @Override
    public BasePayment create(FragmentActivity activity, int channel) {
        // Ids in PayCONST.SMS_SET (70) get the SMS composer flow; every other id, including card
        // channel 69, gets WebPayImpl.
        if (PayCONST.SMS_SET.contains(channel)) {
            return new ManSmsPayImpl(activity, channel);
        }
        return new WebPayImpl(activity, channel);
    }
}
