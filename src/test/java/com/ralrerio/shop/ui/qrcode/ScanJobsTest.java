/*
 * Checks how a QR scan fills BindCard's card number. The helper opens ZxingScan from BindCard and
 * fires the scanner fragment's callback with either a success or a failure. It then hands
 * ZxingScan's result back to BindCard as the system would. The test runs both outcomes on one
 * BindCard, so it can show that a failure leaves the earlier number in place.
 */
package com.ralrerio.shop.ui.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.discount.BindCard;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** BindCard's scan entry opens ZxingScan, whose scanner fragment reports the decoded text back. */
public class ScanJobsTest extends AppTest {

    /** Opens the scanner from BindCard and delivers one outcome through the scanner's callback. */
    private static ZxingScan scan(BindCard bind, String decoded) {
        click(bind.findViewById(R.id.qrScan));
        // BindCard starts the scanner for a result; the recorded intent both builds ZxingScan and
        // pairs the result with its request.
        ShadowActivity.IntentForResult started = shadowOf(bind).getNextStartedActivityForResult();
        ZxingScan scan = Robolectric.buildActivity(ZxingScan.class, started.intent).setup().get();
        CaptureFragment capture = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.container);
        assertNotNull("the scanner view", capture.getView());
        if (decoded != null) {
            // The bitmap argument is null; only the decoded string is handed over.
            capture.getAnalyzeCallback().onAnalyzeSuccess(null, decoded);
        } else {
            capture.getAnalyzeCallback().onAnalyzeFailed();
        }
        assertTrue(scan.isFinishing());
        // Robolectric does not pass results between activities by itself, so ZxingScan's result
        // code and intent are delivered to BindCard here.
        shadowOf(bind).receiveResult(started.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        return scan;
    }

    @Test
    public void scannedCardNumberFillsBindCard() {
        BindCard bind = Robolectric.buildActivity(BindCard.class).setup().get();
        ZxingScan scan = scan(bind, MallServer.CARD_FREE);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals(MallServer.CARD_FREE, ((TextView) bind.findViewById(R.id.editNo)).getText().toString());

        // a failed decode says so and leaves the number as it was
        scan = scan(bind, null);
        assertEquals("二维码解析失败！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        assertEquals(MallServer.CARD_FREE, ((TextView) bind.findViewById(R.id.editNo)).getText().toString());
    }
}
