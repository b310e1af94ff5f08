/*
 * Login screen that passes the entered phone and password to LoginPresenter and shows its errors
 * as toasts. On success it uploads the JPush registration id, records the Umeng sign-in and
 * closes. If the screen was opened after another device forced a logout, it opens Main first. The
 * register and forgot-password buttons open their own screens.
 */
package com.ralrerio.shop.ui.login;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.umeng.analytics.MobclickAgent;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.pass.FindPass;
import com.ralrerio.shop.ui.regist.Regist;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 登陆界面
 */
@ContentView(R.layout.activity_login)
public class Login extends BaseActivity implements LoginContract.View {

    @ViewInject(R.id.editPhone)
    private EditText editPhone;
    @ViewInject(R.id.editPass)
    private EditText editPass;

    private LoginContract.Presenter mLoginPresenter;

    // 被其他设备登录挤下线
    private boolean otherDeviceLogin;

    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getString(R.string.login))
                .setTitleBgColor(android.R.color.transparent)
                .setTitleTextColor(getResources().getColor(R.color.color_000000));
    }

    @Override
    protected void initData() {
        // Defaults to false when the extra is absent, so a normal login just closes and returns to
        // the previous screen.
        otherDeviceLogin = getIntent().getBooleanExtra("otherDeviceLogin", false);
        // The constructor calls setPresenter, which fills mLoginPresenter before any button can be
        // clicked.
        new LoginPresenter(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void setPresenter(LoginContract.Presenter presenter) {
        mLoginPresenter = presenter;
    }

    @Override
    public void showLoading() {
        mLoading.show();
    }

    @Override
    public void hideLoading() {
        mLoading.dismiss();
    }

    @Override
    public void phoneError(String error) {
        Kit.toast(error);
    }

    @Override
    public void passError(String error) {
        Kit.toast(error);
    }

    @Override
    public void loginSuccess() {
        // The id may be empty if JPush has not registered yet; regId skips empty ids.
        String regId = JPushInterface.getRegistrationID(getApplicationContext());
        mLoginPresenter.regId(regId);
        // Reads the UserData that the presenter saved before calling loginSuccess.
        MobclickAgent.onProfileSignIn("android", UserData.getUserData().getLoginUserCode());
        // After a forced logout the previous screen cannot be relied on, so Main is started before
        // finishing.
        if (otherDeviceLogin) {
            Intent intent = new Intent(mContext, Main.class);
            startActivity(intent);
        }
        finish();


    }

    @Override
    public void error(String error) {
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        Kit.toast(describe);
    }

    /**
     * xUtils binds this click handler through the injection done in initView.
     */
    @Event(R.id.btnLogin)
    private void loginClick(View v) {
        // The raw text is passed on untrimmed; the presenter validates it before trimming.
        String phone = editPhone.getText().toString();
        String pass = editPass.getText().toString();
        mLoginPresenter.login(phone, pass);
    }

    @Event(R.id.btnRegist)
    private void registClick(View v) {
        Intent intent = new Intent(mContext, Regist.class);
        startActivity(intent);
    }

    @Event(R.id.btnForgetPass)
    private void forgetClick(View v) {
        Intent intent = new Intent(mContext, FindPass.class);
        startActivity(intent);
    }
}
