/*
 * Shows the orders for status "4" with pull-to-refresh and load-more, reloads on tab visibility or
 * an order_list_refresh event, and updates per-goods review counts when a goods_comment event
 * arrives. Setup runs initView, initData and initListener in that order, each using what the one
 * before created, with prepare marking the end. EventBus tells the two onEventMainThread overloads
 * apart by their parameter type, String or AnyEvent. A successful buy-again posts jump_to_carts
 * and closes the host activity.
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
import com.ralrerio.shop.entity.AnyEvent;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.ui.order.OrderAdapter;
import com.ralrerio.shop.ui.order.OrderContract;
import com.ralrerio.shop.ui.order.OrderPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderOverFragment extends BaseFragment
        implements OrderContract.View, OnRefreshListener, OnLoadMoreListener {

    private OrderAdapter mAdapter;
    private OrderContract.Presenter mPresenter;

    private SwipeToLoadLayout mSwipe;
    private RecyclerView mRecyclerView;

    // 页面加载完毕标志
    private boolean prepare;

    public static Fragment newInstance() {
        return new OrderOverFragment();
    }


    @Override
    public void setPresenter(OrderContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override public void showLoading() {

    }

    @Override public void hideLoading() {

    }

    /**
     * Shows presenter errors to the user as a toast.
     */
    @Override public void error(String error) {
        Kit.toast(error);
    }

    @Override public void describe(String describe) {

    }

    @Override public void empty() {
        mAdapter.setNewData(new ArrayList<Order>(0));
        mAdapter.setEmptyView(R.layout.view_data_empty);
    }

    @Override public void queryOrderSuccess(List<Order> orders) {
        mAdapter.setNewData(orders);
    }

    @Override public void loadMoreSuccess(List<Order> orders) {
        mAdapter.addData(orders);
    }

    @Override public void setRefreshing(boolean refreshing) {
        mSwipe.setRefreshing(refreshing);
    }

    @Override public void setLoading(boolean loading) {
        mSwipe.setLoadingMore(loading);
    }

    @Override public void setLoadMoreEnabled(boolean enable) {
        mSwipe.setLoadMoreEnabled(enable);
    }

    @Override public void confirmOrderSuccess(String orderNO) {

    }

    @Override public void buyAgainSuccess() {
        // The cart event goes out before the host activity finishes.
        EventBus.getDefault().post("jump_to_carts");
        mActivity.finish();
    }

    @Override public void orderInfoCreated(String orderInfo, Order order) {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.base_view_refresh_with_load;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        EventBus.getDefault().register(this);

        mSwipe = findView(R.id.swipeToLoadLayout);
        mRecyclerView = findView(R.id.swipe_target);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(manager);

        new OrderPresenter(this);
    }

    @Override
    protected void initData() {
        // The adapter is given mPresenter, which must already have been set through setPresenter
        // by the presenter built in initView.
        mAdapter = new OrderAdapter(mActivity, new ArrayList<Order>(0), mPresenter);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DecorationLine(mActivity, LinearLayoutManager.VERTICAL,
                1, ContextCompat.getColor(mActivity, R.color.color_dfdfdf)));
    }

    @Override
    protected void initListener() {
        mSwipe.setOnRefreshListener(this);
        mSwipe.setOnLoadMoreListener(this);
        mAdapter.bindToRecyclerView(mRecyclerView);

        // Deferred until the layout is attached; setting refreshing makes the layout call
        // onRefresh for the first load.
        mSwipe.post(new Runnable() {

            @Override public void run() {
                mSwipe.setRefreshing(true);
            }
        });

        // Set only after mSwipe and mAdapter exist, so refreshData is safe to act on once this is
        // true.
        prepare = true;
    }

    @Override
    public void onLoadMore() {
        // Uses the same status string as onRefresh, so load-more pages stay within the same list.
        mPresenter.loadMore("4");
    }

    @Override public void onRefresh() {
        mPresenter.queryOrders("4");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String action) {
        // Other String events, such as jump_to_carts or close_settle, reach this overload too and
        // are ignored.
        if(action.equals("order_list_refresh")) {
            mSwipe.post(new Runnable() {

                @Override public void run() {
                    mSwipe.setRefreshing(true);
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Follows the value super just stored, so only a tab becoming visible triggers a reload.
        if(getUserVisibleHint()) {
            refreshData();
        }
    }

    private void refreshData() {
        // Skipped when the call comes before initListener, since the views may not exist yet.
        if(prepare) {
            mSwipe.post(new Runnable() {

                @Override public void run() {
                    mSwipe.setRefreshing(true);
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(AnyEvent anyEvent) {
        if(anyEvent.action.equals("goods_comment")) {
            Goods eventGoods = (Goods) anyEvent.obj;
            List<Order> orders = mAdapter.getData();
            for(Order order : orders) {
                for(Goods goods : order.getGoodJsonArray()) {
                    if(goods.getGoodsCode().equals(eventGoods.getGoodsCode())) {
                        goods.setIfappraise(goods.getIfappraise() + 1);
                        break;
                    }
                }
            }
            // Redraws with the local counts, then setRefreshing starts a server reload whose
            // result replaces the rows.
            mAdapter.notifyDataSetChanged();
            mSwipe.setRefreshing(true);
        }
    }
}
