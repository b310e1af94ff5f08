/*
 * Tests the feedback screen. The type list comes from the server in a popup, the counter follows
 * the typed text, a picture is picked and uploaded, and sending posts the type, text, user and
 * picture URLs, which the test mall server records. A second test shows the screen's own checks
 * refusing a send before anything reaches the server.
 */
package com.ralrerio.shop.ui.feedback;

import static com.ralrerio.shop.ui.MineSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.main.Main;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Feedback with a type from the server, text and a picture picked, uploaded and sent. */
public class FeedBackJobsTest extends AppTest {

    /** Opens the type list and picks the type at the given place. */
    private static void chooseType(FeedBack feedBack, int index) {
        click(feedBack.findViewById(R.id.typeViewLayout));
        // The type list is a popup window, found as the latest one the application has shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        LinearLayout types = (LinearLayout) popup.getContentView();
        // Clicking an entry checks it and closes the popup, as the next two assertions confirm.
        types.getChildAt(index).performClick();
        assertTrue(((CheckBox) types.getChildAt(index).findViewById(R.id.checkbox)).isChecked());
        assertFalse(popup.isShowing());
    }

    /** Waits until the loading dialog the screen shows while it asks for the types is gone. */
    private static FeedBack loaded(FeedBack feedBack) {
        waitFor("the types", () -> !ShadowDialog.getLatestDialog().isShowing());
        return feedBack;
    }

    @Test
    public void feedbackWithTypeTextAndPictureIsSentAndTheScreenCloses() throws Exception {
        login(MallServer.USER);
        Main main = openMine();
        FeedBack feedBack = loaded(open(main, main.findViewById(R.id.reFeedback), FeedBack.class));
        // The entry at index 1 is shown by name and is sent as type 2, as asserted below.
        chooseType(feedBack, 1);
        assertEquals("商品问题", ((TextView) feedBack.findViewById(R.id.textType)).getText().toString());
        ((EditText) feedBack.findViewById(R.id.editFeedback)).setText("薯片包装破了");
        // The counter shows the typed length over the 500 limit, so six characters give 6/500.
        assertEquals("6/500,建议输入5~500字", ((TextView) feedBack.findViewById(R.id.textNum)).getText().toString());

        click(feedBack.findViewById(R.id.picLayout));
        File picture = new File(feedBack.getCacheDir(), "broken.png");
        // An 8×8 RGB PNG written to the cache directory gives pick a real image file to hand the
        // screen.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", picture);
        pick(feedBack, picture);
        GridLayout pictures = feedBack.findViewById(R.id.picView);
        assertEquals(View.VISIBLE, pictures.getVisibility());
        assertEquals("the picture and the add tile", 2, pictures.getChildCount());

        // The title bar's right text is the send action.
        click(feedBack.getTitlebar().getTextRight());
        waitFor("sent", () -> feedBack.isFinishing());
        JSONObject sent = server.feedbacks().get(0);
        assertEquals(2, sent.getIntValue("type"));
        assertEquals("薯片包装破了", sent.getString("content"));
        assertEquals(MallServer.USER, sent.getString("loginUserCode"));
        assertEquals(1, sent.getJSONArray("picUrl").size());
        // The upload gives one URL per picture, and the feedback carries it in picUrl.
        assertTrue(sent.getJSONArray("picUrl").getString(0).matches("http://pic\\.shop\\.example/app/\\w+\\.png"));
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTypeAndFiveCharactersOrAPictureAreNeeded() {
        // No login is needed, because every case here is refused before any request.
        FeedBack feedBack = loaded(Robolectric.buildActivity(FeedBack.class).setup().get());
        EditText edit = feedBack.findViewById(R.id.editFeedback);
        edit.setText("很好很好很好");
        // The type is checked before the text, so six characters still fail while no type is
        // chosen.
        click(feedBack.getTitlebar().getTextRight());
        assertEquals("请选择反馈类型！", ShadowToast.getTextOfLatestToast());

        chooseType(feedBack, 0);
        // Four characters counting the spaces get the minimum-length message rather than the
        // empty-content one.
        edit.setText("  好 ");
        click(feedBack.getTitlebar().getTextRight());
        assertEquals("最少5个字！", ShadowToast.getTextOfLatestToast());
        edit.setText("");
        click(feedBack.getTitlebar().getTextRight());
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.feedbacks().isEmpty());
        assertFalse(feedBack.isFinishing());
    }
}
