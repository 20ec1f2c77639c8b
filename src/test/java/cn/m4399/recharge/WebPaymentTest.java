/*
 * Robolectric tests of the channels that show a web dialog or a tip. Each test builds a ready
 * RechargeActivity, presses pay on a channel and drives the FtnnPayWebDialog: it reads an order id
 * out of a page link and follows the return link. It then checks payCode, payOrder, the result
 * view and PayRecord. The console-game test runs five orders in a row on fresh screens, changing
 * the host between them.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.recharge.control.strategy.sign.SignUtils;
import cn.m4399.recharge.provider.PayRecord;
import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.ui.widget.FtnnPayWebDialog;
import cn.m4399.recharge.utils.common.FtnnRes;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

public class WebPaymentTest extends RechargeTestBase {

    private FtnnPayWebDialog payOnWeb(RechargeActivity screen, int channel) {
        pressPay(screen, channel);
        return webDialog(screen);
    }

    private String shownResult(RechargeActivity screen) {
        // The result view is added later, so this waits for it to exist. Reading it before then
        // would call getText on null.
        waitFor(() -> screen.findViewById(FtnnRes.RId("m4399_rec_result_msg")) != null);
        return ((TextView) screen.findViewById(FtnnRes.RId("m4399_rec_result_msg"))).getText().toString();
    }

    @Test
    public void paidWebOrderGives9000AndIsRemembered() {
        RechargeActivity screen = readyScreen(order("u1", "6"));
        FtnnPayWebDialog dialog = payOnWeb(screen, 67);
        // The group captures the digits after "order=" up to the next "&", so a link
        // "...?order=1001&je=6" gives "1001".
        String orderId = pageLink(dialog, "order=(\\d+)&");
        // markPaid comes before the return link is followed, so the order is already paid when the
        // return is handled.
        server.markPaid(orderId);
        followReturnLink(dialog);

        waitFor(() -> payCode == 9000);
        assertEquals(orderId, payOrder.getOrderId());
        assertEquals("Paid.", shownResult(screen));
        // Closing the result finishes the activity. Afterwards PayRecord reports 67, the channel
        // that was paid on.
        screen.findViewById(FtnnRes.RId("m4399_rec_result_close")).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(67, PayRecord.getRecordPayId());
    }

    @Test
    public void unpaidOrClosedWebPageGives5004Or6001() {
        RechargeActivity screen = readyScreen(order("u1", "6"));
        // Following the return link without markPaid gives 5004, and PayRecord's state stays 0.
        followReturnLink(payOnWeb(screen, 67));
        waitFor(() -> payCode == 5004);
        assertEquals(0, PayRecord.getRecordState());

        // The second case needs a fresh screen. Cancelling the dialog itself, not following the
        // return link, gives 6001 and the closed-page text.
        screen = readyScreen(order("u1", "6"));
        payOnWeb(screen, 67).getDialog().cancel();
        waitFor(() -> payCode == 6001);
        assertEquals("The pay page was closed.", shownResult(screen));
    }

    @Test
    public void consoleGameChecksTheSignedAnswer() throws Exception {
        // Console-game mode is switched on before the first screen is built, and each case below
        // starts from its own readyScreen.
        settings().setIsConsoleGame(true).create();
        RechargeActivity screen = readyScreen(order("u1", "6"));
        FtnnPayWebDialog dialog = payOnWeb(screen, 67);
        String paidOrder = pageLink(dialog, "order=(\\d+)&");
        server.markPaid(paidOrder);
        followReturnLink(dialog);
        waitFor(() -> payCode == 5003);
        ShadowNotificationManager notifications = shadowOf((android.app.NotificationManager)
                game.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
        // In this mode a paid order gives 5003 rather than 9000, and no notification is posted.
        assertEquals("no delivery without acceptDelivery", 0, notifications.size());

        screen = readyScreen(order("u1", "6"));
        followReturnLink(payOnWeb(screen, 67));
        waitFor(() -> payCode == 5004);

        // The uid "a|b" contains "|", the separator also used in the signed text below. Even when
        // marked paid, this order ends in 5005.
        screen = readyScreen(order("a|b", "6"));
        dialog = payOnWeb(screen, 67);
        server.markPaid(pageLink(dialog, "order=(\\d+)&"));
        followReturnLink(dialog);
        waitFor(() -> payCode == 5005);

        screen = readyScreen(order("u1", "6"));
        dialog = payOnWeb(screen, 67);
        // The host answering 500 is installed after the dialog opens and before the return link is
        // followed, and the result is 3003.
        useFakeHost(500, "down");
        followReturnLink(dialog);
        waitFor(() -> payCode == 3003);

        // Sets the recharge.host property to the server's address before building the next screen.
        // The canned answer is installed only after the dialog shows.
        System.setProperty("recharge.host", server.getHost());
        screen = readyScreen(order("u1", "6"));
        dialog = payOnWeb(screen, 67);
        // The canned answer says success, but its sign is made over paidOrder from the first case,
        // not over the order just placed, and the test expects 5005.
        useFakeHost(200, "{\"stat\":\"success\",\"sign\":\""
                + SignUtils.nativeEncode(new String[]{paidOrder, "|u1|1"}) + "\"}");
        followReturnLink(dialog);
        waitFor(() -> payCode == 5005);
    }

    @Test
    public void cardChannelChecksItsCode() {
        RechargeActivity screen = readyScreen(order("u1", "6"));
        // Both attempts reuse the same screen and code field, so a refused code leaves the screen
        // able to pay again.
        EditText code = screen.findViewById(FtnnRes.RId("m4399_rec_code"));
        code.setText("1234");
        pressPay(screen, 69);
        // A 4-digit code is refused on channel 69 straight away: the toast is already showing when
        // pressPay returns, and no PayWebDialog fragment is added.
        assertEquals("The code is not valid for this channel.", ShadowToast.getTextOfLatestToast());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PayWebDialog"));

        // Sixteen digits pass, and the dialog opens with the title "Pay by card".
        code.setText("1234567812345678");
        FtnnPayWebDialog dialog = payOnWeb(screen, 69);
        assertEquals("Pay by card", shadowOf(dialog.getDialog()).getTitle().toString());
        server.markPaid(pageLink(dialog, "order=(\\d+)&"));
        followReturnLink(dialog);
        waitFor(() -> payCode == 9000);
        assertEquals(69, PayRecord.getRecordPayId());
    }

    @Test
    public void refusedOrdersSayWhy() {
        RechargeActivity screen = readyScreen(order("u1", "6.5"));
        // The amount 6.5 is refused before anything is awaited, since the toast is checked right
        // after pressPay. The empty-uid message below has to be polled for.
        pressPay(screen, 67);
        assertEquals("The amount must be a positive whole number of yuan.", ShadowToast.getTextOfLatestToast());

        screen = readyScreen(order("", "6"));
        pressPay(screen, 67);
        waitFor(() -> "The order failed: uid is empty".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("PayWebDialog"));
    }

    @Test
    public void mobileChannelShowsItsTip() {
        RechargeActivity screen = readyScreen(order("u1", "6"));
        // Channel 71 shows an AlertDialog whose message and title are checked below.
        pressPay(screen, 71);
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dial 10086 to pay by phone bill.", shadowOf(tip).getMessage().toString());
        assertEquals("Pay by mobile phone bill", shadowOf(tip).getTitle().toString());
    }
}
