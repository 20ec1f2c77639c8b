/*
 * Robolectric tests of paying on channel 70. Each test builds a ready RechargeActivity for an
 * order, presses pay, and checks what the screen and the shared payCode and payOrder fields show.
 * Main-looper time is advanced with idleFor, so each test fixes how many seconds of the count-down
 * have passed before it checks.
 */
package cn.m4399.recharge;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.m4399.recharge.ui.activity.RechargeActivity;
import cn.m4399.recharge.utils.common.FtnnRes;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SmsPaymentTest extends RechargeTestBase {

    /**
     * Pays on the SMS channel up to the count-down; gives the order id from the composer's text.
     */
    private String payUntilTimer(RechargeActivity screen) {
        pressPay(screen, 70);
        waitFor(() -> screen.findViewById(FtnnRes.RId("m4399_rec_timer_text")) != null);
        Intent composer = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, composer.getAction());
        assertEquals("smsto:106580070", composer.getDataString());
        String text = composer.getStringExtra("sms_body");
        // The order id is the second space-separated word of the body, so a body "PAY 1001 6"
        // gives "1001". A body with fewer than two words throws ArrayIndexOutOfBoundsException
        // here.
        return text.split(" ")[1];
    }

    private String timerText(RechargeActivity screen) {
        return ((TextView) screen.findViewById(FtnnRes.RId("m4399_rec_timer_text"))).getText().toString();
    }

    @Test
    public void smsOrderOpensComposerAndTimerSeesThePayment() {
        RechargeActivity screen = readyScreen(order("u1", "6"));
        // markPaid runs before any main-looper time passes, so the count-down still reads its full
        // 60 s on the next line.
        server.markPaid(payUntilTimer(screen));
        assertEquals("Waiting for the SMS to be paid: 60 s", timerText(screen));
        // After 4 s of looper time payCode is still 0, and after 2 s more it becomes 9000, so the
        // paid state is picked up between 4 s and 6 s into the count-down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0, payCode);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> payCode == 9000);
        assertEquals("70", payOrder.getChannel());
        assertEquals("Paid.", ((TextView) screen.findViewById(FtnnRes.RId("m4399_rec_result_msg"))).getText().toString());
    }

    @Test
    public void timerEndsUnpaidWith5004() {
        RechargeActivity screen = readyScreen(order("u1", "6"));
        payUntilTimer(screen);
        // 61 s is one second past the 60 s the timer starts from, so the count-down has run out
        // with the order unpaid.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(5004, payCode);
    }

    @Test
    public void failedInquiryGives7003WithTheChannelHint() throws Exception {
        RechargeActivity screen = readyScreen(order("u1", "6"));
        pressPay(screen, 70);
        // The host answering 500 is installed only after pressPay returns. The test expects 7003
        // and channel 70's hint text in the result hint view.
        useFakeHost(500, "down");
        waitFor(() -> payCode == 7003);
        assertEquals("Contact support if the SMS was charged.",
                ((TextView) screen.findViewById(FtnnRes.RId("m4399_rec_result_hint"))).getText().toString());
    }

    @Test
    public void refusedSmsOrderSaysWhy() {
        // An empty uid makes the order fail. The toast only appears later, so it is polled for
        // with waitFor.
        RechargeActivity screen = readyScreen(order("", "6"));
        pressPay(screen, 70);
        waitFor(() -> "The order failed: uid is empty".equals(ShadowToast.getTextOfLatestToast()));
    }
}
