/*
 * Stand-in for the JPush SDK's JPushInterface. Push delivery is a service that does not run here: init and
 * setDebugMode have nothing to start, no registration id is ever issued (getRegistrationID answers the id a test set
 * through setRegistrationIDForTest, which no app code calls, or ""), and pushes reach the app's receiver only as
 * broadcasts a test sends itself with the action and extra names below. clearAllNotifications cancels the app's
 * notifications. Holds only the members the app calls.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

    private static volatile String registrationId = "";

    public static void setDebugMode(boolean debugMode) {
    }

    public static void init(Context context) {
    }

    public static String getRegistrationID(Context context) {
        return registrationId;
    }

    /** For tests only: the id getRegistrationID answers from now on (null for none). */
    public static void setRegistrationIDForTest(String id) {
        registrationId = id == null ? "" : id;
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }
}
