/*
 * Exposes app state and navigation to page scripts through @JavascriptInterface methods, all bound
 * to the Activity given at construction. Getters return the token, device id, user data, login
 * state and cart count straight to the script. The other methods store a token, start activities
 * or post EventBus events. Because script calls arrive off the main thread, the steps that post
 * events are queued with runOnUiThread.
 */
package com.ralrerio.shop.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.android.library.kit.Kit;
import com.android.library.kit.SPHelper;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.ui.settle.Settle;

import org.greenrobot.eventbus.EventBus;

/**
 * 网页调用App的桥（页面以TGCall调用），MartWeb与WebFragment共用
 */
public class JsBridge {

    /**
     * Serves as the context for the device id, for starting activities and for switching to the UI
     * thread.
     */
    private final Activity mActivity;

    public JsBridge(Activity activity) {
        mActivity = activity;
    }

    /**
     * 获取Token
     */
    @JavascriptInterface
    public String getToken() {
        return Token.getToken();
    }

    /**
     * 获取当前设备的唯一标识deviceId
     */
    @JavascriptInterface
    public String getDeviceId() {
        return Kit.getDeviceID(mActivity);
    }

    /**
     * 设置Token
     */
    @JavascriptInterface
    public void setToken(String token) {
        // An empty token is ignored, so the stored one stays in place.
        if (!Kit.isEmpty(token)) {
            Token.setToken(token);
        }
    }

    /**
     * 获取用户信息
     */
    @JavascriptInterface
    public String getUserInfo() {
        // Returns the user data as a JSON string the script can parse itself.
        return UserData.getUserData().toJSON();
    }

    /**
     * H5更新数量
     */
    @JavascriptInterface
    public void updateCartsNum() {
        // The bridge runs on its own thread; the event is posted on the main thread, where its
        // subscribers change their views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post("carts_num_update");
            }
        });
    }

    /**
     * H5获取购物车数量
     */
    @JavascriptInterface
    public int getCartsNum() {
        // Falls back to 0 when nothing is saved. The cast expects the value to have been stored as
        // an int.
        return (int) SPHelper.get("cartsNum",0);
    }

    /**
     * 清除用户数据并跳至登录页面
     */
    @JavascriptInterface
    public void jumpToLogin(){
        // clearUserData posts user_login_out, so it runs on the main thread as well.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserData.clearUserData();
            }
        });
        // The login page starts right away, without waiting for the queued clearUserData to run.
        Intent intent = new Intent(mActivity, com.ralrerio.shop.ui.login.Login.class);
        mActivity.startActivity(intent);
    }

    /**
     * 跳至购物车
     */
    @JavascriptInterface
    public void jumpToCarts(){
        Intent intent = new Intent(mActivity, Settle.class);
        mActivity.startActivity(intent);
    }

    /**
     * 跳至电话拨打
     */
    @JavascriptInterface
    public void jumpToPhone(String userPhone){
        Intent intent = new Intent();
        // ACTION_CALL places the call without a dialer step, and Android requires the CALL_PHONE
        // permission for it.
        intent.setAction(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + userPhone));
        mActivity.startActivity(intent);
    }

    /**
     * H5判断是否登录
     */
    @JavascriptInterface
    public boolean isLogin(){
        /* 判断是否登录 */
        return UserData.isLogin();
    }

    /**
     * 刷新购物车
     */
    @JavascriptInterface
    public void cartsRefresh(){
    }

    /**
     * H5给App提供创建订单api接口
     */
    @JavascriptInterface
    public void createOrder(String waresShopJSON) {
        // When not logged in, only the login page opens and waresShopJSON is not kept.
        if (UserData.isLogin()) {
            MartKit.orderConfirm(mActivity,waresShopJSON);
        } else {
            Intent intent = new Intent(mActivity, com.ralrerio.shop.ui.login.Login.class);
            mActivity.startActivity(intent);
        }
    }
}
