/*
 * Tests how RechargeCenter takes its channel config and how the recharge screen opened from it
 * looks. The config either comes from init() on the server or is handed in as JSON, and pay()
 * starts RechargeActivity only once it has a usable one. Each test drives the center, runs the
 * main looper through waitFor, then inspects the started intent or builds the activity from it.
 * The host's failures and empty answers are simulated with useFakeHost.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.m4399.recharge.provider.PayInfoProvider;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class RechargeCenterTest extends RechargeTestBase {

    private static final String ONE_CHANNEL =
            "{\"code\":200,\"channels\":[{\"id\":67,\"name\":\"Bank\",\"type\":\"web\",\"code_rule\":\"\"}]}";

    private void loadServerConfig(RechargeCenter center) throws Exception {
        // The config is reset with an empty object first, so the wait below ends only once init's
        // fetched config provides channel 67.
        new PayInfoProvider().validate(new JSONObject());
        center.init();
        waitFor(() -> PayInfoProvider.findPayInfo(67) != null);
    }

    @Test
    public void configFromServerOpensRechargeScreen() throws Exception {
        settings().setOrientation(RechargeSettings.LANDSCAPE).create();
        RechargeCenter center = new RechargeCenter(game, false, listener);
        loadServerConfig(center);

        center.pay(game, order("u1", "6"), listener);
        RechargeActivity screen = org.robolectric.Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();

        // The LANDSCAPE setting reaches the screen as SCREEN_ORIENTATION_LANDSCAPE.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        RadioGroup channels = screen.findViewById(FtnnRes.RId("m4399_rec_channels"));
        // The server config yields four channels with 67 checked first; radio button ids are the
        // channel ids.
        assertEquals(4, channels.getChildCount());
        assertEquals(67, channels.getCheckedRadioButtonId());
        String text = ((TextView) screen.findViewById(FtnnRes.RId("m4399_rec_order"))).getText().toString();
        // The order text carries the goods from the params and the amount from je = 6.
        assertTrue(text, text.contains("60 gold") && text.contains("6 yuan"));
        View code = screen.findViewById(FtnnRes.RId("m4399_rec_code"));
        // The code field stays hidden for channel 67 and appears once channel 69 is checked.
        assertEquals(View.GONE, code.getVisibility());
        channels.check(69);
        assertEquals(View.VISIBLE, code.getVisibility());
    }

    @Test
    public void handedInConfigIsCheckedBeforeUse() throws Exception {
        RechargeCenter center = new RechargeCenter(game, false, listener);
        // A handed-in config with code 500 is not used directly: pay fetches first and starts the
        // screen only after that fetch answers.
        center.init(new JSONObject("{\"code\":500,\"channels\":[{\"id\":67,\"type\":\"web\"}]}"));
        center.pay(game, order("u1", "6"), listener);
        assertNull("an unusable config fetches again first", shadowOf(game).getNextStartedActivity());
        waitFor(() -> shadowOf(game).getNextStartedActivity() != null);

        // A config with code 200 is used at once, so the screen opens synchronously with its
        // single channel.
        center.init(new JSONObject(ONE_CHANNEL));
        center.pay(game, order("u1", "6"), listener);
        RechargeActivity screen = org.robolectric.Robolectric.buildActivity(RechargeActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals(1, ((RadioGroup) screen.findViewById(FtnnRes.RId("m4399_rec_channels"))).getChildCount());
    }

    @Test
    public void unusableConfigFromServerGives3008() throws Exception {
        // Every request gets an empty channel list, which pay reports as 3008 without opening the
        // screen. The second pay passes no listener, yet the test's listener still receives 3008.
        useFakeHost(200, "{\"code\":200,\"channels\":[]}");
        new RechargeCenter(game, false).pay(game, order("u1", "6"), listener);
        waitFor(() -> payCode == 3008);
        payCode = 0;
        new RechargeCenter(game, false).pay(game, order("u1", "6"), null);
        waitFor(() -> payCode == 3008);
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void fetchFailureReachesPayButInitFallsBackToSavedConfig() throws Exception {
        // A first center saves ONE_CHANNEL before the host starts failing.
        new RechargeCenter(game, false).init(new JSONObject(ONE_CHANNEL));
        useFakeHost(500, "down");
        RechargeCenter center = new RechargeCenter(game, false, listener);

        center.pay(game, order("u1", "6"), listener);
        // With the fetch failing, pay reports 3003 and opens nothing.
        waitFor(() -> payCode == 3003);
        assertNull(shadowOf(game).getNextStartedActivity());

        // init, unlike pay, falls back to the saved config, after which pay opens the screen.
        new PayInfoProvider().validate(new JSONObject());
        center.init();
        waitFor(() -> PayInfoProvider.findPayInfo(67) != null);
        center.pay(game, order("u1", "6"), listener);
        assertTrue(shadowOf(game).getNextStartedActivity() != null);
    }

    @Test
    public void payOpensOnTheKeptChannelUnlessItCannotBeKept() throws Exception {
        RechargeCenter center = new RechargeCenter(game, false, listener);
        loadServerConfig(center);
        center.pay(game, order("u1", "6"), listener);
        // With no kept channel the screen opens on 67, passed as the "dId" extra.
        assertEquals(67, shadowOf(game).getNextStartedActivity().getIntExtra("dId", 0));

        // Pairs of recorded channel and expected opening channel: 69 and 71 are kept, while 68, 70
        // and 99 fall back to 67.
        int[][] keptAndOpened = {{69, 69}, {71, 71}, {68, 67}, {70, 67}, {99, 67}};
        for (int[] pair : keptAndOpened) {
            PayRecord.record(pair[0]);
            PayRecord.save();
            center.pay(game, order("u1", "6"), listener);
            assertEquals(pair[1], shadowOf(game).getNextStartedActivity().getIntExtra("dId", 0));
        }
    }

    @Test
    public void settingsFilterOrientationAndSwitchLogging() throws Exception {
        // The later setOrientation(9) leaves the earlier SENSOR_LANDSCAPE in force, as the next
        // assertion shows.
        settings().setOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE).setOrientation(9).create();
        RechargeCenter center = new RechargeCenter(game, false, listener);
        center.init(new JSONObject(ONE_CHANNEL));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, openScreen(center, order("u1", "6")).getRequestedOrientation());
        // Debug is off, so init writes nothing under the RechargeCenter tag.
        assertTrue(ShadowLog.getLogsForTag("RechargeCenter").isEmpty());

        // A fresh settings build without an orientation opens in portrait, and debug on makes the
        // next init log under RechargeCenter.
        settings().setDebugEnabled(true).create();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, openScreen(center, order("u1", "6")).getRequestedOrientation());
        center.init(new JSONObject(ONE_CHANNEL));
        assertFalse(ShadowLog.getLogsForTag("RechargeCenter").isEmpty());

        // The center's setter writes through to the global RechargeSettings.
        center.setSupportExcess(true);
        assertTrue(RechargeSettings.getSettings().isSupportExcess());
    }
}
