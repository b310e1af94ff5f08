/*
 * Order-confirmation screen. It reads the chosen cart items from the "cartsShop" JSON extra, shows
 * one thumbnail per item, and asks the presenter for the default address. Each address it
 * receives, from the server or from the address picker, triggers a freight request whose reply
 * fills in the totals and the amount to pay. Submit creates the order with that amount. Confirming
 * the payment dialog then runs Alipay on a worker thread and hands the result back to the main
 * thread through mHandler. EventBus events refresh other screens, and an incoming address-deletion
 * event can clear the selected address.
 */
package com.ralrerio.shop.ui.confirm;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.android.library.kit.L;
import com.ralrerio.shop.R;
import com.ralrerio.shop.alipay.PayResult;
import com.ralrerio.shop.entity.Address;
import com.ralrerio.shop.entity.AnyEvent;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.ui.address.AddressList;
import com.ralrerio.shop.ui.detailedlist.CartsGoodsDetailedList;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_confirm_order)
public class ConfirmOrder extends BaseActivity implements ConfirmOrderContract.View{

    /**
     * Set by ConfirmOrderPresenter's constructor through setPresenter, not assigned directly here.
     */
    private ConfirmOrderContract.Presenter mPresenter;

    @ViewInject(R.id.addressView)
    private LinearLayout addressView;
    @ViewInject(R.id.noAddressView)
    private LinearLayout noAddressView;
    @ViewInject(R.id.textAddress)
    private TextView addressText;
    @ViewInject(R.id.textUserInfo)
    private TextView userInfoText;
    @ViewInject(R.id.googsView)
    private LinearLayout googsView;
    @ViewInject(R.id.textTotalCount)
    private TextView totalCount;
    @ViewInject(R.id.textCommonOffer)
    private TextView commonOffer;
    @ViewInject(R.id.textFreight)
    private TextView freightText;
    @ViewInject(R.id.textRealPay)
    private TextView realPayText;
    @ViewInject(R.id.textGoodsTotal)
    private TextView goodsTotal;

    /**
     * Identifies the address-picker result in onActivityResult.
     */
    private static final int REQUEST_CODE = 1;
    /**
     * The message.what value the pay thread uses for the Alipay result.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * The selected items. The same list is sent to the freight and order requests and to the goods
     * detail screen.
     */
    private List<WaresShop> mDatas;
    /**
     * Amount in hundredths of the displayed price. fillAddress clears it to null and freight() sets
     * it for that address; submit sends it, or while it is null asks the freight again.
     */
    private Integer mTotalMoney = 0;
    /**
     * Null until an address arrives; cleared again when that address is deleted elsewhere.
     */
    private Address mAddress;
    private Handler mHandler;
    private Order mOrder;

