/*
 * Reads and writes the leading record of the order cache file, which is an int order count
 * followed by a uid string, both through FtnnIOUtils. OrderCache uses the count to know how many
 * order records follow.
 */
package cn.m4399.recharge.control.cache;

import cn.m4399.recharge.utils.common.FtnnIOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Header of the order cache file: order count and uid.
 */
class CacheHeader {
    /**
     * Package-visible, so OrderCache can loop over it directly when loading.
     */
    int count;
    private String uid;

    public CacheHeader() {
    }

    public CacheHeader(int count, String uid) {
        this.count = count;
        this.uid = uid;
    }

    /**
     * Read the header of order cache file.
     *
     * @return the header of cache file
     * @throws java.io.IOException
     */
    public static CacheHeader read(InputStream is) throws IOException {
        // A null stream gives a null header instead of an exception.
        if (is == null) {
            return null;
        }

        int orderCount = FtnnIOUtils.readInt(is);
        String uid = FtnnIOUtils.readString(is);

        return new CacheHeader(orderCount, uid);
    }

    /**
     * Reports failure as false instead of throwing; OrderCache turns a false result into an
     * IOException itself.
     */
    public boolean write(OutputStream os) {
        try {
            FtnnIOUtils.writeInt(os, count);
            FtnnIOUtils.writeString(os, uid);
            os.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("InqHeader: [")
                .append(count).append(", ")
                .append(uid).append("]").toString();
    }
}
