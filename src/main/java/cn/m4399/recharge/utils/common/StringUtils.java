package cn.m4399.recharge.utils.common;

public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The text between the first {@code from} and the next {@code to} after it (or the end), null
     * when {@code from} is missing.
     */
    public static String extractSubstring(String s, String from, String to) {
        // A null s gives null; from and to must not be null.
        int start = s == null ? -1 : s.indexOf(from);
        if (start < 0) {
            return null;
        }
        start += from.length();
        // ("a=1&b=2", "a=", "&") gives "1"; with no "&" after the start it gives the rest.
        int end = s.indexOf(to, start);
        return s.substring(start, end < 0 ? s.length() : end);
    }

    public static boolean hasKeyword(String s, String word) {
        return s != null && s.contains(word);
    }
}
