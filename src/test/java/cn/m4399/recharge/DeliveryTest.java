/*
 * Tests delivery of goods for a console game's web payments. payConsoleOrder takes one order
 * through the recharge screen on channel 67. It reads the order id from the pay page, marks that
 * order paid on the server and follows the return link, then waits for code 5003. The listener's
 * notifyDeliverGoods answer, driven by the delivers flag, decides whether the order counts as
 * delivered. The tests check the notification that follows and that a refused order is offered
 * again to a later RechargeCenter.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import cn.m4399.recharge.control.cache.NotificationBuilder;
import cn.m4399.recharge.model.order.PayFinish;
import cn.m4399.recharge.ui.activity.RechargeActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

public class DeliveryTest extends RechargeTestBase {

    private final ComponentName launcher = new ComponentName("cn.m4399.recharge", "cn.m4399.game.MainActivity");

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * A console game's web payment, paid: gives the order id.
     */
    private String payConsoleOrder(RechargeCenter center) {
        center.init();
        RechargeActivity screen = openScreen(center, order("u1", "6"));
        pressPay(screen, 67);
        String orderId = pageLink(webDialog(screen), "order=(\\d+)&");
        server.markPaid(orderId);
        followReturnLink(webDialog(screen));
        waitFor(() -> payCode == 5003);
        return orderId;
    }

    /**
     * The host's part: the game's launcher activity.
     */
    @Before
    public void registerGameLauncher() throws Exception {
        // The first test expects the notification for a delivered order to open this launcher
        // activity.
        shadowOf(game.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(game.getPackageManager()).addIntentFilterForActivity(launcher, filter);
    }

    @Test
    public void paidConsoleOrderIsDeliveredAndNotified() {
        settings().setIsConsoleGame(true).create();
        delivers = true;
        RechargeCenter center = new RechargeCenter(game, true, listener);

        String orderId = payConsoleOrder(center);
        waitFor(() -> notifications().size() == 1);
        assertEquals(orderId, deliveries.get(0).getOrderId());
        Notification notification = notifications().getAllNotifications().get(0);
        assertEquals(launcher, shadowOf(notification.contentIntent).getSavedIntent().getComponent());
        center.dispose();

        // After dispose, the builder gives no notification for this already delivered paid order.
        assertNull(new NotificationBuilder().build(game.getApplicationContext(), new PayFinish(true, payOrder)));
    }

    @Test
    public void undeliveredOrderSurvivesDisposeAndReachesTheNextCenter() {
        settings().setIsConsoleGame(true).create();
        RechargeCenter first = new RechargeCenter(game, true, listener);
        String orderId = payConsoleOrder(first);
        waitFor(() -> notifications().size() == 1);
        // A refused order's notification opens an after-sales web page through ACTION_VIEW instead
        // of the launcher.
        Intent afterSales = shadowOf(notifications().getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, afterSales.getAction());
        assertEquals("http://support.example/after-sales.html", afterSales.getDataString());
        first.dispose();

        // The first center ran with delivers false, so the order was refused. Now delivery is
        // accepted, and a fresh center must offer the order again by itself, with no init or pay
        // call.
        delivers = true;
        deliveries.clear();
        RechargeCenter next = new RechargeCenter(game, true, listener);
        waitFor(() -> !deliveries.isEmpty());
        assertEquals(orderId, deliveries.get(0).getOrderId());
        next.dispose();
    }
}
