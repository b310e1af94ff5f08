package com.ralrerio.shop.ui.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.area.RegionSteps;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J38: the other version's profile, started as a caller would: edited, the avatar compressed and uploaded, saved. */
public class ProfileJobsTest extends AppTest {

    private static String saveSays(Profile profile) {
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
        assertEquals("昵称不能为空！", saveSays(profile));
        name.setText("小蓝");
        assertEquals("请选择地区！", saveSays(profile));
        click(profile.findViewById(R.id.areaViewLay));
        ShadowActivity.IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(RegionSelect.class.getName(), started.intent.getComponent().getClassName());
        RegionSteps.awaitTree();
        RegionSelect select = Robolectric.buildActivity(RegionSelect.class, started.intent).setup().get();
        RegionSteps.tap(select, "浙江省", "杭州市", "西湖区");
        shadowOf(profile).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("浙江省 杭州市 西湖区", ((TextView) profile.findViewById(R.id.textArea)).getText().toString());
        assertEquals("请选择年龄！", saveSays(profile));
        click(profile.findViewById(R.id.ageViewLay));
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 15, 15);
        assertEquals("25", ((TextView) profile.findViewById(R.id.textAge)).getText().toString());
        click(profile.findViewById(R.id.sexViewLay));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.reGril));

        // the avatar: picked, compressed by Luban (well above its 100 KB), uploaded
        click(profile.findViewById(R.id.headViewLay));
        Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("com.zhihu.matisse.action.PICK", pick.getAction());
        File picture = noisyPicture();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture.getPath());
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        waitFor("compressed and uploaded", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && !ShadowDialog.getLatestDialog().isShowing());

        click(profile.getTitlebar().getTextRight());
        waitFor("saved", profile::isFinishing);
        assertEquals("资料更新成功", ShadowToast.getTextOfLatestToast());
        JSONObject user = server.user(MallServer.USER2);
        assertEquals("小蓝", user.getString("nickName"));
        assertEquals(1, user.getIntValue("sex"));
        assertEquals(25, user.getIntValue("age"));
        assertEquals("西湖区", user.getString("area"));
        String headImg = user.getString("headImg");
        assertTrue(headImg, headImg.startsWith("http://pic.shop.example/app/") && headImg.endsWith(".jpg"));
        assertEquals(headImg, UserData.getUserData().getHeadImg());
    }

    /** A picture well above Luban's 100 KB: random pixels, stored losslessly. */
    private static File noisyPicture() throws Exception {
        int side = 400;
        int[] pixels = new int[side * side];
        Random random = new Random(2);
        for (int i = 0; i < pixels.length; i++) pixels[i] = random.nextInt() | 0xff000000;
        Bitmap bitmap = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, side, 0, 0, side, side);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
