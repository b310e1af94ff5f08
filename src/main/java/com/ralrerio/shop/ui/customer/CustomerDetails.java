/*
 * Shows one after-sale order passed in the launching Intent under "order", and lets the user
 * cancel or close it. initView injects the views. initData creates a CustomerPresenter, which
 * registers itself through setPresenter, then refreshData fills the labels, goods list and
 * status-dependent buttons. Button clicks call updateReturnApp with 8 or 7, and the presenter
 * answers with cancelSuccess or shutSuccess. Both of those post an AnyEvent on the default
 * EventBus and close the screen. The paging callbacks are empty because this screen shows a single
 * order.
 */
package com.ralrerio.shop.ui.customer;

import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.AddressDialog;
import com.ralrerio.shop.entity.AnyEvent;
import com.ralrerio.shop.entity.BackStatus;
import com.ralrerio.shop.entity.CustomerOrder;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.kit.MartKit;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_customer_details)
public class CustomerDetails extends BaseActivity implements CustomerContract.View {
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.typeName)
    private TextView typeName;
    @ViewInject(R.id.backMoney)
    private TextView backMoney;
    @ViewInject(R.id.backType)
    private TextView backType;
    @ViewInject(R.id.reason)
    private TextView reason;
    @ViewInject(R.id.returnCode)
    private TextView returnCode;
    @ViewInject(R.id.backAddress)
    private TextView backAddress;
    @ViewInject(R.id.cancelApply)
    private TextView cancelApply;
    @ViewInject(R.id.confirmOver)
    private TextView confirmOver;
    @ViewInject(R.id.closeOrder)
    private TextView closeOrder;
    @ViewInject(R.id.list)
    private ListView list;
    /**
     * Read from the Intent in refreshData; the click handlers take its return code from here.
     */
    private CustomerOrder mOrder;
    /**
     * Assigned by setPresenter, which the CustomerPresenter constructor calls back during
     * initData.
     */
    private CustomerContract.Presenter mPresenter;

    @Override
    protected void initView() {
        this.getTitlebar().setTitleText(getResources().getString(R.string.customer_details));
        // Fills the @ViewInject fields and binds the @Event click methods; the fields stay null
        // until this runs, so refreshData relies on it having run first.
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        // The constructed presenter is not kept here; its constructor calls setPresenter on this
        // view, which stores it in mPresenter.
        new CustomerPresenter(this);
        refreshData();
    }

    private void refreshData() {
        // The caller must put a serialized CustomerOrder under "order"; every later field access
        // dereferences it.
        mOrder = (CustomerOrder) getIntent().getSerializableExtra("order");
        typeName.setText(mOrder.getTypeName());


        // A refund ("退款") shows the total money with freight included and relabels the code field;
        // any other type shows only the goods sell price, with freight excluded.
        if (mOrder.getTypeName().equals("退款")) {
            backType.setText("退款编号：");
            backMoney.setText("￥" + mOrder.getTotalMoney() + "(包含运费：￥" + mOrder.getTotal_freight() + ")");
        } else {
            backMoney.setText("￥" + mOrder.getTotalSellprice() + "(不包含运费)");
        }
        returnCode.setText(mOrder.getReturnCode());

        // Each goods row shows image, name, specification, unit price and quantity, plus a line
        // total computed by MartKit.calcTotalGoodsMoney from sell price and quantity.
        QuickAdapter<Goods> adapter = new QuickAdapter<Goods>(mContext, R.layout.item_adapter_order_pay_result_goods) {
            @Override
            protected void convert(BaseAdapterHelper helper, Goods item) {
                ImageLoader.displayImage(item.getPicURL(), helper.getView(R.id.goodsPic), R.mipmap.holder_goods_horizontal);
                helper.setText(R.id.goodsName, item.getGoodsName());
                helper.setText(R.id.specificationName, "规格：" + item.getSpecificationName());
                helper.setText(R.id.sellprice, "单价：￥" + item.getSellprice());
                helper.setText(R.id.goodsNum, "数量：x" + item.getGoodsNum());
                helper.setText(R.id.goodsSellPriceTotal, "￥" + MartKit.calcTotalGoodsMoney(item.getSellprice(), item.getGoodsNum()));
            }
        };
        // The list sits inside a ScrollView, so it is kept unfocusable while being filled, and
        // scrollTo(0, 0) then keeps the page at its top.
        list.setFocusable(false);
        list.setAdapter(adapter);
        adapter.replaceAll(mOrder.getGoods());
        scrollView.scrollTo(0, 0);
        // BackStatus.getStatus maps the order's status to the case number used here. Only case 1
        // for a return ("退货"), case 3 and case 6 reveal action buttons. A value with no case
        // leaves the reason text and buttons as laid out.
        switch (BackStatus.getStatus(mOrder.getStatus())) {
            case 0:
                reason.setText("已提交至财务");
                break;
            case 1:
                if (mOrder.getTypeName().equals("退货")) {
                    cancelApply.setVisibility(View.VISIBLE);
                    backAddress.setVisibility(View.VISIBLE);
                }
                reason.setText("等待审核");
                break;
            case 2:
                reason.setText("审核已通过，等待退款");
                break;
            case 3:
                confirmOver.setVisibility(View.VISIBLE);
                reason.setText("退款成功");
                break;
            case 5:
                reason.setText("宝贝收到");
                break;
            case 6:
                closeOrder.setVisibility(View.VISIBLE);
                reason.setText("退款被拒绝");
                break;
            case 7:
                reason.setText("售后订单已关闭");
                break;
            case 8:
                reason.setText("该订单已被取消");
                break;
        }
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void setPresenter(CustomerContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        mLoading.show();
    }

    @Override
    public void hideLoading() {
        mLoading.cancel();
    }

    @Override
    public void error(String error) {
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        Kit.toast(describe);
    }

    /**
     * List paging callbacks have nothing to do on a single-order screen; only the status-update
     * callbacks below act.
     */
    @Override
    public void refreshSuccess(List<CustomerOrder> mDatas) {

    }

    @Override
    public void loadMoreSuccess(List<CustomerOrder> mDatas) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void setLoadingEnable(boolean enable) {

    }

    @Override
    public void empty() {

    }

    /**
     * Posts the change with the return code in extra and the label "取消" in obj, so subscribers can
     * tell a cancel from a close, then finishes this screen.
     */
    @Override
    public void cancelSuccess(String returnCode) {
        AnyEvent anyEvent = new AnyEvent();
        anyEvent.action = "customer_order_status_changed";
        anyEvent.extra = returnCode;
        anyEvent.obj = "取消";
        EventBus.getDefault().post(anyEvent);
        finish();
    }

    /**
     * Same event as cancelSuccess except obj is "关闭", marking the order as closed rather than
     * cancelled.
     */
    @Override
    public void shutSuccess(String returnCode) {
        AnyEvent anyEvent = new AnyEvent();
        anyEvent.action = "customer_order_status_changed";
        anyEvent.extra = returnCode;
        anyEvent.obj = "关闭";
        EventBus.getDefault().post(anyEvent);
        finish();
    }

    /**
     * This button is made visible only for return orders in status case 1.
     */
    @Event(R.id.backAddress)
    private void backAddressClick(View view) {
        AddressDialog.show(mContext);
    }

    @Event(R.id.cancelApply)
    private void cancelApplyClick(View view) {
        // Status 8 matches the switch case shown as "已被取消" (cancelled), and the presenter routes
        // it to cancelSuccess.
        mPresenter.updateReturnApp(mOrder.getReturnCode(), 8);
    }

    @Event({R.id.closeOrder, R.id.confirmOver})
    private void closeOrderApplyClick(View view) {
        // Both buttons send 7, the switch case shown as closed, which the presenter routes to
        // shutSuccess.
        mPresenter.updateReturnApp(mOrder.getReturnCode(), 7);
    }
}
