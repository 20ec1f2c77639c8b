/*
 * Reads and writes the field encoding described below on plain streams, and locates files in
 * external or cache storage. readString reads its length prefix with readInt and writeString
 * writes it with writeInt, so strings must be read back with the matching reader. Both readers
 * throw EOFException when the stream ends partway through a field.
 */
package cn.m4399.recharge.utils.common;

import android.content.Context;

import cn.m4399.recharge.provider.PayEnvironment;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Binary fields of the cache files: an int is 4 bytes big-endian, a string its UTF-8 length
 * (-1 for null) and then its bytes.
 */
public class FtnnIOUtils {

    public static int readInt(InputStream is) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = is.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Each byte shifts in below the earlier ones, so the first read ends highest: bytes 00
            // 00 01 02 give 258. Since all 32 bits fill, FF FF FF FF comes back as -1.
            value = (value << 8) | b;
        }
        return value;
    }

    public static void writeInt(OutputStream os, int value) throws IOException {
        os.write(new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value});
    }

    public static String readString(InputStream is) throws IOException {
        int length = readInt(is);
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        // A read may return fewer bytes than asked for, so the loop repeats until length bytes are
        // in.
        for (int read = 0; read < length; ) {
            int n = is.read(bytes, read, length - read);
            if (n < 0) {
                throw new EOFException();
            }
            read += n;
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static void writeString(OutputStream os, String value) throws IOException {
        if (value == null) {
            // -1 is the length readString turns back into null; an empty string writes length 0
            // and reads back empty.
            writeInt(os, -1);
            return;
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeInt(os, bytes.length);
        os.write(bytes);
    }

    /**
     * A file in the app's external files dir, or null when there is no external storage.
     */
    public static File getExternalFile(String name) {
        File dir = PayEnvironment.getInstance().getContext().getExternalFilesDir(null);
        return dir == null ? null : new File(dir, name);
    }

    public static File getCacheFile(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }
}
