/*
 * Screen for resetting a forgotten password using a phone number, a verification code and a new
 * password. The activity only reads the three fields and forwards them to its presenter. The
 * presenter validates the input, calls the server and reports back through the view methods here,
 * which show a toast, toggle the loading dialog or finish the screen. A successful code request
 * calls timeCount, which starts a 59-second countdown that disables the send button and shows the
 * seconds left until it ends.
 */
package com.ralrerio.shop.ui.pass;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_find_pass)
public class FindPass extends BaseActivity implements FindPassContract.View{
    @ViewInject(R.id.editPhone)
    private EditText editPhone;
    @ViewInject(R.id.editCode)
    private EditText editCode;
    @ViewInject(R.id.editPass)
    private EditText editPass;
    @ViewInject(R.id.textSend)
    private TextView textSend;

    /**
     * Created once in initData, started by timeCount and cancelled in onDestroy.
     */
    private TimeCount mTimer;

    /**
     * Set only through setPresenter, which the presenter's constructor calls; both click handlers
     * dereference it, so initData must have run before any click.
     */
    private FindPassContract.Presenter mPresenter;
    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getString(R.string.find_pass))
                .setTitleBgColor(android.R.color.transparent)
                .setTitleTextColor(getResources().getColor(R.color.color_000000));
    }

    @Override
    protected void initData() {
        // The presenter hands itself to this view by calling setPresenter in its constructor, so
        // the instance need not be kept here.
        new FindPassPresenter(this);

        // 59000 ms in total with 1000 ms ticks; onTick shows whole seconds left, e.g. 42500 ms
        // left shows "42秒".
        mTimer = new TimeCount(59000,1000);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void setPresenter(FindPassContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Event(R.id.textSend)
    private void sendClick(View v){
        String loginUserCode = editPhone.getText().toString();
        // Only the raw phone text is passed; the empty and format checks happen in the presenter.
        mPresenter.sendForgetCode(loginUserCode);
    }

    @Event(R.id.submit)
    private void confirmClick(View v){
        String loginUserCode = editPhone.getText().toString();
        String verifyCode = editCode.getText().toString();
        String password = editPass.getText().toString();
        // All three values go to the presenter unchecked; it checks them in order and stops at the
        // first error.
        mPresenter.findPass(loginUserCode,verifyCode,password);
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
    public void codeError(String error) {
        Kit.toast(error);
    }

    @Override
    public void findPassSuccess() {
        Kit.toast("修改成功！");
        finish();
    }

    @Override
    public void timeCount() {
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
     * 倒计时
     */
    private class TimeCount extends CountDownTimer {

        public TimeCount(long millisInFuture, long countDownInterval) {
            // 参数依次为总时长,和计时的时间间隔
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            textSend.setText("重新发送");
            // Re-enables sending once the countdown completes and replaces the seconds text with a
            // resend label.
            textSend.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Disabled on every tick so that no second code request can be made while counting
            // down.
            textSend.setEnabled(false);
            textSend.setText(millisUntilFinished / 1000 + "秒");
        }
    }

}
