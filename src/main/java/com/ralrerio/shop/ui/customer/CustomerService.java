/*
 * Shows a paged list of after-sales return and refund orders and keeps each row's status text and
 * buttons in step with that status. Swipe gestures go to the presenter through onRefresh and
 * onLoadMore, and the presenter answers through the CustomerContract.View callbacks, which replace
 * or append rows, toggle the swipe indicators, or patch one row's status by return code. Status
 * changes made on other screens come in as an EventBus event and patch the same rows. The inner
 * adapter binds each order, choosing a single-goods or multi-goods layout and deciding from the
 * status which actions are shown and what status code each action sends back to the presenter.
 */
package com.ralrerio.shop.ui.customer;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.AddressDialog;
import com.ralrerio.shop.entity.AnyEvent;
import com.ralrerio.shop.entity.BackStatus;
import com.ralrerio.shop.entity.CustomerOrder;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.ui.detailedlist.OrderGoodsDetailedList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.base_view_refresh_with_load)
public class CustomerService extends BaseActivity
                          implements CustomerContract.View,
                             OnRefreshListener,
                             OnLoadMoreListener {
    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout mSwipe;
    @ViewInject(R.id.swipe_target)
    private RecyclerView mList;

    private CustomerAdapter mAdapter;
    private CustomerContract.Presenter mPresenter;

    @Override
    protected void initView() {
        // Injection has to run before anything touches mSwipe or mList, since both fields stay
        // null until x.view() fills them from the annotated ids.
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.customer_service_record));
    }

    @Override
    protected void initData() {
        // The matching unregister is in onDestroy; registering here rather than at construction
        // means events only reach the activity after its views and adapter exist.
        EventBus.getDefault().register(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mList.setLayoutManager(linearLayoutManager);
        mList.addItemDecoration(new DecorationLine(mContext, LinearLayoutManager.VERTICAL, 10, ContextCompat.getColor(mContext, R.color.color_dfdfdf)));
        // The adapter starts with an empty list so the RecyclerView has something to render before
        // the first page arrives; rows come only from refreshSuccess and loadMoreSuccess.
        mAdapter = new CustomerAdapter(new ArrayList<CustomerOrder>(0));
        mList.setAdapter(mAdapter);

    }

    @Override
    protected void initListener() {
        // The presenter object is not kept here; mPresenter is only ever assigned through
        // setPresenter, so onRefresh and onLoadMore depend on that call having happened before the
        // first swipe callback.
        new CustomerPresenter(this);
        mSwipe.setOnRefreshListener(this);
        mSwipe.setOnLoadMoreListener(this);
        // Binding the adapter to the RecyclerView is what lets setEmptyView in empty() attach its
        // layout to this list.
        mAdapter.bindToRecyclerView(mList);
        // Posting defers the refreshing state until the layout has been attached and measured, so
        // the list opens already in its refreshing state without a separate first-load call in
        // this class.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });
    }

    @Override
    public void setPresenter(CustomerContract.Presenter presenter) {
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
    public void refreshSuccess(List<CustomerOrder> mDatas) {
        // This replaces all rows, while loadMoreSuccess appends after the existing ones.
        mAdapter.setNewData(mDatas);
    }

    @Override
    public void loadMoreSuccess(List<CustomerOrder> mDatas) {
        // Appends after the current rows, so a page that repeats rows already shown will show them
        // twice.
        mAdapter.addData(mDatas);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipe.setRefreshing(refreshing);
    }

    @Override
    public void setLoading(boolean loading) {
        mSwipe.setLoadingMore(loading);
    }

    @Override
    public void setLoadingEnable(boolean enable) {
        // Lets the presenter turn off the load-more gesture, for example once it has no further
        // pages to offer.
        mSwipe.setLoadMoreEnabled(enable);
    }

    @Override
    public void empty() {
        // The adapter shows this layout only while its data is empty, so a later non-empty
        // refreshSuccess hides it again.
        mAdapter.setEmptyView(R.layout.view_data_empty);
    }

    @Override
    public void cancelSuccess(String returnCode) {
        // Only the first row whose return code matches is changed; if none matches, no row changes
        // but the list is still redrawn. Each row must have a non-null return code, or the equals
        // call throws.
        for (CustomerOrder customerOrder : mAdapter.getData()) {
            if (customerOrder.getReturnCode().equals(returnCode)) {
                customerOrder.setStatus("取消");
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void shutSuccess(String returnCode) {
        // Same lookup as cancelSuccess, but the row's status becomes "关闭" instead of "取消".
        for (CustomerOrder customerOrder : mAdapter.getData()) {
            if (customerOrder.getReturnCode().equals(returnCode)) {
                customerOrder.setStatus("关闭");
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRefresh() {
        mPresenter.onRefresh();
    }

    @Override
    public void onLoadMore() {
        mPresenter.onLoadMore();
    }

    @Subscribe
    public void onEventMainThread(AnyEvent anyEvent) {
        if (anyEvent.action.equals("customer_order_status_changed")) {
            String returnCode = (String) anyEvent.extra;
            String status = (String) anyEvent.obj;
            for (CustomerOrder customerOrder : mAdapter.getData()) {
                if (customerOrder.getReturnCode().equals(returnCode)) {
                    customerOrder.setStatus(status);
                    break;
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds one CustomerOrder per row; since view holders are reused, every visibility and text
     * set in convert has to be set again on every bind.
     */
    private class CustomerAdapter extends BaseQuickAdapter<CustomerOrder, BaseViewHolder> {

        public CustomerAdapter(@Nullable List<CustomerOrder> data) {
            super(R.layout.item_adapter_customer_order, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final CustomerOrder item) {
            // The row's label depends on whether the type name is exactly "退货"; any other type
            // name, including one that differs only in spacing, gets the "退款编号：" label.
            if (item.getTypeName().equals("退货")) {
                helper.setText(R.id.returnCode, "退货编号：" + item.getReturnCode());
            } else {
                helper.setText(R.id.returnCode, "退款编号：" + item.getReturnCode());
            }
            helper.setText(R.id.typeName, item.getTypeName());
            helper.setText(R.id.status, item.getStatus() + "：");

            List<Goods> goods;
            // A null goods list counts as empty, so the empty branch below hides both goods
            // layouts instead of throwing.
            if (item.getGoods() == null) {
                goods = new ArrayList<>();
            } else {
                goods = item.getGoods();
            }

            // Three layouts are possible: more than one goods shows the thumbnail strip, none
            // hides both layouts, and exactly one shows the detail layout.
            if (goods.size() > 1) { // 多个商品
                helper.setGone(R.id.singleLayout, false);
                helper.setGone(R.id.multiLayout, true);

                LinearLayout goodsLayout = helper.getView(R.id.goodsList);
                // Old thumbnails are cleared first because a reused holder may still show images
                // from an earlier row.
                goodsLayout.removeAllViews();
                final List<Goods> list = goods;
                int i = 0;
                // At most three thumbnails are added, each 80dp square with a 10dp left margin.
                // With five goods the loop adds three images, breaks on the fourth, and goodsNum
                // reads "共5种" because it uses the full list size, not the thumbnail count.
                for (Goods _goods : goods) {
                    if (i < 3) {
                        ImageView imageView = new ImageView(mContext);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ImageLoader.displayImage(_goods.getPicURL(), imageView, R.mipmap.holder_goods_horizontal);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.width = Kit.dip2px(mContext, 80);
                        lp.height = Kit.dip2px(mContext, 80);
                        lp.leftMargin = Kit.dip2px(mContext, 10);
                        imageView.setLayoutParams(lp);
                        goodsLayout.addView(imageView);
                        i++;
                        helper.setText(R.id.goodsNum, "共" + goods.size() + "种");
                    } else {
                        break;
                    }
                }

                helper.setOnClickListener(R.id.multiLayout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, OrderGoodsDetailedList.class);
                        // The captured list travels as a Serializable extra, so the list object
                        // the order returns must actually be serializable, or putExtra fails.
                        intent.putExtra("goodsList", (Serializable) list);
                        mContext.startActivity(intent);
                    }
                });
            } else if (goods.isEmpty()) {
                helper.setGone(R.id.singleLayout, false);
                helper.setGone(R.id.multiLayout, false);
            } else { // 单个商品
                helper.setGone(R.id.singleLayout, true);
                helper.setGone(R.id.multiLayout, false);
                // sellprice and num are made visible again on every bind, so earlier changes to
                // their visibility on a reused holder do not carry over.
                helper.setVisible(R.id.sellprice, true);
                helper.setVisible(R.id.num, true);

                Goods singGoods = goods.get(0);
                ImageLoader.displayImage(singGoods.getPicURL(), helper.getView(R.id.goodsPic), R.mipmap.holder_goods_horizontal);
                helper.setText(R.id.sellprice, "单价：￥" + singGoods.getSellprice());
                helper.setText(R.id.goodsName, singGoods.getGoodsName());
                helper.setText(R.id.specificationName, "规格：" + singGoods.getSpecificationName());
                helper.setText(R.id.num, "数量：x" + singGoods.getGoodsNum());
                // The line total is computed from unit price and quantity through MartKit rather
                // than taken from an order field.
                helper.setText(R.id.totalMoney, "￥" + MartKit.calcTotalGoodsMoney(singGoods.getSellprice(), singGoods.getGoodsNum()));
            }

            // 根据不同的状态显示不同的样式
            // status：0：（提交至）财务 1：（等待）审核 2：（审核）通过 3：退款成功（点击退款，地址隐藏）
            // 5：宝贝收到（隐藏）  6：退款被拒绝 7：售后订单已关闭 8：该订单已被取消
            switch (BackStatus.getStatus(item.getStatus())) {
                // Each branch below sets all six of btnView, backMoneyView, backAddress,
                // cancelApply, closeOrder and confirmOver, so no visibility is left over from a
                // reused holder. Status code 4 has no branch and falls into default.
                case 0: // 已提交至财务
                    helper.setGone(R.id.btnView, false);
                    helper.setGone(R.id.backMoneyView, false);
                    helper.setGone(R.id.backAddress, false);
                    helper.setGone(R.id.cancelApply, false);
                    helper.setGone(R.id.closeOrder, false);
                    helper.setGone(R.id.confirmOver, false);
                    helper.setText(R.id.statusNote, "已提交至财务");
                    break;
                case 1: // 等待审核
                    helper.setGone(R.id.backMoneyView, false);
                    helper.setGone(R.id.backAddress, false);
                    // backAddress is hidden just above and shown again here, so only "退货" rows
                    // waiting for review show the return-address and cancel buttons; other types
                    // show no buttons.
                    if (item.getTypeName().equals("退货")) {
                        helper.setGone(R.id.btnView, true);
                        helper.setGone(R.id.cancelApply, true);
                        helper.setGone(R.id.backAddress, true);
                    } else {
                        helper.setGone(R.id.btnView, false);
                        helper.setGone(R.id.cancelApply, false);
                    }
                        helper.setGone(R.id.closeOrder, false);
                    helper.setGone(R.id.confirmOver, false);
                    helper.setText(R.id.statusNote, "等待审核");
                    break;
                case 2: // 审核通过
                    helper.setGone(R.id.backMoneyView, false);
                    helper.setGone(R.id.btnView, false);
                    helper.setGone(R.id.backAddress, false);
                    helper.setGone(R.id.cancelApply, false);
                    helper.setGone(R.id.closeOrder, false);
                    helper.setGone(R.id.confirmOver, false);
                    helper.setText(R.id.statusNote, "审核已通过，等待退款");
                    break;
                case 3: // 退款成功
                    // A completed refund shows the button bar with only confirmOver and the
                    // refunded amount.
                    helper.setGone(R.id.btnView, true);
                    helper.setGone(R.id.backAddress, false);
                    helper.setGone(R.id.cancelApply, false);
                    helper.setGone(R.id.closeOrder, false);
                    helper.setGone(R.id.confirmOver, true);
                    helper.setGone(R.id.backMoneyView, true);
                    helper.setText(R.id.statusNote, "退款成功");
                    // For "退货" rows the amount shown is the order's total sell price; for any
                    // other type it is its total money.
                    if (item.getTypeName().equals("退货")) {
                        helper.setText(R.id.backMoney, "￥" + item.getTotalSellprice());
                    } else {
                        helper.setText(R.id.backMoney, "￥" + item.getTotalMoney());
                    }
                    break;
                case 5: // 宝贝收到
                    helper.setGone(R.id.backMoneyView, false);
                    helper.setGone(R.id.btnView, false);
                    helper.setGone(R.id.backAddress, false);
                    helper.setGone(R.id.cancelApply, false);
                    helper.setGone(R.id.closeOrder, false);
                    helper.setGone(R.id.confirmOver, false);
                    helper.setText(R.id.statusNote, "宝贝收到");
                    break;
                case 6: // 退款被拒绝
                    helper.setGone(R.id.backMoneyView, false);
                    // A rejected refund offers only closeOrder, which sends status 7.
                    helper.setGone(R.id.btnView, true);
                    helper.setGone(R.id.backAddress, false);
                    helper.setGone(R.id.cancelApply, false);
                    helper.setGone(R.id.closeOrder, true);
                    helper.setGone(R.id.confirmOver, false);
                    helper.setText(R.id.statusNote, "退款被拒绝");
                    break;
                case 7: // 售后订单关闭
                    helper.setGone(R.id.backMoneyView, false);
                    helper.setGone(R.id.btnView, false);
                    helper.setGone(R.id.backAddress, false);
                    helper.setGone(R.id.cancelApply, false);
                    helper.setGone(R.id.closeOrder, false);
                    helper.setGone(R.id.confirmOver, false);
                    helper.setText(R.id.statusNote, "售后订单已关闭");
                    break;
                case 8: // 取消
                    helper.setGone(R.id.backMoneyView, false);
                    helper.setGone(R.id.btnView, false);
                    helper.setGone(R.id.backAddress, false);
                    helper.setGone(R.id.cancelApply, false);
                    helper.setGone(R.id.closeOrder, false);
                    helper.setGone(R.id.confirmOver, false);
                    helper.setText(R.id.statusNote, "该订单已被取消");
                    break;
                // Any status not matched above is drawn like status 1, except that backAddress
                // stays hidden even for "退货" rows.
                default:
                    helper.setGone(R.id.backMoneyView, false);
                    helper.setGone(R.id.backAddress, false);
                    if (item.getTypeName().equals("退货")) {
                        helper.setGone(R.id.btnView, true);
                        helper.setGone(R.id.cancelApply, true);
                    } else {
                        helper.setGone(R.id.btnView, false);
                        helper.setGone(R.id.cancelApply, false);
                    }
                    helper.setGone(R.id.closeOrder, false);
                    helper.setGone(R.id.confirmOver, false);
                    helper.setText(R.id.statusNote, "等待审核");
                    break;
            }

            // These listeners are attached on every bind whatever the status, so a button only
            // does anything while the switch above has left it visible.
            helper.setOnClickListener(R.id.backAddress, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressDialog.show(mContext);
                }
            });

            helper.setOnClickListener(R.id.cancelApply, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends 8, the code that the status comment above gives for a cancelled order.
                    mPresenter.updateReturnApp(item.getReturnCode(), 8);
                }
            });

            helper.setOnClickListener(R.id.closeOrder, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both closeOrder and confirmOver send 7, the closed-order code in the status
                    // comment above, so the two buttons ask the presenter for the same change.
                    mPresenter.updateReturnApp(item.getReturnCode(), 7);
                }
            });

            helper.setOnClickListener(R.id.confirmOver, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPresenter.updateReturnApp(item.getReturnCode(), 7);
                }
            });

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, CustomerDetails.class);
                    // The whole order goes as the "order" extra, which compiles only because
                    // CustomerOrder is Serializable or Parcelable; the details screen gets a copy,
                    // not this row's object.
                    intent.putExtra("order", item);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // Unregistering here pairs with the register in initData, so the bus stops delivering
        // status events to this activity and keeps no reference to it.
        EventBus.getDefault().unregister(this);
    }

}
