/*
 * Compresses strings to GZIP bytes in UTF-8 and expands GZIP input back into UTF-8 strings. Both
 * byte-array forms go through the stream form, so all decoding runs through one loop.
 */
package com.nearme.sync.sms.util.sms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * GZIP of the request and response bodies.
 */
public class GzipUtil {

    public static byte[] compress(String text) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes("UTF-8"));
        // close() writes the GZIP trailer, so reading out before it would give truncated data.
        gzip.close();
        return out.toByteArray();
    }

    public static String uncompress(InputStream in) throws IOException {
        GZIPInputStream gzip = new GZIPInputStream(in);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Stops at the end of the stream, when read returns -1.
        while ((n = gzip.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        gzip.close();
        return out.toString("UTF-8");
    }

    public static String uncompress(byte[] data) throws IOException {
        return uncompress(new ByteArrayInputStream(data));
    }

    public static String getBytesStringFromGZIP(byte[] data) throws IOException {
        return uncompress(data);
    }
}
