/*
 * Wraps android.util.Base64 so decoding uses DEFAULT flags and reports malformed input as
 * IOException, while encoding uses NO_WRAP so the output holds no line breaks.
 */
package com.oa8000.android.util;

import java.io.IOException;

/**
 * Base64编解码，解码时接受带换行的文本，编码不换行
 */
public class Base64 {

    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            // The platform decoder signals bad Base64 with IllegalArgumentException; rethrowing it
            // as IOException gives callers a checked exception to handle.
            throw new IOException(e);
        }
    }

    public static byte[] decode(byte[] source) throws IOException {
        try {
            return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }

    public static String encodeBytes(byte[] source) {
        return encodeBytes(source, 0, source.length);
    }

    public static String encodeBytes(byte[] source, int off, int len) {
        return android.util.Base64.encodeToString(source, off, len, android.util.Base64.NO_WRAP);
    }
}
