/*
 * Makes and reads notify signs: the parts are joined with no separator, and the result is Base64
 * of the UTF-8 bytes.
 */
package cn.m4399.recharge.control.strategy.sign;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The sign of the notify requests: the joined parts in Base64.
 */
public class SignUtils {

    public static String nativeEncode(String[] parts) {
        // With no separator, {"ab","c"} and {"a","bc"} both give "YWJj".
        return Base64.getEncoder().encodeToString(String.join("", parts).getBytes(StandardCharsets.UTF_8));
    }

    public static String nativeDecode(String sign) {
        try {
            return new String(Base64.getDecoder().decode(sign), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // Text that is not valid Base64 gives an empty string instead of an exception.
            return "";
        }
    }
}
