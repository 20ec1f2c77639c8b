/*
 * Delivers console-game orders once the pay server reports them paid, using a background worker
 * and the caller's handler. start() loads the cached orders as the queue, publishes this poster so
 * the static post() can add events, and runs a worker that takes one event at a time, asks the
 * server about it and pauses between asks. The answer becomes a PayResult on the handler's thread,
 * where the listener delivers the goods and a notification reports the outcome. Orders with no
 * answer and orders not delivered go back on the queue with a higher count. dispose() stops the
 * worker and hands what is left to the cache.
 */
package cn.m4399.recharge.control.cache;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.model.PayResult;
import cn.m4399.recharge.model.order.PayEvent;
import cn.m4399.recharge.model.order.PayFinish;
import cn.m4399.recharge.model.order.PayOrder;
import cn.m4399.recharge.provider.PayEnvironment;
import cn.m4399.recharge.utils.common.FtnnLog;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * Delivers the paid orders of a console game: a worker asks the pay server about each posted
 * order and the game delivers it on the main handler. Orders left at dispose() are cached.
 */
public class EventPoster {

    public interface Listener {
        /**
         * @return true when the goods were delivered.
         */
        boolean deliverGoods(PayResult result, RechargeOrder order);
    }

    /**
     * Pause in milliseconds after each inquiry, so the worker asks at most twice a second.
     */
    private static final long INTERVAL = 500;
    /**
     * The poster that post() feeds; start() sets it and dispose() clears it.
     */
    private static EventPoster running;

    private final Context context;
    private final Listener listener;
    private final Handler handler;
    private final OrderCache cache;
    /**
     * Replaced in start() by the cached orders; post(), the worker and the handler's runnables all
     * offer to it from different threads, and take() blocks while it is empty.
     */
    private LinkedBlockingDeque<PayEvent> queue = new LinkedBlockingDeque<>();
    private Thread worker;

    public EventPoster(Context context, Listener listener, Handler handler) {
        this.context = context;
        this.listener = listener;
        this.handler = handler;
        this.cache = new OrderCache(context);
    }

    /**
     * Kept only while a poster runs.
     */
    public static void post(PayEvent event) {
        // Read once into a local, so a dispose() on another thread that nulls the field between
        // the check and the offer cannot cause a null dereference.
        EventPoster poster = running;
        if (poster != null) {
            poster.queue.offer(event);
        }
    }

    public void start() {
        queue = cache.loadOrders();
        running = this;
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // take() waits until an event arrives; both take() and sleep() throw
                    // InterruptedException after interrupt(), which ends the loop.
                    while (!Thread.currentThread().isInterrupted()) {
                        inquire(queue.take());
                        Thread.sleep(INTERVAL);
                    }
                } catch (InterruptedException e) {
                    FtnnLog.v("EventPoster", "Worker stopped.");
                }
            }
        }, "m4399-event-poster");
        worker.start();
    }

    public void dispose() {
        // Leaves running alone if another poster has been started since this one.
        if (running == this) {
            running = null;
        }
        worker.interrupt();
        try {
            // Waits at most 5 s for the worker to stop; a caller interrupted while waiting keeps
            // its interrupt flag set.
            worker.join(5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Saves the events still in the queue together with the uid of the current order.
        cache.saveOrders(queue, PayOrder.current().getUid());
    }

    private void inquire(final PayEvent event) {
        // SyncHttpClient runs the request on this thread and calls the handler before get()
        // returns, so the array carries the answer out; it stays null when the request fails.
        final JSONObject[] answer = new JSONObject[1];
        new SyncHttpClient().get(PayEnvironment.getInstance().getHost() +
                "/pay/sdk_pay_notify.php?ac=display&porder=" + event.getOrderId(), new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                answer[0] = response;
            }
        });
        if (answer[0] == null) {
            // No answer, so the event goes to the back of the queue with its count raised, for
            // example from 0 to 1.
            queue.offer(new PayEvent(event.getOrder(), event.getCount() + 1));
            return;
        }
        final boolean paid = PayResult.isPaid(answer[0]);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // 9000 means paid and 5004 means not paid; the channel string must parse as an
                // int, or parseInt throws on the handler's thread.
                int code = paid ? 9000 : 5004;
                PayResult result = new PayResult(Integer.parseInt(event.getPayChannel()), code,
                        PayResult.messageOf(context, code), event.getOrderId(), null, 1);
                boolean delivered = listener.deliverGoods(result, event.getOrder());
                // An order that was not delivered is queued again with a raised count; the
                // notification is posted either way.
                if (!delivered) {
                    queue.offer(new PayEvent(event.getOrder(), event.getCount() + 1));
                }
                postNotification(new PayFinish(delivered, event.getOrder()));
            }
        });
    }

    private void postNotification(PayFinish finish) {
        // A null from the builder means no notification is shown.
        Notification notification = new NotificationBuilder().build(context, finish);
        // The hash of the order id is the notification id, so a later notice for the same order
        // replaces the earlier one.
        if (notification != null) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(finish.getOrder().getOrderId().hashCode(), notification);
        }
    }
}
