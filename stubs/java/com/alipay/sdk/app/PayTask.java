/*
 * Stand-in for the Alipay SDK's PayTask. Payment is a billing service that does not run here, so payV2 always answers
 * unpaid: resultStatus "6001" (the user left the payment), result "" and a memo saying why. Only a test may make it
 * answer paid (resultStatus "9000"), by its own call to setPaidForTest(true); no app code calls that switch.
 * Holds only the members the app calls.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String STATUS_PAID = "9000";
    private static final String STATUS_CANCELLED = "6001";

    private static volatile boolean paidForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: true makes payV2 answer paid, false (the default) unpaid. */
    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    /** Answers the payment's outcome as the keys resultStatus, result and memo. */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        if (paidForTest) {
            result.put("resultStatus", STATUS_PAID);
            result.put("result", "");
            result.put("memo", "");
        } else {
            result.put("resultStatus", STATUS_CANCELLED);
            result.put("result", "");
            result.put("memo", "payment cancelled: no payment service in this build");
        }
        return result;
    }
}
