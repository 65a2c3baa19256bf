// Stand-in for the Funambol client library's Base64 codec: hands on to java.util.Base64.
package com.funambol.util;

import java.nio.charset.Charset;

public class Base64 {
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static byte[] decode(String data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }

    public static String decode(String data, String charset) {
        return new String(decode(data), Charset.forName(charset));
    }
}
