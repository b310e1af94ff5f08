package com.ralrerio.shop.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.message.Message;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Pushes reach TGMessageReceiver through its manifest entry, as the push service sends them. */
public class PushJobsTest extends AppTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A push broadcast as the push service sends it: notifications carry their JSON (a "tag") in EXTRA_EXTRA. */
    private static void push(String action, String extraJson, String extraKey, String extraValue) {
        // The category must be the app's package name for the manifest filter to match the
        // broadcast.
        Intent intent = new Intent(action).addCategory(app().getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extraJson);
        // Only some actions carry a second extra, such as the registration id or the message text.
        if (extraKey != null) intent.putExtra(extraKey, extraValue);
        app().sendBroadcast(intent);
        idle();
    }

    private static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    @Test
    public void registrationIdIsSavedAndAnOpenedNotificationShowsMessages() {
        // A logged-in user is needed so that the registration id can be sent to the server for
        // that user.
        login(MallServer.USER);
        push(JPushInterface.ACTION_REGISTRATION_ID, null, JPushInterface.EXTRA_REGISTRATION_ID, "reg-1a2b");
        // The upload of the id happens off the main thread, so the test polls the server.
        waitFor("the registration id on the server", () -> "reg-1a2b".equals(server.channelId(MallServer.USER)));

        // Cleared so that the next started activity is the one this notification opens.
        shadowOf(app()).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"tag\":\"1\"}", JPushInterface.EXTRA_NOTIFICATION_ID, null);
        Intent opened = nextStarted();
        assertEquals(Message.class.getName(), opened.getComponent().getClassName());
        // Exactly these two flags, so Message opens in its own task over any copy already open.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, opened.getFlags());
    }

    @Test
    public void notificationTagsSetTheTokenLogOutAndOpenMessages() {
        login(MallServer.USER);
        // tag 3 replaces the token; without a "token" field it stays
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"tag\":\"3\",\"token\":\"pushed-token\"}", null, null);
        // Tag 3 with a "token" field sets the stored token directly.
        assertEquals("pushed-token", Token.getToken());
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"tag\":\"3\"}", null, null);
        // Tag 3 without a token leaves both the token and the login in place.
        assertEquals("pushed-token", Token.getToken());
        assertTrue(UserData.isLogin());
        // a custom message changes nothing
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"tag\":\"0\"}", JPushInterface.EXTRA_MESSAGE, "hello");
        // A custom message, even one whose extra says tag 0, leaves the user logged in.
        assertTrue(UserData.isLogin());
        // tag 0: logged out elsewhere
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "{\"tag\":\"0\"}", null, null);
        assertFalse(UserData.isLogin());
        // Logging out leaves the token either null or empty; both are accepted.
        assertTrue(Token.getToken() == null || Token.getToken().isEmpty());

        // opened: tag 2 shows the messages too, another tag opens nothing
        shadowOf(app()).clearNextStartedActivities();
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"tag\":\"2\"}", null, null);
        assertEquals(Message.class.getName(), nextStarted().getComponent().getClassName());
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"tag\":\"5\"}", null, null);
        // Tag 5 is neither of the two tags that open Message, so nothing is started.
        assertNull(nextStarted());
    }
}
