/*
 * Turns bytes into Base64 text, three input bytes to four characters, with '=' padding for a short
 * final group; BASE64Decoder reads the same alphabet back.
 */
package com.android.library.base64;

/**
 * Base64 encoder (RFC 2045 alphabet, "=" padding) that breaks lines every 76 output characters.
 */
public class BASE64Encoder {

    static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
    /** 57 input bytes give 76 output characters. */
    private static final int BYTES_PER_LINE = 57;

    public String encode(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i += 3) {
            // Because i steps by 3 and 57 is a multiple of 3, a newline falls after each 76
            // characters, never at the start or end.
            if (i > 0 && i % BYTES_PER_LINE == 0) {
                sb.append('\n');
            }
            // n is the count of bytes left: n=1 gives two characters and "==", n=2 three
            // characters and "=".
            int n = data.length - i;
            int bits = (data[i] & 0xff) << 16 | (n > 1 ? (data[i + 1] & 0xff) << 8 : 0) | (n > 2 ? data[i + 2] & 0xff : 0);
            sb.append(ALPHABET.charAt(bits >> 18 & 63));
            sb.append(ALPHABET.charAt(bits >> 12 & 63));
            sb.append(n > 1 ? ALPHABET.charAt(bits >> 6 & 63) : '=');
            sb.append(n > 2 ? ALPHABET.charAt(bits & 63) : '=');
        }
        return sb.toString();
    }
}
