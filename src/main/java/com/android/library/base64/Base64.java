/*
 * Null-tolerant string wrappers around BASE64Encoder and BASE64Decoder that turn a null argument
 * into a null result.
 */
package com.android.library.base64;

public class Base64 {

    public static String encode(String str) {
        if (str == null) {
            return null;
        } else {
            BASE64Encoder encoder = new BASE64Encoder();
            // getBytes here and new String in decode both use the platform default charset, so
            // both sides must run with the same one.
            return encoder.encode(str.getBytes());
        }
    }

    public static String decode(String str) {
        if (str == null) {
            return null;
        } else {
            BASE64Decoder decoder = new BASE64Decoder();
            try {
                byte[] b = decoder.decodeBuffer(str);
                return new String(b);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
