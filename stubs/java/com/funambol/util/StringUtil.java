// Stand-in for the Funambol client library's string helpers.
package com.funambol.util;

import java.nio.charset.StandardCharsets;

public class StringUtil {
    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String replaceAll(String s, String from, String to) {
        return s == null ? null : s.replace(from, to);
    }

    public static byte[] getUTF8Bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String getUTF8String(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
