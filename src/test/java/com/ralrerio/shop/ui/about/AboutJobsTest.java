/*
 * Drives the About screen, reached from the Mine tab, through one test against the shared test
 * server. It checks the version label, then taps the version row twice: the first tap shows the
 * update dialog, and after the server's version is changed the second tap shows the up-to-date
 * toast. It ends by checking the intents that the agreement row and the phone row start.
 */
package com.ralrerio.shop.ui.about;

import static com.ralrerio.shop.ui.MineSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.web.MartWeb;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About from Mine: the version, the version check, the agreement page, the phone row. */
public class AboutJobsTest extends AppTest {

    @Test
    public void aboutShowsTheVersionChecksForUpdatesAndOpensAgreementAndPhone() {
        Main main = openMine();
        About about = open(main, main.findViewById(R.id.reAbout), About.class);
        assertEquals("v1.0", ((TextView) about.findViewById(R.id.textVersion)).getText().toString());

        // the server has version 2 (optional): the new-version dialog with its text
        click(about.findViewById(R.id.layoutVersion));
        waitFor("the new-version dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().startsWith("版本2")
                && ShadowDialog.getLatestDialog().isShowing());
        // The dialog is dismissed before the second tap, whose outcome is then read from the
        // latest toast.
        ShadowDialog.getLatestDialog().dismiss();

        // the installed version is the newest
        server.setVersion(1, 1);
        click(about.findViewById(R.id.layoutVersion));
        waitFor("no update", () -> "已是最新版！".equals(ShadowToast.getTextOfLatestToast()));

        click(about.findViewById(R.id.layoutContract));
        // Robolectric's getNextStartedActivity removes the intent it returns, so the later read
        // for the phone row sees only the dial intent.
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(MartWeb.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://shop.example/view/agreement.html", agreement.getStringExtra("url"));

        click(about.findViewById(R.id.layoutPhone));
        Intent dial = shadowOf(about).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4008001234"), dial.getData());
    }
}
