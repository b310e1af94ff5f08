package com.ralrerio.shop.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.analytics.agent.AnalyticsAgent;
import com.android.library.base.BaseActivity;
import com.android.library.util.AppUtils;
import com.android.library.util.DialogUtils;
import com.android.library.util.ImageLoaderUtils;
import com.android.library.util.LogUtils;
import com.ralrerio.shop.R;
import com.ralrerio.shop.data.TokenStore;
import com.ralrerio.shop.data.UserData;
import com.ralrerio.shop.net.ApiCallbacks;
import com.ralrerio.shop.net.ApiClient;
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
    private boolean otherDeviceLogin;

    @Override
    protected void initView() {
        x.view().inject(Login.this);
        getTitlebar().setTitleText(getString(R.string.login)).setTitleBgColor(android.R.color.transparent)
                .setTitleTextColor(getResources().getColor(R.color.color_000000));
    }

    @Override
    protected void initData() {
        ImageLoaderUtils.displayImage("drawable://2130903096", logoImage, 0);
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
            final MaterialDialog mLoading = DialogUtils.showLoading(mContext);
            ApiClient.login(phone.trim(), AppUtils.get32MD5(password.trim()), new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") == 1001) {
                            if (jsonObject.containsKey("token") && !AppUtils.isEmpty(jsonObject.getString("token"))) {
                                TokenStore.setToken(jsonObject.getString("token"));
                            }
                            UserData userData = JSON.parseObject(jsonObject.getJSONObject("messageBody").toJSONString(), UserData.class);
                            userData.save();
                            EventBus.getDefault().post("user_login_in");

                            String regId = JPushInterface.getRegistrationID(getApplicationContext());
                            if (!AppUtils.isEmpty(regId)) {
                                ApiClient.saveChannelId(regId, null);
                            }

                            AnalyticsAgent.onProfileSignIn("android", UserData.getUserData().getLoginUserCode());

                            if (otherDeviceLogin) {
                                Intent intent = new Intent(mContext, Main.class);
                                startActivity(intent);
                            }

                            finish();
                        } else {
                            AppUtils.warning(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AppUtils.error("登录失败！");
                    }

                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mLoading.dismiss();
                    AppUtils.error("登录失败！");
                }
            });
        }
    }

    //jpush
    public void regId(String regId) {
        if (UserData.isLogin() && !AppUtils.isEmpty(regId)) {
            ApiClient.saveChannelId(regId, new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    LogUtils.d("上传channelId返回；" + response);
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    LogUtils.e("上传channelId出错；" + describe);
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

    private boolean validateInput(String phone, String pass) {
        boolean flag = false;
        if (AppUtils.isEmpty(phone)) {
            AppUtils.warning("请输入手机号！");
        } else if (!AppUtils.isMobileNO(phone)) {
            AppUtils.warning("请输入合法的手机号！");
        } else if (AppUtils.isEmpty(pass)) {
            AppUtils.warning("请输入密码！");
        } else if (pass.length() < 6) {
            AppUtils.warning("密码长度不够！");
        } else {
            flag = true;
        }
        return flag;
    }
}
