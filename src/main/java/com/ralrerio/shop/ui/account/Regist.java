/*
 * Registers a new account. sendClick checks the phone and requests a code through
 * MartRequest.sendCode with "1" as its second argument, starting ResendTimer on a REQUEST_OK
 * reply. confirmClick validates nickname, phone, code, password and an optional invitation code,
 * then calls MartRequest.regist with trimmed values, an MD5 digest of the trimmed password, a
 * literal 1 and the invitation code as typed, finishing on success. The contract link opens the
 * agreement through MartKit. The timer is created in initData and cancelled in onDestroy.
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
import com.ralrerio.shop.R;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.kit.MartKit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_account_regist)
public class Regist extends BaseActivity {

    @ViewInject(R.id.editName)
    private EditText nameEdit;
    @ViewInject(R.id.editPhone)
    private EditText phoneEdit;
    @ViewInject(R.id.editCode)
    private EditText codeEdit;
    @ViewInject(R.id.editPass)
    private EditText passEdit;
    @ViewInject(R.id.editInvitation)
    private EditText invitationEdit;
    @ViewInject(R.id.textSend)
    private TextView sendButton;

    private ResendTimer resendTimer;

    @Override
    protected void initView() {
        x.view().inject(Regist.this);
        getTitlebar().setTitleText(getString(R.string.regist)).setTitleBgColor(android.R.color.transparent)
                .setTitleTextColor(getResources().getColor(R.color.color_000000));
    }

    @Override
    protected void initData() {
        // 60050 ms with 1000 ms ticks puts the first shown value at 60050 / 1000 = 60, with 50 ms
        // to spare before the tick runs.
        resendTimer = new ResendTimer(60050, 1000);
    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.btnConfirm)
    private void confirmClick(View v) {
        String nickName = nameEdit.getText().toString();
        String loginUserCode = phoneEdit.getText().toString();
        String verifyCode = codeEdit.getText().toString();
        String password = passEdit.getText().toString();
        String invitationCode = invitationEdit.getText().toString();
        if (validateInput(nickName, loginUserCode, verifyCode, password, invitationCode)) {
            mLoading.show();
            // The invitation code is passed untrimmed and may be empty, since validateInput lets
            // an empty one through.
            MartRequest.regist(nickName.trim(), loginUserCode.trim(), verifyCode.trim(), Kit.get32MD5(password.trim()), 1, invitationCode, new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                            // Success closes the screen without a message; the user lands back on
                            // the screen that opened registration.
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
                    Kit.toast("注册失败！");
                }
            });
        }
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
            MartRequest.sendCode(loginUserCode.trim(), "1", new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        // Only a REQUEST_OK reply starts the countdown; any other code shows
                        // describe and leaves the send view enabled.
                        if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                            //发送成功
                            resendTimer.start();
                        } else {
                            Kit.toast(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        // A reply that cannot be parsed is only logged; the loading dialog was
                        // dismissed above.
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

    @Event(R.id.textContract)
    private void contractClick(View v) {
        MartKit.openAgreement(mContext);
    }

    /**
     * Checks run in order and only the first failure is toasted. The code must be six characters
     * after trimming, the password must pass Kit.isPassword, and the invitation code is optional:
     * empty skips the check, otherwise its trimmed length must be 5 or 6, so "1234" fails and
     * "12345" passes.
     */
    private boolean validateInput(String nickName, String phone, String code, String pass, String invitationCode) {
        boolean flag = false;
        if (Kit.isEmpty(nickName)) {
            Kit.toast("请输入昵称！");
        } else if (Kit.isEmpty(phone)) {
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
        } else if (!Kit.isEmpty(invitationCode) && (invitationCode.trim().length() < 5 || invitationCode.trim().length() > 6)) {
            Kit.toast("邀请码长度为5位或者6位！");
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
     * Keeps the send view disabled for the whole wait by disabling it on every tick with the
     * remaining seconds as its text; onFinish re-enables it with a resend label.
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
            sendButton.setEnabled(false);
            // Whole seconds by integer division, so 59050 ms left shows 59.
            long t = millisUntilFinished / 1000;
            sendButton.setText(t + "秒");
        }
    }
}
