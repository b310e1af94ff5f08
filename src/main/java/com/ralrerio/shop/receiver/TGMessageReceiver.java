/*
 * Receives JPush broadcasts and acts on each by its action. A new registration id is uploaded for
 * a logged-in user. For a received notification, tag "0" clears the token and user data and tag
 * "3" stores the token carried in the JSON. For an opened notification, tag "1" or "2" opens the
 * Message screen. Any exception, such as a missing action or a malformed extra, is printed and the
 * broadcast is otherwise dropped.
 */
package com.ralrerio.shop.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.android.library.kit.Kit;
import com.android.library.kit.L;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.message.Message;

import org.json.JSONObject;

/**
 * Handles JPush broadcasts. EXTRA_EXTRA is parsed as JSON and its "tag" is read before the action
 * is checked; an intent without that JSON (a registration) reads as an empty one.
 */
public class TGMessageReceiver extends BroadcastReceiver {

    private static final String TAG = TGMessageReceiver.class.getSimpleName();
    /**
     * Overwritten on every broadcast, so it only holds the tag of the one being handled.
     */
    private String tag;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            L.d(TAG, "3接收到自定义消息"
                    + bundle.getString(JPushInterface.EXTRA_EXTRA));
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // a registration broadcast carries no extra JSON and no tag
            JSONObject json = new JSONObject(extra == null ? "{}" : extra);
            Log.e("通知", json.toString());
            // optString returns "" when "tag" is absent, so the equals checks below never see null
            // and simply match nothing.
            tag = json.optString("tag");

            if (intent.getAction().equals(JPushInterface.ACTION_REGISTRATION_ID)) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                L.d(TAG, "jpush注册成功;注册id=>" + regId);
                regId(regId);
            } else if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
                L.d(TAG, "接收到自定义消息");
                L.d(TAG, "接收到自定义消息"
                        + bundle.getString(JPushInterface.EXTRA_MESSAGE));

            } else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_RECEIVED)) {
                //0 踢出退出登录, 3 更新token
                if (tag.equals("0")) {
                    Token.clearToken();
                    UserData.clearUserData();
                } else if (tag.equals("3")) {
                    // getString throws when "token" is missing; the catch below then leaves the
                    // stored token unchanged.
                    String token = json.getString("token");
                    Token.setToken(token);
                }

            } else if (intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
                // The notification id is read but not used.
                bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                if (tag.equals("1")) {
                    Intent msgIntent = new Intent();
                    msgIntent.setClass(context, Message.class);
                    // NEW_TASK is needed because the receiver's context is not an Activity.
                    // CLEAR_TOP brings an existing Message screen to the top instead of stacking a
                    // new one.
                    msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(msgIntent);
                } else if (tag.equals("2")) {
                    Intent msgIntent = new Intent();
                    msgIntent.setClass(context, Message.class);
                    msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(msgIntent);
                }

                L.d(TAG, "用户点击通知栏");

            } else if (intent.getAction().equals(JPushInterface.ACTION_RICHPUSH_CALLBACK)) {
                L.d(TAG, "接收到富媒体消息");
            } else {
                L.d(TAG, "没有匹配的intent=>" + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a user is logged in and the id is non-empty. The server's reply or error
     * is only logged.
     */
    public static void regId(String regId) {
        if (UserData.isLogin() &&!Kit.isEmpty(regId)) {
            MartRequest.saveChannelId(regId, new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    L.d("上传channelId返回；" + response);
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    L.e("上传channelId出错；" + describe);
                }
            });
        }
    }
}
