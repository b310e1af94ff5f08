/*
 * Lists every order in a pull-to-refresh, load-more list and carries an Alipay payment from a
 * created order string through to a result screen. initView finds the views, registers with
 * EventBus and builds the presenter. initData builds the adapter with that presenter, and
 * initListener wires the swipe callbacks, posts the first refresh and creates the Handler, so the
 * three must run in that order. Refresh and load-more both reach the presenter with a null status,
 * and its callbacks replace or extend the adapter's rows. A confirmed payment runs on a worker
 * thread and hands its result map back through mHandler; showPayStatus then opens the result page
 * and reloads the list.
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
import com.ralrerio.shop.entity.AnyEvent;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.ui.order.OrderAdapter;
import com.ralrerio.shop.ui.order.OrderContract;
import com.ralrerio.shop.ui.order.OrderPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class OrderAllFragment extends BaseFragment
        implements OrderContract.View, OnRefreshListener, OnLoadMoreListener {

    private OrderAdapter mAdapter;
    private OrderContract.Presenter mPresenter;

    private SwipeToLoadLayout mSwipe;
    private RecyclerView mRecyclerView;

    // 支付宝支付标记
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created in initListener and bound to the Looper of the thread running it; the payment thread
     * sends to it, so a payment must not start before initListener has run.
     */
    private Handler mHandler;

    // 当前支付的订单
    private Order mOrder;

    public static Fragment newInstance() {
        return new OrderAllFragment();
    }

    @Override
    public void setPresenter(OrderContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override public void showLoading() {

    }

    @Override public void hideLoading() {

    }

    @Override public void error(String error) {

    }

    @Override public void describe(String describe) {

    }

    /**
     * Clears the rows before setting the empty layout, so results from an earlier query do not
     * remain above it.
     */
    @Override public void empty() {
        mAdapter.setNewData(new ArrayList<Order>(0));
        mAdapter.setEmptyView(R.layout.view_data_empty);
    }

    @Override public void queryOrderSuccess(List<Order> orders) {
        mAdapter.setNewData(orders);
    }

    /**
     * Appends to the rows already shown, while queryOrderSuccess replaces them.
     */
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

    /**
     * The cart event is posted before the host activity finishes, so subscribers receive it while
     * this screen closes.
     */
    @Override public void buyAgainSuccess() {
        EventBus.getDefault().post("jump_to_carts");
        mActivity.finish();
    }

    /**
     * Keeps order for showPayStatus to pass on; payment starts only if the user confirms, and a
     * second call before a result arrives replaces mOrder.
     */
    @Override public void orderInfoCreated(final String orderInfo, Order order) {
        mOrder = order;
        Kit.showDialog(mActivity, "是否立即支付？", new MaterialDialog.SingleButtonCallback() {

            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();

                // 开启一个线程, 调用支付接口
                Runnable payRunnable = new Runnable() {
                    @Override public void run() {
                        PayTask alipay = new PayTask(mActivity);
                        // payV2 blocks until the payment UI returns, then yields the map that the
                        // Handler wraps in the alipay PayResult.
                        Map<String, String> result = alipay.payV2(orderInfo, true);

                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        // Posted from this worker thread, so subscribers that use the default
                        // thread mode run on it.
                        EventBus.getDefault().post("close_settle");
                        // Moves the result back to mHandler's thread, where views may be touched.
                        mHandler.sendMessage(msg);
                    }
                };
                // 必须异步调用
                Thread payThread = new Thread(payRunnable);
                payThread.start();
            }
        }, new MaterialDialog.SingleButtonCallback() {

            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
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
        // Paired with unregister in onDestroy, so the comment event below reaches this tab.
        EventBus.getDefault().register(this);

        mSwipe = findView(R.id.swipeToLoadLayout);
        mRecyclerView = findView(R.id.swipe_target);

        RecyclerView.LayoutManager manager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(manager);

        new OrderPresenter(this);
    }

    @Override
    protected void initData() {
        // Reads mPresenter, so it relies on the presenter built in initView having already been
        // handed in through setPresenter.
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

        // Posted so it runs after the layout is attached; setting refreshing is how loads start
        // here, because the layout then calls onRefresh, which asks the presenter.
        mSwipe.post(new Runnable() {

            @Override public void run() {
                mSwipe.setRefreshing(true);
            }
        });

        mHandler = new Handler() {

            @Override public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only SDK_PAY_FLAG is handled; any other what value goes to the empty default.
                switch (msg.what) {
                    case SDK_PAY_FLAG: {
                        @SuppressWarnings("unchecked")
                        PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                        /**
                         对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                         */
                        payResult.getResult();// 同步返回需要验证的信息
                        String resultStatus = payResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            showPayStatus(true);
                        } else {
                            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                            showPayStatus(false);
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        };
    }

    private void showPayStatus(boolean status) {
        // Fully qualified because the imported alipay PayResult shares the simple name; this one
        // is the result screen that receives the order and the boolean status.
        Intent intent = new Intent(mActivity, com.ralrerio.shop.ui.order.PayResult.class);
        intent.putExtra("order", mOrder);
        intent.putExtra("status", status);
        mActivity.startActivity(intent);
        // Re-queries all orders with the same null status as onRefresh, whatever the payment
        // status was.
        mPresenter.queryOrders(null);
    }

    @Override
    public void onLoadMore() {
        // Passes the same null status as onRefresh, so each page extends the list that the refresh
        // loaded.
        mPresenter.loadMore(null);
    }

    @Override public void onRefresh() {
        mPresenter.queryOrders(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(AnyEvent anyEvent) {
        if(anyEvent.action.equals("goods_comment")) {
            Goods eventGoods = (Goods) anyEvent.obj;
            List<Order> orders = mAdapter.getData();
            // Each order counts only its first goods with a matching code, because break leaves
            // just the inner loop: two orders holding code A each go up by one, but one order
            // listing A twice goes up once.
            for(Order order : orders) {
                for(Goods goods : order.getGoodJsonArray()) {
                    if(goods.getGoodsCode().equals(eventGoods.getGoodsCode())) {
                        goods.setIfappraise(goods.getIfappraise() + 1);
                        break;
                    }
                }
            }
            mAdapter.notifyDataSetChanged();
            // After the local counts are drawn, this also starts a full reload through onRefresh.
            mSwipe.setRefreshing(true);
        }
    }
}
