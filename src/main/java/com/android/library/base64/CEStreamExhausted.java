/*
 * An empty IOException subtype with only the default no-argument constructor.
 */
package com.android.library.base64;

import java.io.IOException;

public class CEStreamExhausted extends IOException {

}
