/*
 * Lists the user's coupon cards in a RecyclerView inside a pull-to-refresh layout with load-more
 * switched off. Every load starts by turning the refresh indicator on, which reaches onRefresh and
 * from there VIPCardPresenter.findCoupons. The presenter answers with refreshSuccess,
 * emptyCoupons, describe or error, and each of these leaves the indicator off. A "coupons_update"
 * event from BindCard starts the same refresh, and tapping a row opens VIPCardContent for that
 * coupon. showLoading and hideLoading do nothing because the refresh indicator stands in for a
 * loading dialog.
 */
package com.ralrerio.shop.ui.discount;

import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Coupon;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 卡券列表
 */

@ContentView(R.layout.base_view_refresh_with_load)
public class VIPCardList extends BaseActivity implements VIPCardContract.View, OnRefreshListener {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout mSwipeToLoadLayout;
    @ViewInject(R.id.swipe_target)
    private RecyclerView mRecyclerView;
    private CardAdapter mAdapter;

    private VIPCardContract.Presenter mPresenter;

    @Override
    protected void initView() {
        x.view().inject(this);
        EventBus.getDefault().register(this);
        getTitlebar().setTitleText(getResources().getString(R.string.discount_card));
    }

    @Override
    protected void initData() {
        new VIPCardPresenter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list; bindToRecyclerView attaches the adapter and lets emptyCoupons
        // later pass a layout id to setEmptyView.
        mAdapter = new CardAdapter(new ArrayList<Coupon>(0));
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Only pull-down refresh is used; the presenter fetches the whole list in one request.
        mSwipeToLoadLayout.setLoadMoreEnabled(false);
    }

    @Override
    protected void initListener() {
        mSwipeToLoadLayout.setOnRefreshListener(this);
        // Posted so the indicator is switched on after the views are laid out; turning it on is
        // what fires onRefresh for the first load.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(true);
            }
        });
        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes the adapter's current data, which setNewData replaces on
                // each successful load.
                Coupon coupon = mAdapter.getData().get(position);
                Intent intent = new Intent(mContext, VIPCardContent.class);
                intent.putExtra("coupon", coupon);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void setPresenter(VIPCardContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void error(String error) {
        // Stops the indicator so a failed load does not leave it spinning, then shows the message.
        mSwipeToLoadLayout.setRefreshing(false);
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        mSwipeToLoadLayout.setRefreshing(false);
        Kit.toast(describe);
    }

    @Override
    public void emptyCoupons() {
        // The presenter has already stopped the refresh indicator before calling this. The old rows
        // are cleared so the empty view shows.
        mAdapter.setNewData(new ArrayList<Coupon>(0));
        mAdapter.setEmptyView(R.layout.view_data_empty);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        mSwipeToLoadLayout.setRefreshing(isRefreshing);
    }

    @Override
    public void refreshSuccess(List<Coupon> mDatas) {
        mSwipeToLoadLayout.setRefreshing(false);
        mAdapter.setNewData(mDatas);
    }

    @Override
    public void onRefresh() {
        // The only path to a fetch in this screen: both the first load and the event-driven reload
        // arrive here.
        mPresenter.findCoupons();
    }

    @Subscribe
    public void onEventMainThread(String action){
        if (action.equals("coupons_update")){
            // Posted like the first load, so the indicator change happens on the view's message
            // queue; the refresh then reloads the list with the newly bound card.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mSwipeToLoadLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inner Class
     * CardAdapter
     */
    private class CardAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder>{

        public CardAdapter(@Nullable List<Coupon> data) {
            super(R.layout.item_adapter_coupon, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Coupon item) {
            helper.setText(R.id.couponsName, item.getCouponsName());
            // Status 1 rows show a prompt instead of a code and clear the date fields a recycled row
            // may hold.
            if (item.getStatus() == 1){
                helper.setText(R.id.couponsCode, "请先绑定贵宾卡");
                helper.setText(R.id.createDate, "");
                helper.setText(R.id.endDate, "");
            }else{
                helper.setText(R.id.createDate, item.getCreateDate());
                helper.setText(R.id.endDate, item.getEndDate());
                helper.setText(R.id.couponsCode, item.getCouponsCode());
            }
            // Status 0 shows the bound icon and every other status the unbound one. A status that
            // is neither 0 nor 1 therefore shows its code and dates with the unbound icon.
            helper.setImageResource(R.id.status, item.getStatus() == 0 ? R.mipmap.coupon_binded : R.mipmap.coupon_unbind);
        }

    }

}
