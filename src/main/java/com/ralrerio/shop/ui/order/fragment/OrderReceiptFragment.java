/*
 * Lists orders of status "3" with pull-to-refresh and load-more. It follows the same presenter
 * calls and setup order as the payment list, but offers no payment. setRefreshing(true) on mSwipe
 * fires onRefresh, which asks the presenter for the first page; results arrive through
 * queryOrderSuccess, loadMoreSuccess or empty. Three things start a new refresh: a confirmed
 * order, an "order_list_refresh" event, or becoming visible after setup. Unlike the payment list,
 * showLoading and hideLoading drive mLoading, which is inherited from BaseFragment.
 */
package com.ralrerio.shop.ui.order.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.library.base.BaseFragment;
import com.android.library.kit.Kit;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.ui.order.OrderAdapter;
import com.ralrerio.shop.ui.order.OrderContract;
import com.ralrerio.shop.ui.order.OrderPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderReceiptFragment extends BaseFragment implements OrderContract.View,
        OnRefreshListener, OnLoadMoreListener {

    /**
     * Set at the end of initListener; it holds back refreshData until mSwipe exists.
     */
    private boolean prepare;

    private SwipeToLoadLayout mSwipe;
    private RecyclerView mRecyclerView;
    private OrderAdapter mAdapter;

    private OrderContract.Presenter mPresenter;

    public static Fragment newInstance() {
        return new OrderReceiptFragment();
    }

    @Override
    public void setPresenter(OrderContract.Presenter presenter) {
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

    }

    /**
     * Resets the rows to an empty list before the empty layout, so an earlier page is not left on
     * screen.
     */
    @Override
    public void empty() {
        mAdapter.setNewData(new ArrayList<Order>(0));
        mAdapter.setEmptyView(R.layout.view_data_empty);
    }

    @Override
    public void queryOrderSuccess(List<Order> orders) {
        mAdapter.setNewData(orders);
    }

    @Override
    public void loadMoreSuccess(List<Order> orders) {
        mAdapter.addData(orders);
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
    public void setLoadMoreEnabled(boolean enable) {
        mSwipe.setLoadMoreEnabled(enable);
    }

    /**
     * After a confirmed order the list reloads from the first page, because setRefreshing(true)
     * fires onRefresh. Unlike the event handler, this call is not posted to mSwipe, so it runs on
     * the caller's thread.
     */
    @Override
    public void confirmOrderSuccess(String orderNO) {
        mSwipe.setRefreshing(true);
    }

    @Override
    public void buyAgainSuccess() {

    }

    /**
     * Left empty, so order info created while this list is in use starts no payment.
     */
    @Override
    public void orderInfoCreated(String orderInfo, Order order) {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.base_view_refresh_with_load;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Registered here and unregistered in onDestroy, so refresh events reach onEventMainThread
        // for the fragment's whole life.
        EventBus.getDefault().register(this);

        mSwipe = findView(R.id.swipeToLoadLayout);
        mRecyclerView = findView(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        // The presenter gets this view; mPresenter must be set through setPresenter before
        // initData hands it to the adapter.
        new OrderPresenter(this);
    }

    @Override
    protected void initData() {

        mAdapter = new OrderAdapter(mActivity, new ArrayList<Order>(0), mPresenter);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.addItemDecoration(new DecorationLine(mActivity, LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(mActivity, R.color.color_dfdfdf)));
    }

    @Override
    protected void initListener() {
        mSwipe.setOnRefreshListener(this);
        mSwipe.setOnLoadMoreListener(this);

        mAdapter.bindToRecyclerView(mRecyclerView);

        // First load: the post lets the current setup pass finish before the refresh, which then
        // calls onRefresh.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });

        prepare = true;
    }

    @Override
    public void onLoadMore() {
        // "3" selects this list's orders and matches onRefresh, so later pages continue the same
        // list.
        mPresenter.loadMore("3");
    }

    @Override
    public void onRefresh() {
        mPresenter.queryOrders("3");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Reacts to "order_list_refresh", which OrderPaymentFragment posts after a payment result.
     * Because the subscriber runs on the posting thread, the refresh is posted to mSwipe to reach
     * the UI thread.
     */
    @Subscribe
    public void onEventMainThread(String action) {
        if(action.equals("order_list_refresh")) {
            mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    mSwipe.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible reloads, and refreshData acts only once prepare is set.
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // Without this check a visibility change before initListener would reach a null mSwipe.
        if (prepare) {
            mSwipe.post(new Runnable() {
                @Override
                public void run() {
                    mSwipe.setRefreshing(true);
                }
            });
        }
    }

}
