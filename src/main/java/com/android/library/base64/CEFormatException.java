/*
 * An IOException subtype whose only constructor forwards a message to IOException.
 */
package com.android.library.base64;

import java.io.IOException;

public class CEFormatException extends IOException {

    public CEFormatException(String message) {
        super(message);
    }
}
