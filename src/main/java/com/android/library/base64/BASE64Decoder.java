package com.android.library.base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Base64 decoder for what BASE64Encoder writes. Line breaks and blanks are skipped; a character
 * outside the alphabet or misplaced padding throws CEFormatException, input that ends inside a
 * group of four throws CEStreamExhausted.
 */
public class BASE64Decoder {

    public byte[] decodeBuffer(String s) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0, count = 0, pad = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n' || c == '\r' || c == ' ' || c == '\t') {
                continue;
            }
            int v = 0;
            if (c == '=') {
                pad++;
            } else {
                v = BASE64Encoder.ALPHABET.indexOf(c);
                if (v < 0 || pad > 0) {
                    throw new CEFormatException("Bad Base64 character: " + c);
                }
            }
            bits = bits << 6 | v;
            if (++count == 4) {
                if (pad > 2) {
                    throw new CEFormatException("Too much padding");
                }
                out.write(bits >> 16 & 0xff);
                if (pad < 2) {
                    out.write(bits >> 8 & 0xff);
                }
                if (pad < 1) {
                    out.write(bits & 0xff);
                }
                bits = 0;
                count = 0;
            }
        }
        if (count != 0) {
            throw new CEStreamExhausted();
        }
        return out.toByteArray();
    }
}
