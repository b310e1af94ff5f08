/*
 * Lists orders of status "1" in a pull-to-refresh, load-more list and pays a chosen order through
 * the Alipay SDK. setRefreshing(true) on mSwipe fires onRefresh, the presenter loads the first
 * page, and the results come back through queryOrderSuccess, loadMoreSuccess or empty. Payment
 * starts when the presenter calls orderInfoCreated. Once the user confirms, payV2 runs on a worker
 * thread and its result returns through mHandler. showPayStatus then opens the result screen and
 * posts "order_list_refresh", which this fragment's own subscriber turns into a new refresh.
 * initView, initData and initListener must run in that order, since each uses what the one before
 * set up.
 */
package com.ralrerio.shop.ui.order.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.android.library.base.BaseFragment;
import com.android.library.kit.Kit;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ralrerio.shop.R;
import com.ralrerio.shop.alipay.PayResult;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.ui.order.OrderAdapter;
import com.ralrerio.shop.ui.order.OrderContract;
import com.ralrerio.shop.ui.order.OrderPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderPaymentFragment extends BaseFragment implements OrderContract.View,
        OnRefreshListener, OnLoadMoreListener {

    // 支付宝支付状态标示
    private static final int SDK_PAY_FLAG = 1;

    /**
     * False until initListener has wired mSwipe, so refreshData ignores visibility changes that
     * arrive before the views exist.
     */
    private boolean prepare;

    private SwipeToLoadLayout mSwipe;
    private RecyclerView mRecyclerView;
    private OrderAdapter mAdapter;
    /**
     * Order from the latest orderInfoCreated call, which showPayStatus sends to the result screen.
     * A second call before the first payment returns replaces it.
     */
    private Order mOrder;

    /**
     * Built in initListener with the no-argument constructor, so it delivers messages on the UI
     * thread that ran initListener; the pay thread needs it set before payV2 returns.
     */
    private Handler mHandler;

    private OrderContract.Presenter mPresenter;

    public static Fragment newInstance() {
        return new OrderPaymentFragment();
    }

    @Override
    public void setPresenter(OrderContract.Presenter presenter) {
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
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {

    }

    /**
     * Clears the rows before showing the empty layout, so orders from an earlier load don't stay
     * visible.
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

    /**
     * Appends the next page to the rows already shown, where queryOrderSuccess replaces them.
     */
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

    @Override
    public void confirmOrderSuccess(String orderNO) {

    }

    @Override
    public void buyAgainSuccess() {

    }

    /**
     * Keeps order for showPayStatus, then asks the user to confirm; only the first button starts
     * payment, the second just closes the dialog.
     */
    @Override
    public void orderInfoCreated(String orderInfo, Order order) {
        mOrder = order;
        Kit.showDialog(mActivity, "是否立即支付？", new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // payV2 blocks until the Alipay flow ends, which is why it runs on its own
                        // thread and not in the click callback.
                        PayTask alipay = new PayTask(mActivity);
                        Map<String, String> result = alipay.payV2(orderInfo, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // Posted whatever the payment outcome, before the result reaches the UI
                        // thread.
                        EventBus.getDefault().post("close_settle");
                        // The result goes back through mHandler so showPayStatus runs on the UI
                        // thread.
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
            }
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.base_view_refresh_with_load;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);

        // Registered here and unregistered in onDestroy, so onEventMainThread receives events for
        // the fragment's whole life.
        EventBus.getDefault().register(this);

        mSwipe = findView(R.id.swipeToLoadLayout);
        mRecyclerView = findView(R.id.swipe_target);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(layoutManager);

        // The presenter gets this view, and mPresenter is only assigned in setPresenter; initData
        // passes mPresenter to the adapter, so it has to be set by then.
        new OrderPresenter(this);
    }

    @Override
    protected void initData() {

        // The adapter holds the presenter so actions on a row can call it.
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

        // First load of the list: posting to the view's queue starts the refresh after the current
        // setup pass, and the refresh calls onRefresh.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });

        prepare = true;

        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                        // Only resultStatus decides the outcome. "9000" gives showPayStatus(true),
                        // while any other code, such as "6001", gives false. A null status also
                        // gives false, because TextUtils.equals accepts null.
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showPayStatus(true);
                        } else {
                            showPayStatus(false);
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Opens the payment result screen with the order kept by the last orderInfoCreated and the
     * success flag. It then posts "order_list_refresh", to which this fragment and
     * OrderReceiptFragment subscribe.
     */
    private void showPayStatus(boolean status) {
        Intent intent = new Intent(mActivity, com.ralrerio.shop.ui.order.PayResult.class);
        intent.putExtra("order", mOrder);
        intent.putExtra("status", status);
        mActivity.startActivity(intent);
        EventBus.getDefault().post("order_list_refresh");
    }

    @Override
    public void onLoadMore() {
        // Uses the same "1" as onRefresh, so later pages continue the same list.
        mPresenter.loadMore("1");
    }

    @Override
    public void onRefresh() {
        mPresenter.queryOrders("1");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String action) {
        if (action.equals("order_list_refresh")) {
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
        // Only a change to visible reloads the list.
        if (getUserVisibleHint()) {
            refreshData();
        }
    }

    /**
     * 刷新数据
     */
    private void refreshData() {
        // setUserVisibleHint can be called before initListener; without this check mSwipe would
        // still be null.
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
