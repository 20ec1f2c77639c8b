/*
 * Shared fixture for the recharge tests under Robolectric. Before each test a fresh PayServer
 * starts, recharge.host points at it, a host activity is built and default settings are created.
 * After each test the server and any fake host stop. The helpers play the game and the player:
 * waitFor pumps the main looper until a condition holds, and openScreen turns pay() into a built
 * RechargeActivity. The web-dialog helpers read the pay page's HTML and follow its return link.
 * The listener records the last pay code and order and every delivery request.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.RadioGroup;

import cn.m4399.recharge.model.callbacks.OnPayFinishedListener;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import payserver.PayServer;

/**
 * A game around the sdk: the stand-in pay server, its settings, a host activity and a listener
 * that keeps what it was told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class RechargeTestBase {

    protected PayServer server;
    protected HttpServer fakeHost;
    protected Activity game;
    /**
     * Last values given to onPayFinished; tests poll them and reset payCode to 0 to wait for a
     * repeat.
     */
    protected int payCode;
    protected RechargeOrder payOrder;
    /**
     * notifyDeliverGoods accepts a paid order only while this is true; it starts false in every
     * test, so orders are refused unless a test sets it.
     */
    protected boolean delivers;
    protected final List<RechargeOrder> deliveries = new ArrayList<>();
    protected final OnPayFinishedListener listener = new OnPayFinishedListener() {
        @Override
        public void onPayFinished(boolean isSuccess, int code, String message, RechargeOrder order) {
            payCode = code;
            payOrder = order;
        }

        @Override
        public boolean notifyDeliverGoods(boolean isPaySuccess, RechargeOrder order) {
            // Every request is kept, accepted or not, so tests can check which orders were
            // offered.
            deliveries.add(order);
            return isPaySuccess && delivers;
        }
    };

    @Before
    public void startServer() throws Exception {
        server = new PayServer();
        server.start();
        System.setProperty("recharge.host", server.getHost());
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Tests that need other options build again from settings() and call create.
        settings().create();
    }

    @After
    public void stopServer() {
        server.stop();
        if (fakeHost != null) {
            fakeHost.stop(0);
        }
    }

    /**
     * Each call returns a new builder with the default game fields, which a test can extend before
     * create.
     */
    protected RechargeSettings.Builder settings() {
        return new RechargeSettings.Builder().setGameName("Dragon").setGameUnion("u1").setGameChannel("c1")
                .setGameCurrency("gold", 10);
    }

    /**
     * Points the sdk at a host that gives every request the same answer.
     */
    protected void useFakeHost(int status, String body) throws Exception {
        if (fakeHost != null) {
            fakeHost.stop(0);
        }
        // Port 0 lets the system pick a free port, which is read back below for the host property.
        fakeHost = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The "/" context matches every path, so each request gets the same status and body.
        fakeHost.createContext("/", e -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            e.sendResponseHeaders(status, bytes.length);
            e.getResponseBody().write(bytes);
            e.close();
        });
        fakeHost.start();
        System.setProperty("recharge.host", "http://127.0.0.1:" + fakeHost.getAddress().getPort());
    }

    protected static HashMap<String, String> order(String uid, String je) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uid", uid);
        params.put("je", je);
        params.put("goods", "60 gold");
        return params;
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Fails after 20 seconds. Each round idles the main looper so posted callbacks run, then
        // sleeps 10 ms so HTTP threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * pay() as the game calls it, and the recharge screen it opens.
     */
    protected RechargeActivity openScreen(RechargeCenter center, HashMap<String, String> params) {
        center.pay(game, params, listener);
        // peek leaves the intent queued while waiting; getNextStartedActivity then removes it, so
        // a later check does not see it.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(RechargeActivity.class, intent).setup().get();
    }

    protected RechargeActivity readyScreen(HashMap<String, String> params) {
        RechargeCenter center = new RechargeCenter(game, false, listener);
        center.init();
        return openScreen(center, params);
    }

    protected static void pressPay(RechargeActivity screen, int channel) {
        ((RadioGroup) screen.findViewById(FtnnRes.RId("m4399_rec_channels"))).check(channel);
        screen.findViewById(FtnnRes.RId("m4399_rec_pay")).performClick();
    }

    protected static FtnnPayWebDialog webDialog(FragmentActivity screen) {
        // The dialog appears only after the pay click's request answers, so this waits for the
        // fragment tagged "PayWebDialog".
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("PayWebDialog") != null);
        return (FtnnPayWebDialog) screen.getSupportFragmentManager().findFragmentByTag("PayWebDialog");
    }

    private static WebView page(FtnnPayWebDialog dialog) {
        return (WebView) ((android.view.ViewGroup) dialog.getView()).getChildAt(0);
    }

    protected static String pageLink(FtnnPayWebDialog dialog, String pattern) {
        WebView page = page(dialog);
        // Matches against the HTML handed to loadDataWithBaseURL and returns the first group,
        // failing when nothing matches.
        Matcher link = Pattern.compile(pattern).matcher(shadowOf(page).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        return link.group(1);
    }

    /**
     * The player follows the page's return link.
     */
    protected static void followReturnLink(FtnnPayWebDialog dialog) {
        WebView page = page(dialog);
        // Calls the dialog's WebViewClient directly with the link's url, as a navigation would;
        // that url contains "ac=display", so it takes the capture path.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, pageLink(dialog, "href=\"([^\"]*ac=display[^\"]*)\""));
    }
}
