/*
 * Pays by SMS: once the order answer is parsed, opens the SMS composer addressed to sms_to with
 * sms_content as the text, then starts the result query.
 */
package cn.m4399.recharge.control.payment;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;

import org.json.JSONObject;

/**
 * SMS channels: the player sends the order's text from the SMS composer.
 */
public class ManSmsPayImpl extends ManSmsPayment {

    public ManSmsPayImpl(FragmentActivity activity, int channel) {
        super(activity, channel);
    }

    @Override
    protected void onOrderParsed(JSONObject message) {
        // optString gives an empty string for a missing key, so the composer still opens, with no
        // number filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + message.optString("sms_to")));
        intent.putExtra("sms_body", message.optString("sms_content"));
        activity.startActivity(intent);
        querySmsResult();
    }
}
