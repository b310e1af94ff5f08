/*
 * Resets a forgotten password using a phone number, a verification code requested from the server,
 * and a new password. sendClick checks the phone and calls MartRequest.sendForgetCode; on a
 * REQUEST_OK reply it starts ResendTimer, which shows a seconds countdown on the send view and
 * keeps it disabled until the countdown ends. confirmClick runs validateInput over all three
 * fields, sends the phone, the code and an MD5 digest of the password to MartRequest.findPass, and
 * closes the screen on success. Each request shows mLoading and dismisses it first thing in either
 * callback. The timer is created in initData and cancelled in onDestroy.
 */
package com.ralrerio.shop.ui.account;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.kit.L;
import com.ralrerio.shop.R;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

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
        // 60 seconds plus 50 ms with one tick per second; the first tick computes about 60050 /
        // 1000 = 60, and the extra 50 ms keeps that first value at 60 even if a few milliseconds
        // pass before the tick runs.
        resendTimer = new ResendTimer(60050, 1000);
    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.textSend)
    private void sendClick(View v) {
        String loginUserCode = phoneEdit.getText().toString();
        if (Kit.isEmpty(loginUserCode)) {
            Kit.toast("请输入手机号！");
        } else if (!Kit.isMobileNO(loginUserCode)) {
            Kit.toast("请输入合法的手机号！");
        } else {
            mLoading.show();
            // The number is trimmed before sending, so surrounding spaces never reach the server.
            MartRequest.sendForgetCode(loginUserCode.trim(), new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        // The countdown starts only on REQUEST_OK; for any other code the server's
                        // describe text is shown and the send view stays enabled for another try.
                        if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                            //发送成功
                            resendTimer.start();
                        } else {
                            Kit.toast(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed is only logged; the loading dialog was
                        // already dismissed above, so the screen stays usable.
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mLoading.dismiss();
                    Kit.toast("发送验证码失败！");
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
            mLoading.show();
            // The password goes out as Kit.get32MD5 of the raw text, while the phone and code are
            // sent as typed.
            MartRequest.findPass(loginUserCode, verifyCode, Kit.get32MD5(password), new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                            Kit.toast("修改成功！");
                            // Finishing on success returns the user to whichever screen opened
                            // this one.
                            finish();
                        } else {
                            Kit.toast(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mLoading.dismiss();
                    Kit.toast("请检查您的网络！");
                }
            });
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted before returning false;
     * for example a valid phone with an empty code shows the code prompt and stops. The code must
     * be exactly six characters after trimming, so "12345" fails, and the password must pass
     * Kit.isPassword.
     */
    private boolean validateInput(String phone, String code, String pass) {
        boolean flag = false;
        if (Kit.isEmpty(phone)) {
            Kit.toast("请输入手机号！");
        } else if (!Kit.isMobileNO(phone)) {
            Kit.toast("请输入合法的手机号！");
        } else if (Kit.isEmpty(code)) {
            Kit.toast("请输入验证码！");
        } else if (code.trim().length() != 6) {
            Kit.toast("验证码不正确！");
        } else if (Kit.isEmpty(pass)) {
            Kit.toast("请输入密码！");
        } else if (!Kit.isPassword(pass)) {
            Kit.toast("密码必须为六位至十六位数字和字母组合！");
        } else {
            flag = true;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would tick on into this closed screen.
        resendTimer.cancel();
    }

    /**
     * Drives the send view during the resend wait: every tick disables it and shows the remaining
     * whole seconds, and onFinish re-enables it with a resend label.
     */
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
            L.e("s->" + millisUntilFinished);
            // Integer division drops the remainder, so 45800 ms left shows as 45 seconds.
            long t = millisUntilFinished / 1000;
            sendButton.setText(t + "秒");
            sendButton.setEnabled(false);
        }
    }
}
