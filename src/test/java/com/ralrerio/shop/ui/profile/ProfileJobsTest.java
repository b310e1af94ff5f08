/*
 * Drives the profile screen through its user-facing paths under Robolectric against the test's
 * MallServer. The first test opens the screen from the Mine tab and edits the name, sex, age and
 * region. It then picks and uploads an avatar, saves, and checks the server record, the served
 * image, the cached UserData and the Mine tab. The second test checks that a save with nothing
 * different is refused and that leaving with a change asks first. Each test logs in before
 * building an activity, so the screens are set up with that user's data.
 */
package com.ralrerio.shop.ui.profile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.MineSteps;
import com.ralrerio.shop.ui.area.RegionSteps;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.main.mine.MineFragment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile opened from Mine, edited, the avatar picked, compressed and uploaded, and saved. */
public class ProfileJobsTest extends AppTest {

    @Test
    public void profileFromMineIsEditedUploadedSavedAndShownInMine() throws Exception {
        server.setVersion(1, 1); // the installed version: Main shows no update dialog among the ones waited on below
        login(MallServer.USER2);
        // Main is built after login so its Mine tab already shows USER2; its view is kept and read
        // again at the end.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View mine = mine(main);
        click(mine.findViewById(R.id.userDataView));
        // The click only records the start, so Profile is built by hand from that recorded intent
        // and gets the same extras Main put in.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Profile.class.getName(), open.getComponent().getClassName());
        Profile profile = Robolectric.buildActivity(Profile.class, open).setup().get();
        EditText name = profile.findViewById(R.id.editName);
        // The name field is filled from USER2's record when the screen is set up.
        assertEquals("小红", name.getText().toString());

        name.setText("小蓝");
        click(profile.findViewById(R.id.sexView));
        // The sex choice opens as a dialog; reGril is clicked in the latest one, and the server
        // later stores that choice as sex 1.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.reGril));
        assertEquals("女", ((TextView) profile.findViewById(R.id.textSex)).getText().toString());
        click(profile.findViewById(R.id.ageView));
        ListView ages = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Position 20 of the age list is expected to read 30, which is also the age the server
        // stores.
        ages.performItemClick(null, 20, 20);
        assertEquals("30", ((TextView) profile.findViewById(R.id.textAge)).getText().toString());
        click(profile.findViewById(R.id.areaView));
        // RegionSteps walks province, city and district in the region picker; the three names,
        // joined with spaces, come back into textArea.
        RegionSteps.choose(profile, "浙江省", "杭州市", "西湖区");
        assertEquals("the region chosen comes back to the form", "浙江省 杭州市 西湖区",
                ((TextView) profile.findViewById(R.id.textArea)).getText().toString());

        // the avatar: the picker hands back a large picture, Luban compresses it, UploadManager uploads it
        click(profile.findViewById(R.id.headView));
        // The picture is larger than what the upload ends with, so the final size check can tell
        // that compression ran.
        File picture = MineSteps.noisyPicture();
        pick(profile, picture);
        // The upload shows a MaterialDialog while it works; the wait ends once that dialog is the
        // latest one and is dismissed, so the save below carries the uploaded address.
        waitFor("compressed and uploaded", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && !ShadowDialog.getLatestDialog().isShowing());

        // Saving is the title bar's right text; the activity finishes only after the server has
        // answered.
        click(profile.getTitlebar().getTextRight());
        waitFor("saved", profile::isFinishing);
        assertEquals("资料更新成功", ShadowToast.getTextOfLatestToast());
        JSONObject user = server.user(MallServer.USER2);
        assertEquals("小蓝", user.getString("nickName"));
        // sex 1 matches the reGril choice above; the untouched USER in the second test keeps 0.
        assertEquals(1, user.getIntValue("sex"));
        assertEquals(30, user.getIntValue("age"));
        assertEquals("浙江省", user.getString("province"));
        assertEquals("杭州市", user.getString("city"));
        assertEquals("西湖区", user.getString("area"));
        String headImg = user.getString("headImg");
        assertTrue(headImg, headImg.startsWith("http://pic.shop.example/app/"));
        byte[] served;
        // The image address is fetched, so the check covers the bytes the server really holds and
        // not just the address.
        try (InputStream in = new URL(headImg).openStream()) {
            served = in.readAllBytes();
        }
        // The first two bytes 0xFF 0xD8 are the JPEG start-of-image marker.
        assertTrue("a JPEG", (served[0] & 0xff) == 0xff && (served[1] & 0xff) == 0xd8);
        assertTrue("compressed", served.length < picture.length());

        // The cached UserData and the still-attached Mine view are updated without rebuilding
        // Main.
        assertEquals(headImg, UserData.getUserData().getHeadImg());
        assertEquals("Mine shows the change", "小蓝", ((TextView) mine.findViewById(R.id.textName)).getText().toString());
    }

    @Test
    public void unchangedProfileIsNotSentAndLeavingAChangeAsksFirst() {
        login(MallServer.USER);
        Profile profile = Robolectric.buildActivity(Profile.class).setup().get();
        assertEquals("男", ((TextView) profile.findViewById(R.id.textSex)).getText().toString());
        assertEquals("28", ((TextView) profile.findViewById(R.id.textAge)).getText().toString());
        assertEquals("广东省 深圳市 南山区", ((TextView) profile.findViewById(R.id.textArea)).getText().toString());

        // A save with no difference shows a toast and leaves the screen open.
        click(profile.getTitlebar().getTextRight());
        assertEquals("您未做任何修改！", ShadowToast.getTextOfLatestToast());
        assertFalse(profile.isFinishing());

        // a name typed and typed back, and the same sex picked again, are no change either
        EditText name = profile.findViewById(R.id.editName);
        // Change is judged by comparing the current values with the loaded ones, not by whether
        // edits happened, so typing away and back counts as nothing.
        name.setText("小明明");
        name.setText("小明");
        click(profile.findViewById(R.id.sexView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.reBoy));
        // The reset makes the next assertion see a toast from this second save rather than the
        // earlier one.
        ShadowToast.reset();
        click(profile.getTitlebar().getTextRight());
        assertEquals("您未做任何修改！", ShadowToast.getTextOfLatestToast());
        // The left title text leaves; with no change the screen finishes without a dialog.
        click(profile.getTitlebar().getTextLeft());
        assertTrue("nothing changed: leaves at once", profile.isFinishing());

        // a change: leaving asks, and leaving anyway sends nothing
        Profile again = Robolectric.buildActivity(Profile.class).setup().get();
        click(again.findViewById(R.id.sexView));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.reGril));
        click(again.getTitlebar().getTextLeft());
        // With the sex changed, leaving shows a MaterialDialog instead of finishing.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(again.isFinishing());
        click(ask.getActionButton(DialogAction.POSITIVE));
        assertTrue(again.isFinishing());
        // Confirming leaves without saving: both the server and the local UserData keep sex 0.
        assertEquals(0, server.user(MallServer.USER).getIntValue("sex"));
        assertEquals(Integer.valueOf(0), UserData.getUserData().getSex());
    }

    /**
     * Returns the view of the first MineFragment among Main's fragments, and fails the test if
     * none is attached.
     */
    private static View mine(Main main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) return fragment.getView();
        }
        throw new AssertionError("no Mine tab");
    }
}
