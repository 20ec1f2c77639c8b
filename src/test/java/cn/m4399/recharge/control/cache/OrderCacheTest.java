/*
 * Robolectric test of OrderCache. It saves a queue of PayEvents with a null uid, reads them back
 * in order with every field intact through a separate OrderCache, and checks that a third instance
 * finds none left.
 */
package cn.m4399.recharge.control.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.model.order.PayEvent;
import cn.m4399.recharge.provider.PayEnvironment;

import java.util.concurrent.LinkedBlockingDeque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderCacheTest {

    @Test
    public void orderCacheKeepsEveryFieldAndANullUid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // PayEnvironment is initialised with the application before any OrderCache is made.
        PayEnvironment.getInstance().init(app);
        LinkedBlockingDeque<PayEvent> queue = new LinkedBlockingDeque<>();
        queue.put(new PayEvent(new RechargeOrder("67", "1001", "6", "60 gold"), 3));
        queue.put(new PayEvent(new RechargeOrder("70", "1002", "12", "Sword"), 0));
        new OrderCache(app).saveOrders(queue, null);

        OrderCache cache = new OrderCache(app);
        LinkedBlockingDeque<PayEvent> loaded = cache.loadOrders();
        PayEvent first = loaded.takeFirst();
        // Joining the fields with "|" lets one assertion cover all five: channel, order id, je,
        // goods and the count given to PayEvent.
        assertEquals("67|1001|6|60 gold|3", first.getPayChannel() + "|" + first.getOrderId() + "|" + first.getJe()
                + "|" + first.getGoods() + "|" + first.getCount());
        assertEquals("1002", loaded.takeFirst().getOrderId());
        assertNull(cache.header.getUid());
        // A further new instance loads an empty deque, so the earlier loadOrders used up the saved
        // orders.
        assertEquals("read once", 0, new OrderCache(app).loadOrders().size());
    }
}
