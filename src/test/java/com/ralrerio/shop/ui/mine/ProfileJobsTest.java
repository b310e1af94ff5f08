/*
 * Drives the profile screen of this package against the test server as a user with no sex, age or
 * area. Saving is refused with a toast until the name, then the area, then the age are filled in,
 * and each refusal is read right after its tap. Once every field is set and a large avatar picture
 * has been compressed and uploaded, a save finishes the screen. The test then checks the user
 * record on the server and the locally cached UserData. saveSays is the save tap used by every
 * refusal check, since saving is the title bar's right-hand text.
 */
package com.ralrerio.shop.ui.mine;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.MineSteps;
import com.ralrerio.shop.ui.area.RegionSteps;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's profile, started as a caller would: edited, the avatar compressed and uploaded, saved. */
public class ProfileJobsTest extends AppTest {

    private static String saveSays(Profile profile) {
        // The toast read next is the latest one from any source, so a save that shows no toast
        // would return an earlier message.
        click(profile.getTitlebar().getTextRight());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void profileIsEditedItsAvatarUploadedAndSavedOnceNameAreaAndAgeAreSet() throws Exception {
        login(MallServer.USER2); // 小红: no sex, age or area yet
        Profile profile = Robolectric.buildActivity(Profile.class,
                new Intent(RuntimeEnvironment.getApplication(), Profile.class)).setup().get();
        EditText name = profile.findViewById(R.id.editName);
        assertEquals("小红", name.getText().toString());

        // unlike the main version's, this one checks name, area and age before it sends
        name.setText("");
        // The name is checked first, so an empty name is reported even though the area and age are
        // also missing.
        assertEquals("昵称不能为空！", saveSays(profile));
        name.setText("小蓝");
        assertEquals("请选择地区！", saveSays(profile));
        click(profile.findViewById(R.id.areaViewLay));
        // The area row opens this package's RegionSelect, and the three chosen names come back
        // joined by single spaces.
        RegionSteps.choose(profile, RegionSelect.class, "浙江省", "杭州市", "西湖区");
        assertEquals("浙江省 杭州市 西湖区", ((TextView) profile.findViewById(R.id.textArea)).getText().toString());
        assertEquals("请选择年龄！", saveSays(profile));
        click(profile.findViewById(R.id.ageViewLay));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 15, 15);
        assertEquals("25", ((TextView) profile.findViewById(R.id.textAge)).getText().toString());
        click(profile.findViewById(R.id.sexViewLay));
        // The reGril choice is what the server later stores as sex 1.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.reGril));

        // the avatar: picked, compressed by Luban (well above its 100 KB), uploaded
        click(profile.findViewById(R.id.headViewLay));
        // The picture is large enough that it must be compressed before upload. The wait ends only
        // when the latest dialog is a MaterialDialog that has closed.
        pick(profile, MineSteps.noisyPicture());
        waitFor("compressed and uploaded", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && !ShadowDialog.getLatestDialog().isShowing());

        click(profile.getTitlebar().getTextRight());
        // A successful save finishes the screen, and its toast is the success message checked
        // next.
        waitFor("saved", profile::isFinishing);
        assertEquals("资料更新成功", ShadowToast.getTextOfLatestToast());
        JSONObject user = server.user(MallServer.USER2);
        assertEquals("小蓝", user.getString("nickName"));
        assertEquals(1, user.getIntValue("sex"));
        assertEquals(25, user.getIntValue("age"));
        assertEquals("西湖区", user.getString("area"));
        String headImg = user.getString("headImg");
        // The uploaded avatar comes back as a .jpg URL under the app's picture path, and the same
        // URL is stored in the local UserData, so both agree after the save.
        assertTrue(headImg, headImg.startsWith("http://pic.shop.example/app/") && headImg.endsWith(".jpg"));
        assertEquals(headImg, UserData.getUserData().getHeadImg());
    }
}
