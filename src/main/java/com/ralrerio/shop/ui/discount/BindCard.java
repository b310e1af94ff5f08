/*
 * Binds a coupon card: the user types or scans a card number, requests an SMS code, types the
 * six-digit code and submits. Clicks go to BindPresenter, which calls back showLoading and
 * hideLoading, then timeCount after the SMS is sent, bindSuccess, describe with the server's
 * message, or error on network failure. The bind button is enabled only while both fields pass the
 * watcher check, and a 119-second countdown locks the send button. A successful bind posts
 * "coupons_update" on EventBus, which the card list and card detail screens react to, and then
 * closes this screen.
 */
package com.ralrerio.shop.ui.discount;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Coupon;
import com.ralrerio.shop.ui.qrcode.ZxingScan;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 绑定卡券
 */

@ContentView(R.layout.activity_bind_card)
public class BindCard extends BaseActivity implements BindContract.View {

    @ViewInject(R.id.btnCode)
    Button btnCode;
    @ViewInject(R.id.btnBind)
    Button btnBind;
    @ViewInject(R.id.editNo)
    TextView editNo;
    @ViewInject(R.id.editCode)
    EditText editCode;

    /**
     * Created once in initData and started by timeCount each time an SMS is sent.
     */
    private TimeCount mTimer;
    /**
     * Set by the BindPresenter constructor through setPresenter, not by an assignment in this
     * class.
     */
    private BindContract.Presenter mPresenter;

    private static final int REQUEST_CODE_ZXING = 1;

    private Coupon coupon;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.bind_card));
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        new BindPresenter(this);
        // 119 000 ms with 1 000 ms ticks: the send button counts down from about 119 seconds
        // before it is enabled again.
        mTimer = new TimeCount(119 * 1000, 1 * 1000);

        coupon = (Coupon) getIntent().getSerializableExtra("coupon");
    }

    @Override
    protected void initListener() {
        editNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both watchers run the same check, so typing in either field re-evaluates the
                // button, and a scanned number set into editNo runs it too. Example: number "A1"
                // with code "12345" disables the button, "123456" enables it, and an empty number
                // always disables it.
                boolean idInput = false, codeInput = false;
                if (!Kit.isEmpty(editNo.getText().toString())){
                    idInput = true;
                }
                if (!Kit.isEmpty(editCode.getText().toString())){
                    codeInput = true;
                }
                if (idInput & codeInput & editCode.getText().toString().trim().length() == 6){
                    btnBind.setEnabled(true);
                }else{
                    btnBind.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        editCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean idInput = false, codeInput = false;
                if (!Kit.isEmpty(editNo.getText().toString())){
                    idInput = true;
                }
                if (!Kit.isEmpty(editCode.getText().toString())){
                    codeInput = true;
                }
                if (idInput & codeInput & editCode.getText().toString().trim().length() == 6){
                    btnBind.setEnabled(true);
                }else{
                    btnBind.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Event(R.id.btnBind)
    private void bindClick(View view){
        // The card number is trimmed but the SMS code is sent as typed.
        String couponsCode = editNo.getText().toString().trim();
        String smsCode = editCode.getText().toString();
        // The result arrives through bindSuccess or describe; a network failure through error.
        mPresenter.bindCoupons(couponsCode, smsCode);
    }

    @Override
    public void setPresenter(BindContract.Presenter presenter) {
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
    public void error(String error) {
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        Kit.toast(describe);
    }

    @Override
    public void bindSuccess() {
        Kit.toast("绑定成功！");
        // VIPCardList reloads and VIPCardContent closes on this string, so the user lands back on
        // a refreshed list.
        EventBus.getDefault().post("coupons_update");
        finish();
    }

    @Override
    public void timeCount() {
        // Called by the presenter only after the SMS request returns the success code.
        mTimer.start();
    }

    @Event(R.id.btnCode)
    private void getCodeClick(View view){
        // The button is locked only once the request succeeds and the countdown starts ticking; a
        // failed request leaves it tappable.
        mPresenter.sendSMS();
    }

    /**
     * 二维码扫描
     * @param view
     */
    @Event(R.id.qrScan)
    private void qrScanClick(View view){
        Intent intent = new Intent(mContext, ZxingScan.class);
        startActivityForResult(intent, REQUEST_CODE_ZXING);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_ZXING){
            // The scanner returns its decoded text in the "content" extra, which replaces the card
            // number.
            String content = data.getStringExtra ("content");
            editNo.setText(content);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would tick on into this closed screen.
        mTimer.cancel();
    }

    /**
     * Count Down
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//millisInFuture总计时长，countDownInterval时间间隔(一般为1000ms)
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            // When the countdown ends, the send button is enabled again so a new code can be
            // requested.
            btnCode.setText("重新发送");
            btnCode.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished){// 计时过程显示
            btnCode.setEnabled(false);
            // Integer division of the remaining milliseconds, for example 58 400 ms shows
            // "重新发送(58)".
            btnCode.setText("重新发送(" + millisUntilFinished / 1000 + ")");
        }
    }

}
