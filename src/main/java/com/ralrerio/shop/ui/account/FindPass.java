package com.ralrerio.shop.ui.account;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.util.AppUtils;
import com.android.library.util.DialogUtils;
import com.android.library.util.LogUtils;
import com.ralrerio.shop.R;
import com.ralrerio.shop.net.ApiCallbacks;
import com.ralrerio.shop.net.ApiClient;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_pass)
public class FindPass extends BaseActivity {

    @ViewInject(R.id.editPhone)
    private EditText phoneEdit;
    @ViewInject(R.id.editCode)
    private EditText codeEdit;
    @ViewInject(R.id.editPass)
    private EditText passEdit;
    @ViewInject(R.id.textSend)
    private TextView sendButton;

    private ResendTimer resendTimer;

    @Override
    protected void initView() {
        x.view().inject(FindPass.this);
        getTitlebar().setTitleText(getString(R.string.find_pass)).setTitleBgColor(android.R.color.transparent)
                .setTitleTextColor(getResources().getColor(R.color.color_000000));
    }

    @Override
    protected void initData() {
        resendTimer = new ResendTimer(60050, 1000);
    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.textSend)
    private void sendClick(View v) {
        String loginUserCode = phoneEdit.getText().toString();
        if (AppUtils.isEmpty(loginUserCode)) {
            AppUtils.warning("请输入手机号！");
        } else if (!AppUtils.isMobileNO(loginUserCode)) {
            AppUtils.warning("请输入合法的手机号！");
        } else {
            final MaterialDialog mLoading = DialogUtils.showLoading(mContext);
            ApiClient.sendForgetCode(loginUserCode.trim(), new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") == 1000) {
                            //发送成功
                            resendTimer.start();
                        } else {
                            AppUtils.info(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mLoading.dismiss();
                    AppUtils.warning("发送验证码失败！");
                }
            });
        }
    }

    @Event(R.id.btnConfirm)
    private void confirmClick(View v) {
        String loginUserCode = phoneEdit.getText().toString();
        String verifyCode = codeEdit.getText().toString();
        String password = passEdit.getText().toString();
        if (validateInput(loginUserCode, verifyCode, password)) {
            final MaterialDialog mLoading = DialogUtils.showLoading(mContext);
            ApiClient.findPass(loginUserCode, verifyCode, AppUtils.get32MD5(password), new ApiCallbacks.ResultCallback() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") == 1000) {
                            AppUtils.success("修改成功！");
                            finish();
                        } else {
                            AppUtils.info(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mLoading.dismiss();
                    AppUtils.warning("请检查您的网络！");
                }
            });
        }
    }

    private boolean validateInput(String phone, String code, String pass) {
        boolean flag = false;
        if (AppUtils.isEmpty(phone)) {
            AppUtils.warning("请输入手机号！");
        } else if (!AppUtils.isMobileNO(phone)) {
            AppUtils.warning("请输入合法的手机号！");
        } else if (AppUtils.isEmpty(code)) {
            AppUtils.warning("请输入验证码！");
        } else if (code.trim().length() != 6) {
            AppUtils.warning("验证码不正确！");
        } else if (AppUtils.isEmpty(pass)) {
            AppUtils.warning("请输入密码！");
        } else if (!AppUtils.isPassword(pass)) {
            AppUtils.warning("密码必须为六位至十六位数字和字母组合！");
        } else {
            flag = true;
        }
        return flag;
    }

    private class ResendTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            sendButton.setText("重新发送");
            sendButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LogUtils.e("s->" + millisUntilFinished);
            long t = millisUntilFinished / 1000;
            sendButton.setText(t + "秒");
            sendButton.setEnabled(false);
        }
    }
}
