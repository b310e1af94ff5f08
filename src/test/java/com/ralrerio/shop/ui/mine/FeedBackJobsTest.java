/*
 * Runs the feedback screen for USER from choosing a type to sending. It waits for the type list to
 * load, picks a type from the popup, enters text, adds one picture through the picker, taps the
 * title bar's right text to send, and finally reads what the MallServer received. The server's
 * record shows that the type number, the trimmed text, the sender and an uploaded picture URL all
 * reached it.
 */
package com.ralrerio.shop.ui.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's feedback, started as a caller would: a type from the server, text, a picture, sent. */
public class FeedBackJobsTest extends AppTest {

    @Test
    public void feedbackWithTypeTextAndPictureIsUploadedAndSent() throws Exception {
        login(MallServer.USER);
        FeedBack feedBack = Robolectric.buildActivity(FeedBack.class,
                new Intent(RuntimeEnvironment.getApplication(), FeedBack.class)).setup().get();
        // The types load behind a dialog, and the popup can be opened only once that dialog stops
        // showing.
        waitFor("the types", () -> !ShadowDialog.getLatestDialog().isShowing());
        // The popup's third row is chosen. The test expects it to appear as the type on screen and
        // to be sent as type 3.
        click(feedBack.findViewById(R.id.typeViewLayout));
        ((LinearLayout) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(2).performClick();
        assertEquals("物流问题", ((TextView) feedBack.findViewById(R.id.textType)).getText().toString());
        ((EditText) feedBack.findViewById(R.id.editFeedback)).setText(" 快递三天没动 ");
        // The counter counts the untrimmed text: six characters plus two spaces make 8, while the
        // content that is sent is trimmed to six.
        assertEquals("8/500,建议输入5~500字", ((TextView) feedBack.findViewById(R.id.textNum)).getText().toString());

        // its own picture tile starts the picker
        click(feedBack.findViewById(R.id.pickImageBg));
        // An 8 by 8 PNG is written to the app's cache, and AppTest's pick hands it back as the
        // picker's result.
        File picture = new File(feedBack.getCacheDir(), "late.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        pick(feedBack, picture);
        // The one picture plus the add tile make two children.
        assertEquals("the picture and the add tile", 2, ((GridLayout) feedBack.findViewById(R.id.picView)).getChildCount());

        click(feedBack.getTitlebar().getTextRight());
        // The screen finishes only once sending has succeeded, so the server's record is read
        // after this.
        waitFor("sent", feedBack::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        JSONObject sent = server.feedbacks().get(0);
        assertEquals(3, sent.getIntValue("type"));
        assertEquals("快递三天没动", sent.getString("content"));
        assertEquals(MallServer.USER, sent.getString("loginUserCode"));
        // The picture was uploaded first, so the sent record holds a server URL rather than the
        // local file.
        assertTrue(sent.getJSONArray("picUrl").getString(0).startsWith("http://pic.shop.example/app/"));
    }
}
