/*
 * Shows one coupon card, passed in through the "coupon" intent extra, with a bind or unbind action
 * chosen by its status. Bind opens BindCard with the same coupon; unbind only shows a dialog that
 * offers to call a phone number taken from resources. The screen registers on EventBus in initView
 * and unregisters in onDestroy. It closes itself when BindCard posts "coupons_update" after a
 * successful bind.
 */
package com.ralrerio.shop.ui.discount;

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

/**
 * VIP卡券内容
 */

@ContentView(R.layout.activity_vip_card_content)
public class VIPCardContent extends BaseActivity {

    @ViewInject(R.id.couponsName)
    private TextView couponsName;
    @ViewInject(R.id.bind)
    private Button bind;
    @ViewInject(R.id.unbind)
    private Button unBind;

    private Coupon coupon;

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.discount_card));
    }

    @Override
    protected void initData() {
        refreshData();
    }

    private void refreshData(){
        // A missing "coupon" extra leaves coupon null, and the next line throws.
        coupon = (Coupon) getIntent().getSerializableExtra("coupon");
        couponsName.setText(coupon.getCouponsName());
        // Status 1 shows only the bind button; every other status shows only the unbind button.
        if (coupon.getStatus() == 1){//未绑定
            bind.setVisibility(View.VISIBLE);
            unBind.setVisibility(View.GONE);
        }else{
            bind.setVisibility(View.GONE);
            unBind.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.bind)
    private void bindClick(View view){
        Intent intent = new Intent(mContext, BindCard.class);
        intent.putExtra("coupon", coupon);
        mContext.startActivity(intent);
    }

    @Event(R.id.unbind)
    private void unbindClick(View view){
        final Dialog dialog = new Dialog(mContext, R.style.BaseDialogTheme);
        dialog.setContentView(R.layout.view_dialog_unbind);
        dialog.findViewById(R.id.textPhone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dashes are stripped before the tel: URI is built, so "12-34" dials "1234".
                String phone = getResources().getString(R.string.unbind_card_phone).replace("-", "");
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" +  phone));
                // ACTION_CALL needs CALL_PHONE; without that permission the tap does nothing and
                // the dialog stays open.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED){
                    startActivity(intent);
                    dialog.dismiss();
                }
            }
        });
        dialog.findViewById(R.id.btnKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Subscribe
    public void onEventMainThread(String action){
        // Closing here sends the user back to VIPCardList, which refreshes on the same event.
        if (action.equals("coupons_update")){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initView, so the bus holds no reference to a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
    }

}
