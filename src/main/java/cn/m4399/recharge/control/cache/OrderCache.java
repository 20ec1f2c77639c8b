/*
 * Saves the queue of pending pay events to one file and restores it, using a CacheHeader followed
 * by one record per event. saveOrders drains the given queue into the file. loadOrders reads the
 * file back into a new deque and then deletes it, so a saved batch is loaded once. The file is
 * placed in external storage when FtnnIOUtils provides one, and in the app cache otherwise.
 */
package cn.m4399.recharge.control.cache;

import android.content.Context;

import cn.m4399.recharge.RechargeOrder;
import cn.m4399.recharge.model.order.PayEvent;
import cn.m4399.recharge.utils.common.FtnnIOUtils;
import cn.m4399.recharge.utils.common.FtnnLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * OrderCache persists queued inquiry orders to a cache file and loads them back.
 */
public class OrderCache {

    private File cacheFile;
    /**
     * Set by loadOrders to the header just read, which makes the saved uid visible to the package;
     * it stays null until a file has been read.
     */
    CacheHeader header;

    public OrderCache(Context context) {
        cacheFile = getCacheFile(context);
    }

    public LinkedBlockingDeque<PayEvent> loadOrders() {
        // Capacity 256; when there is no cache file, this empty deque is returned.
        LinkedBlockingDeque<PayEvent> orderQueue = new LinkedBlockingDeque<>(256);

        // Cache not exists, return empty list.
        if (!cacheFile.exists()) {
            return orderQueue;
        }
        BufferedInputStream ins = null;
        try {
            ins = new BufferedInputStream(new FileInputStream(cacheFile));
            header = CacheHeader.read(ins);
            FtnnLog.v("InqOrderPersister", "readCache: " + header);
            // Reads exactly header.count records; an interrupted put is logged, and that event is
            // skipped, not retried.
            for (int i = 0; i < header.count; i++) {
                try {
                    orderQueue.put(readOrder(ins));
                } catch (InterruptedException e) {
                    FtnnLog.e("InqOrderPersister", "Put new InqOrder into InqQueue interrupted.");
                }
            }
            // Reached only after every record has been read, so a read error leaves the file in
            // place for the next load.
            cacheFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return orderQueue;
    }

    /**
     * Synchronized, so two saves cannot interleave their writes to the same file. Opening the
     * stream truncates the file, and the header count comes from the queue size before draining.
     */
    public synchronized void saveOrders(LinkedBlockingDeque<PayEvent> orderQueue, String uid) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);

            CacheHeader header = new CacheHeader(orderQueue.size(), uid);
            FtnnLog.v("InqOrderPersister", "saveOrder: " + header);
            if (!header.write(fos)) {
                fos.close();
                throw new IOException();
            }
            // takeFirst removes each event, so the caller's queue is empty after a successful
            // save; a failed record write ends the save through an IOException.
            while (!orderQueue.isEmpty()) {
                if (!writeOrder(orderQueue.takeFirst(), fos)) {
                    fos.close();
                    throw new IOException();
                }
            }

        } catch (FileNotFoundException e) {
            FtnnLog.e("InqOrderPersister", "Inq-order cache file not found...");
        } catch (IOException e) {
            FtnnLog.e("InqOrderPersister", "Read/Write inq-order error...");
        } catch (InterruptedException e) {
            FtnnLog.e("InqOrderPersister", "Interupt exception...");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File getCacheFile(Context context) {
        File file = FtnnIOUtils.getExternalFile("order_cache");
        if (file == null) {
            file = FtnnIOUtils.getCacheFile(context, "order_cache");
        }
        return file;
    }

    /**
     * Java evaluates arguments left to right, so the values are read in the order writeOrder wrote
     * them: pay channel, order id, je and goods, then the int count.
     */
    private PayEvent readOrder(InputStream ins) throws IOException {
        return new PayEvent(new RechargeOrder(readString(ins), readString(ins), readString(ins), readString
                (ins)), readInt(ins));
    }

    private boolean writeOrder(PayEvent event, FileOutputStream fos) {
        try {
            writeString(fos, event.getPayChannel());
            writeString(fos, event.getOrderId());
            writeString(fos, event.getJe());
            writeString(fos, event.getGoods());
            writeInt(fos, event.getCount());
            fos.flush();
            return true;
        } catch (FileNotFoundException e) {
            FtnnLog.e("InqOrderPersister", "Inq-order cache file not found...");
        } catch (IOException e) {
            FtnnLog.e("InqOrderPersister", "Read/Write inq-order error...");
        }
        return false;
    }

    private int readInt(InputStream ins) throws IOException {
        return FtnnIOUtils.readInt(ins);
    }

    private void writeInt(FileOutputStream os, int value) throws IOException {
        FtnnIOUtils.writeInt(os, value);
    }

    private String readString(InputStream ins) throws IOException {
        return FtnnIOUtils.readString(ins);
    }

    private void writeString(FileOutputStream os, String content) throws IOException {
        FtnnIOUtils.writeString(os, content);
    }
}