    @Override
    protected void initView() {
        // Must run before any annotated view field is touched.
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.confirm_order));
    }

    @Override
    protected void initData() {
        // Paired with the unregister in onDestroy so the bus does not keep this activity alive.
        EventBus.getDefault().register(this);
        // The constructor calls setPresenter, so mPresenter is ready before refreshData uses it
        // below.
        new ConfirmOrderPresenter(this);
        String cartsShop = getIntent().getStringExtra("cartsShop");
        if (Kit.isEmpty(cartsShop)){
            Kit.toast("您还未选择商品！");
            finish();
        }else {
            L.e("00000=>"+cartsShop);
            // A missing extra and a JSON array with no items both close the screen with the same
            // toast.
            mDatas = JSON.parseArray(cartsShop,WaresShop.class);
            if (Kit.isEmpty(mDatas)){
                Kit.toast("您还未选择商品！");
                finish();
            }else {
                refreshData();
            }
        }
    }

    /**
     * Adds one 80dp square thumbnail per item, shows the item count, then requests the default
     * address. That request ends in getAddressSuccess or noDefaultAddress.
     */
    private void refreshData() {
        for (WaresShop waresShop: mDatas){
            ImageView imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.width = Kit.dip2px(mContext, 80);
            lp.height = Kit.dip2px(mContext, 80);
            // These margins are raw pixels, unlike the dp width and height.
            lp.topMargin = 5;
            lp.bottomMargin = 5;
            lp.rightMargin = 10;
            imageView.setLayoutParams(lp);
            ImageLoader.displayImage(waresShop.getPicURL(),imageView,R.mipmap.holder_goods_horizontal);
            googsView.addView(imageView);
        }
        totalCount.setText("共"+mDatas.size()+"种");
        mPresenter.getDefaultAddress();
    }

    /**
     * Displays freight and total to two decimals and stores the total in hundredths. For example,
     * money 12.5 and freight 3 show ￥3.00 and ￥15.50, and m = 1550.0 formats to "1550", giving
     * 1550.
     */
    private void calcRealMoney(double money,double freight) {
        freightText.setText("￥"+String.format("%.2f",freight)+"元");
        realPayText.setText("￥"+String.format("%.2f",money+freight)+"元");
        double m = (money+freight)*100;
        DecimalFormat df =   new DecimalFormat("######0");
        mTotalMoney = Integer.valueOf(df.format(m));
    }

    @Override
    protected void initListener() {
        // Handler() binds to the looper of the thread that creates it, which is how the pay
        // thread's message reaches the UI thread.
        mHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case SDK_PAY_FLAG:
                        //支付宝回调
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        payResult.getResult();
                        String resultStatus = payResult.getResultStatus();
                        //判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            Kit.toast("支付成功！");
                            finish();
                        } else {
                            finish();
                        }
                        break;
                }
            }
        };
    }

    private void showPayStatus(boolean status) {
        EventBus.getDefault().post("order_list_refresh");
        Intent intent = new Intent(mContext, com.ralrerio.shop.ui.order.PayResult.class);
        intent.putExtra("order",mOrder);
        intent.putExtra("status",status);
        mContext.startActivity(intent);
        finish();
    }

    @Override
    public void setPresenter(ConfirmOrderContract.Presenter presenter) {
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
    public void createOrderSuccess(final String orderInfo) {
        // The first callback pays and the second closes the screen. Both post "carts_update" and
        // "close_settle" so other screens can react to the new order.
        Kit.showDialog(mContext, "是否立即支付？", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                EventBus.getDefault().post("carts_update");
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 blocks until Alipay returns, so it runs on its own thread rather
                        // than the UI thread.
                        PayTask alipay = new PayTask(ConfirmOrder.this);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // This is posted from the worker thread, before the handler processes the
                        // result.
                        EventBus.getDefault().post("close_settle");
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                EventBus.getDefault().post("carts_update");
                EventBus.getDefault().post("close_settle");
                finish();
            }
        });
    }

    @Override
    public void createOrderFailure(String error) {
        Kit.toast(error);
    }

    @Override
    public void getAddressSuccess(Address address) {
        fillAddress(address);
    }

    /**
     * Shared by the default-address and picker paths. address.getId() must parse as an int, or
     * parseInt throws here.
     */
    private void fillAddress(Address address){
        mAddress = address;
        noAddressView.setVisibility(View.GONE);
        addressView.setVisibility(View.VISIBLE);
        userInfoText.setText("收货人："+address.getReceiveName()+" "+address.getReceivePhone());
        addressText.setText(address.getProvince()+" "+address.getCity()+" "+address.getArea()+" "+address.getDetailAddress());
        mTotalMoney = null;
        mPresenter.freightMoney(mDatas,Integer.parseInt(address.getId()));
    }

    /**
     * Only swaps the visible panel. Before any address has arrived mAddress is still null, so
     * submit asks the user to add one.
     */
    @Override
    public void noDefaultAddress() {
        noAddressView.setVisibility(View.VISIBLE);
        addressView.setVisibility(View.GONE);
    }

    @Override
    public void freight(String goodsMoney,String discount,String payMoney,String freightMoney) {
        goodsTotal.setText("￥"+goodsMoney);
        commonOffer.setText("￥"+discount);
        realPayText.setText("￥"+payMoney);
        freightText.setText("￥"+freightMoney);
        double pay = Double.parseDouble(payMoney);
        mTotalMoney = (int) Math.round(pay * 100);
    }

    @Override
    public void freightError(String error) {
        Kit.toast(error);
    }

    /**
     * Both the add link and the filled address panel open the picker in selection mode, and its
     * result comes back in onActivityResult.
     */
    @Event(value = {R.id.addTextView,R.id.addressView})
    private void addAddressClick(View view){
        Intent intent = new Intent(mContext, AddressList.class);
        intent.putExtra("selectAddress",true);
        startActivityForResult(intent,REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result for another request, leaves the current address unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE){
            Address address = (Address)data.getSerializableExtra("address");
            fillAddress(address);
        }
    }

    @Event(value = R.id.submit)
    private void submit(View view){
        // Submit checks three things in order: an address with an id, then a known total, and only
        // then creates the order.
        if (mAddress == null || mAddress.getId() == null){
            Kit.toast("请添加收获地址！");
        }else if (mTotalMoney == null){
            // No total for this address yet (its freight request failed): the order waits for it.
            mPresenter.freightMoney(mDatas,Integer.valueOf(mAddress.getId()));
        }else {
            // The order message is always sent empty from this screen.
            mPresenter.createOrder(Integer.valueOf(mAddress.getId()),mTotalMoney,"",mDatas);
        }
    }

    /**
     * Only "address_delete" is handled. If the deleted id matches the selected address as a
     * string, the panel switches back to "no address" and submit again requires a new pick.
     */
    @Subscribe
    public void onEventMainThread(AnyEvent anyEvent) {
        // With no address selected there is nothing to compare, so every event is ignored.
        if (mAddress == null){
            return;
        }
        switch (anyEvent.action) {
            case "address_delete":
                String id = (String) anyEvent.extra;
                if (id.equals(mAddress.getId().toString())){
                    mAddress = null;
                    noAddressView.setVisibility(View.VISIBLE);
                    addressView.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Event(R.id.goodsListLayout)
    private void goodsListClick(View v){
        // Sends the same item list to the detail screen as a Serializable extra.
        Intent intent  = new Intent(mContext,CartsGoodsDetailedList.class);
        intent.putExtra("goodsList", (Serializable)mDatas);
        mContext.startActivity(intent);
    }
}
