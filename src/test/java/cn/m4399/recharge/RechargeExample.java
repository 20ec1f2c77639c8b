/*
 * Runs the sdk end to end as a host game would. It starts a PayServer, points the sdk at it
 * through the recharge.host system property, creates settings and a plain activity, then calls
 * init and pay with a params map. The listener prints the outcome and declines delivery. Once the
 * recharge screen is requested, it prints the order text and each channel's id and label, then
 * stops the server.
 */
package cn.m4399.recharge;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

/**
 * A game's part, run by Robolectric against the stand-in pay server: prints the channels of the
 * recharge screen. Run it with mvn -B test -Dtest=RechargeExample.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeExample {

    @Test
    public void run() throws Exception {
        PayServer server = new PayServer();
        server.start();
        // Set before the center is created and init runs, so init's request goes to this local
        // server.
        System.setProperty("recharge.host", server.getHost());

        // Currency "gold" at 10 per unit matches the "60 gold" goods for je = 6.
        new RechargeSettings.Builder().setGameName("Dragon").setGameUnion("u1")
                .setGameCurrency("gold", 10).setOrientation(RechargeSettings.PORTRAIT).create();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        RechargeCenter center = new RechargeCenter(game, false, new OnPayFinishedListener() {
            @Override
            public void onPayFinished(boolean isSuccess, int code, String message, RechargeOrder order) {
                System.out.println("Pay finished: " + code + " " + message + " " + order);
            }

            @Override
            public boolean notifyDeliverGoods(boolean isPaySuccess, RechargeOrder order) {
                return false;
            }
        });
        center.init();

        HashMap<String, String> params = new HashMap<>();
        params.put("uid", "player1");
        params.put("je", "6");
        params.put("goods", "60 gold");
        // This pay call takes no listener; the one given to the constructor is the only one
        // supplied.
        center.pay(game, params);

        // The host's part: run the main looper until the recharge screen is asked for, then open it.
        while (shadowOf(game).peekNextStartedActivity() == null) {
            // Idling delivers work the sdk posted to the main looper, such as the config answer;
            // the short sleep lets its HTTP threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Intent intent = shadowOf(game).getNextStartedActivity();
        // Robolectric only records the started intent, so the screen is built from it by hand.
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
        System.out.println(((TextView) screen.findViewById(FtnnRes.RId("m4399_rec_order"))).getText());
        RadioGroup channels = screen.findViewById(FtnnRes.RId("m4399_rec_channels"));
        for (int i = 0; i < channels.getChildCount(); i++) {
            // Channel buttons use the channel id as their view id, so getId prints the channel.
            TextView channel = (TextView) channels.getChildAt(i);
            System.out.println("Channel " + channel.getId() + ": " + channel.getText());
        }
        server.stop();
    }
}
