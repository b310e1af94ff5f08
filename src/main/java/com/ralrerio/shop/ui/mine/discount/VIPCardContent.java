/*
 * Shows one coupon card passed in the coupon extra and offers either binding or unbinding,
 * depending on its status. Binding opens BindCard with the same coupon, and unbinding opens a
 * dialog that can place a phone call. The screen listens on EventBus from initView until
 * onDestroy, and closes itself when BindCard posts coupons_update after a successful bind.
 */
package com.ralrerio.shop.ui.mine.discount;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Coupon;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_vip_card_content)
public class VIPCardContent extends BaseActivity{

    @ViewInject(R.id.unbind)
    private Button unbindButton;

    @ViewInject(R.id.bind)
    private Button bindButton;

    @ViewInject(R.id.couponsName)
    private TextView couponNameText;

    private Coupon coupon;

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.discount_card));
    }

    @Override
    protected void initData() {
        showCoupon();
    }


    private void showCoupon(){
        // The extra must be present, because getCouponsName is called on it directly.
        coupon = (Coupon) this.getIntent().getSerializableExtra("coupon");
        couponNameText.setText(coupon.getCouponsName());
        // Status 1 is treated as not yet bound; any other value shows the unbind button instead.
        if(coupon.getStatus() == 1){
            //未绑定
            bindButton.setVisibility(View.VISIBLE);
            unbindButton.setVisibility(View.GONE);
        }else{
            //已绑定
            bindButton.setVisibility(View.GONE);
            unbindButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {

    }

    /**
     * 绑定会员卡
     */
    @Event({R.id.bind})
    private void bindClick(View v){
        Intent intent = new Intent(mContext, BindCard.class);
        intent.putExtra("coupon", coupon);
        mContext.startActivity(intent);
    }

    /**
     * 解绑
     */
    @Event({R.id.unbind})
    private void unbindClick(View v){
        final Dialog dialog = new Dialog(mContext, R.style.BaseDialogTheme);
        dialog.setContentView(R.layout.view_dialog_unbind);
        dialog.findViewById(R.id.textPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hyphens are removed from the string resource, so a formatted value such as 12-34
                // dials as 1234.
                String number = getResources().getString(R.string.unbind_card_phone).replace("-","");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
                // The call and the dismiss happen only when CALL_PHONE is already granted;
                // otherwise the tap does nothing and the dialog stays open.
                if( ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.btnKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Every String posted on the default bus arrives here; only coupons_update closes the screen.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        if(msg.equals("coupons_update")){
            this.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
