/*
 * Signs a user in with phone and password. loginClick validates the input, then sends the trimmed
 * phone and an MD5 digest of the trimmed password to MartRequest.login. On code 1001 it stores the
 * token if one came back, parses messageBody into UserData and saves it, posts "user_login_in" on
 * EventBus, uploads the JPush registration id, reports the sign-in to MobclickAgent and finishes,
 * starting Main first when the "otherDeviceLogin" extra was set. Text links open Regist and
 * FindPass.
 */
package com.ralrerio.shop.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.umeng.analytics.MobclickAgent;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.L;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.main.Main;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_login)
public class Login extends BaseActivity {

    @ViewInject(R.id.editPhone)
    private EditText phoneEdit;
    @ViewInject(R.id.editPass)
    private EditText passEdit;
    @ViewInject(R.id.logo)
    private ImageView logoImage;
    /**
     * Read once in initData from the launching intent; false when the extra is absent.
     */
    private boolean otherDeviceLogin;

    @Override
    protected void initView() {
        x.view().inject(Login.this);
        getTitlebar().setTitleText(getString(R.string.login)).setTitleBgColor(android.R.color.transparent)
                .setTitleTextColor(getResources().getColor(R.color.color_000000));
    }

    @Override
    protected void initData() {
        ImageLoader.displayImage("drawable://" + R.mipmap.app_logo, logoImage, 0);
        otherDeviceLogin = getIntent().getBooleanExtra("otherDeviceLogin", false);
    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.btnLogin)
    private void loginClick(View v) {
        String phone = phoneEdit.getText().toString();
        String password = passEdit.getText().toString();
        if (validateInput(phone, password)) {
            mLoading.show();
            MartRequest.login(phone.trim(), Kit.get32MD5(password.trim()), new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") == 1001) {
                            // The token is replaced only when the reply carries a non-empty one;
                            // otherwise the stored token is left as it was.
                            if (jsonObject.containsKey("token") && !Kit.isEmpty(jsonObject.getString("token"))) {
                                Token.setToken(jsonObject.getString("token"));
                            }
                            // A reply without messageBody makes getJSONObject return null and
                            // toJSONString throw, which lands in the catch below and shows the
                            // login-failed toast.
                            UserData userData = JSON.parseObject(jsonObject.getJSONObject("messageBody").toJSONString(), UserData.class);
                            userData.save();
                            EventBus.getDefault().post("user_login_in");

                            String regId = JPushInterface.getRegistrationID(getApplicationContext());
                            if (!Kit.isEmpty(regId)) {
                                // A null listener means the result of this upload is not acted on
                                // here.
                                MartRequest.saveChannelId(regId, null);
                            }

                            // The user code is read back through UserData.getUserData() after the
                            // save above.
                            MobclickAgent.onProfileSignIn("android", UserData.getUserData().getLoginUserCode());

                            // Only when the extra was set is Main started before finishing;
                            // otherwise finishing just returns to the screen underneath.
                            if (otherDeviceLogin) {
                                Intent intent = new Intent(mContext, Main.class);
                                startActivity(intent);
                            }

                            finish();
                        } else {
                            Kit.toast(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Kit.toast("登录失败！");
                    }

                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mLoading.dismiss();
                    Kit.toast("登录失败！");
                }
            });
        }
    }

    //jpush
    public void regId(String regId) {
        // Uploads the id only when a user is logged in and the id is non-empty; the reply and any
        // error are only logged.
        if (UserData.isLogin() && !Kit.isEmpty(regId)) {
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

    @Event(R.id.textRegist)
    private void registClick(View v) {
        Intent intent = new Intent(mContext, Regist.class);
        startActivity(intent);
    }

    @Event(R.id.textForget)
    private void forgetClick(View v) {
        Intent intent = new Intent(mContext, FindPass.class);
        startActivity(intent);
    }

    /**
     * Checks run in order and only the first failure is toasted. The password only needs six or
     * more characters, untrimmed, so "abc12" fails here while "abc123" passes.
     */
    private boolean validateInput(String phone, String pass) {
        boolean flag = false;
        if (Kit.isEmpty(phone)) {
            Kit.toast("请输入手机号！");
        } else if (!Kit.isMobileNO(phone)) {
            Kit.toast("请输入合法的手机号！");
        } else if (Kit.isEmpty(pass)) {
            Kit.toast("请输入密码！");
        } else if (pass.length() < 6) {
            Kit.toast("密码长度不够！");
        } else {
            flag = true;
        }
        return flag;
    }
}
