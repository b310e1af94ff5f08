/*
 * Binds a coupon card to the account: the card number comes from a barcode scan, the user requests
 * an SMS code, and the bind click sends both to the presenter. The presenter reaches this view
 * through setPresenter and reports back through showLoading, error, describe, timeCount and
 * bindSuccess. The bind button is enabled only while both fields pass the same check, run from two
 * text watchers. After each code is sent, a two-minute countdown locks the code button. On success
 * a coupons_update event is posted and the screen closes.
 */
package com.ralrerio.shop.ui.mine.discount;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.kit.Kit;
import com.android.library.base.BaseActivity;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Coupon;
import com.ralrerio.shop.ui.discount.BindContract;
import com.ralrerio.shop.ui.discount.BindPresenter;
import com.ralrerio.shop.ui.qrcode.ZxingScan;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_bind_card)
public class BindCard extends BaseActivity implements BindContract.View{


    @ViewInject(R.id.editNo)
    TextView couponNoText;

    @ViewInject(R.id.editCode)
    EditText codeEdit;

    @ViewInject(R.id.btnBind)
    Button bindButton;

    @ViewInject(R.id.btnCode)
    Button codeButton;

    private Coupon coupon;

    private BindContract.Presenter presenter;

    private CodeCountDownTimer countDownTimer;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.bind_card));
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        new BindPresenter(this);
        // 120000 ms in total with a 1000 ms tick gives a two-minute lockout of the code button,
        // counted down in whole seconds.
        countDownTimer = new CodeCountDownTimer(120000, 1000);
        coupon = (Coupon) this.getIntent().getSerializableExtra("coupon");
    }

    @Override
    protected void initListener() {
        couponNoText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Enabled only when the card number is non-empty and the trimmed code is exactly
                // six characters. For example, " 12345 " trims to length 5 and keeps the button
                // disabled.
                boolean isHasCouponsNo = !Kit.isEmpty(couponNoText.getText().toString());
                boolean isHasSMSCode = !Kit.isEmpty(codeEdit.getText().toString());
                boolean isHasSMS = (codeEdit.getText().toString().trim().length() == 6);
                if(isHasCouponsNo & isHasSMSCode & isHasSMS){
                    bindButton.setEnabled(true);
                }else{
                    bindButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the card number watcher, so typing in either field re-evaluates the
                // bind button; the two checks must stay identical or the button state would depend
                // on which field changed last.
                boolean isHasCouponsNo = !Kit.isEmpty(couponNoText.getText().toString());
                boolean isHasSMSCode = !Kit.isEmpty(codeEdit.getText().toString());
                boolean isHasSMS = (codeEdit.getText().toString().trim().length() == 6);
                if(isHasCouponsNo & isHasSMSCode & isHasSMS){
                    bindButton.setEnabled(true);
                }else{
                    bindButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Event({R.id.btnBind})
    private void bindClick(View v){
        // The card number is trimmed before sending; the code is sent as typed, after the watchers
        // have checked that it trims to six characters.
        String couponsCode = couponNoText.getText().toString().trim();
        String smsCode = codeEdit.getText().toString();
        presenter.bindCoupons(couponsCode, smsCode);
    }

    @Event({R.id.btnCode})
    private void getCodeClick(View v){
        // An SMS code is requested only once a card number is present, which the scan result
        // normally fills in.
        if(Kit.isEmpty(couponNoText.getText().toString())){
            Kit.toast("请扫描卡片背面的条形码！");
        }else{
            presenter.sendSMS();
        }
    }


    @Override
    public void setPresenter(BindContract.Presenter presenter) {
        // The only place the presenter field is assigned; the click handlers depend on it being
        // set before the user taps.
        this.presenter = presenter;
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
        // VIPCardContent finishes on this event and VIPCardList sets itself refreshing again, so
        // the screens behind this one update.
        EventBus.getDefault().post("coupons_update");
        this.finish();
    }

    @Override
    public void timeCount() {
        // Starts the lockout one second after the presenter reports the code as sent; the timer
        // itself then runs the full 120 seconds.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                countDownTimer.start();
            }
        },1000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would tick on into this closed screen.
        countDownTimer.cancel();
    }

    private class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Once the two minutes run out, the button shows the resend label and becomes tappable
            // again.
            codeButton.setText("重新发送");
            codeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            codeButton.setEnabled(false);
            // Whole seconds left, rounded down: 65400 ms left shows 65.
            long time = millisUntilFinished / 1000;
            codeButton.setText("重新发送(" + time + ")");
        }
    }

    @Event({R.id.sqEdit})
    private void qrScanClick(View v) {
        Intent intent = new Intent(mContext, ZxingScan.class);
        // Request code 1 is the value that onActivityResult checks before it reads the scan.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (resultCode == RESULT_OK && requestCode == 1) {
            String content = data.getStringExtra("content");
            // Setting the text fires the card number watcher, so the bind button state updates
            // without any typing.
            couponNoText.setText(content);
        }
    }
}
