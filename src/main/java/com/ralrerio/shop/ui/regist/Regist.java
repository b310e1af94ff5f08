/*
 * Registration screen: it reads nickname, phone, verification code and password, and leaves all
 * checks and requests to the presenter it gets through setPresenter. The presenter answers through
 * the View callbacks, which mostly toast, close the screen on success, or start the 59-second
 * timer that blocks resending. initData must run before any click, because the presenter is only
 * attached when RegistPresenter's constructor calls setPresenter.
 */
package com.ralrerio.shop.ui.regist;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.kit.MartKit;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_regist)
public class Regist extends BaseActivity implements RegistContract.View {

    /**
     * Status string sent with the code request; registration passes its own status as the int 1
     * instead.
     */
    private static final String STATUS = "1";

    @ViewInject(R.id.editName)
    private EditText editName;
    @ViewInject(R.id.editCode)
    private EditText editCode;
    @ViewInject(R.id.editPhone)
    private EditText editPhone;
    @ViewInject(R.id.editPass)
    private EditText editPass;
    @ViewInject(R.id.textSend)
    private TextView textSend;
    @ViewInject(R.id.btnSend)
    private View btnSend;

    private RegistContract.Presenter mPresenter;
    private TimeCount mTimer;

    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getString(R.string.regist))
                .setTitleBgColor(android.R.color.transparent)
                .setTitleTextColor(getResources().getColor(R.color.color_000000));
    }

    @Override
    protected void initData() {
        // The instance is not stored here; its constructor calls setPresenter, and that call is
        // what fills mPresenter.
        new RegistPresenter(this);
        // 59 000 ms in total with one tick per second. The first tick shows about 59秒 and later
        // ones count down by integer division, e.g. 58 999 / 1000 = 58.
        mTimer = new TimeCount(59 * 1000, 1000);
    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.btnConfirm)
    private void confirmClick(View view) {
        String nickName = editName.getText().toString();
        String loginUserCode = editPhone.getText().toString();
        String verifyCode = editCode.getText().toString();
        String password = editPass.getText().toString();
        // The raw, untrimmed text is passed on unchecked; the presenter validates and trims it.
        mPresenter.regist(nickName, loginUserCode, verifyCode, password, 1);
    }

    @Event(R.id.btnSend)
    private void sendClick(View view) {
        String loginUserCode = editPhone.getText().toString();
        // Only the phone text is sent here; the countdown starts later, from timeCount, and only
        // when the server accepts the request.
        mPresenter.sendCode(loginUserCode, STATUS);
    }

    @Event(R.id.textContract)
    private void contractClick(View view) {
        MartKit.openAgreement(mContext);
    }

    @Override
    public void setPresenter(RegistContract.Presenter presenter) {
        mPresenter = presenter;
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
    public void nameError(String error) {
        Kit.toast(error);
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
    public void codeError(String error) {
        Kit.toast(error);
    }

    @Override
    public void registSuccess() {
        finish();
    }

    @Override
    public void timeCount() {
        // Called by the presenter after a successful send; the first onTick then disables btnSend.
        mTimer.start();
    }

    @Override
    public void error(String error) {
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        Kit.toast(describe);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would tick on into this closed screen.
        mTimer.cancel();
    }

    /**
     * This timer locks the send button while a code is pending. onTick keeps it disabled and shows
     * the seconds left; onFinish re-enables it with the resend text.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            textSend.setText("重新发送");
            btnSend.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnSend.setEnabled(false);
            textSend.setText(millisUntilFinished / 1000 + "秒");
        }
    }
}
