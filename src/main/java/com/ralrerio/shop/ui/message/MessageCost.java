/*
 * Lists the user's payment history with status, date, amount, description, order number and trade
 * type. It drives MessagePresenter the same way the system-notice screen does: initListener
 * creates the presenter and starts a refresh, onRefresh calls historyConsumption, and the
 * presenter answers through refreshCostSuccess, emptyCost, setRefreshing and the toast callbacks.
 * The route and system-notice callbacks are left empty.
 */
package com.ralrerio.shop.ui.message;

import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.LogisticsDTO;
import com.ralrerio.shop.entity.PayDTO;
import com.ralrerio.shop.entity.SystemAnnoDTO;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.base_view_refresh_with_load)
public class MessageCost extends BaseActivity implements OnRefreshListener,MessageContract.View {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout mSwipe;
    @ViewInject(R.id.swipe_target)
    private RecyclerView mList;
    /**
     * Assigned inside MessagePresenter's constructor through setPresenter, before the posted
     * refresh can reach onRefresh.
     */
    private MessageContract.Presenter mPresenter;
    private CostAdapter mAdapter;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.anno_cost));
        // Fills mSwipe and mList; initData and initListener need them already injected.
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mList.setLayoutManager(linearLayoutManager);
        mAdapter = new CostAdapter(new ArrayList<PayDTO>(0));
        mList.setAdapter(mAdapter);

    }

    @Override
    protected void initListener() {
        // Constructing the presenter is enough to wire it up, because its constructor calls
        // setPresenter on this view.
        new MessagePresenter(this);
        mSwipe.setOnRefreshListener(this);
        // No load-more here: loadCostSuccess does nothing and the presenter's
        // loadHistoryConsumption is empty.
        mSwipe.setLoadMoreEnabled(false);
        // Needed so emptyCost can inflate view_data_empty by layout id into this list.
        mAdapter.bindToRecyclerView(mList);
        // Deferred until the layout is attached; turning the spinner on runs onRefresh, which
        // makes the first request.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        mPresenter.historyConsumption();
    }

    @Override
    public void setPresenter(MessageContract.Presenter presenter) {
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
        Kit.toast(describe);
    }

    @Override
    public void refreshCostSuccess(List<PayDTO> mDatas) {
        // Replaces all rows; for an empty list the presenter follows with emptyCost.
        mAdapter.setNewData(mDatas);
    }

    @Override
    public void loadCostSuccess(List<PayDTO> mPayDatas) {
    }

    @Override
    public void emptyCost() {
        mAdapter.setEmptyView(R.layout.view_data_empty);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipe.setRefreshing(refreshing);
    }

    @Override
    public void setLoading(boolean loading) {
        // Kept for the contract; load-more is turned off in initListener.
        mSwipe.setLoadingMore(loading);
    }

    @Override
    public void setLoadMoreEnable(boolean enable) {
        mSwipe.setLoadMoreEnabled(enable);
    }

    @Override
    public void refreshRouteSuccess(List<LogisticsDTO> mDatas) {

    }

    @Override
    public void loadRouteSuccess(List<LogisticsDTO> mDatas) {

    }

    @Override
    public void refreshHistorySystemNoticeSuccess(List<SystemAnnoDTO> mDatas) {

    }

    @Override
    public void loadHistorySystemNoticeSuccess(List<SystemAnnoDTO> mDatas) {

    }

    @Override
    public void emptyRoute() {

    }

    private class CostAdapter extends BaseQuickAdapter<PayDTO,BaseViewHolder>{
        public CostAdapter(@Nullable List<PayDTO> data) {
            super(R.layout.item_adapter_message_cost, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PayDTO item) {
            helper.setText(R.id.statusDes, item.getStatusDes());
            helper.setText(R.id.createDate, item.getCreateDate());
            // The amount is shown with a one-character escaped prefix in front of the value from
            // getTradeAccount.
            helper.setText(R.id.tradeAccount,"\uffe5"+item.getTradeAccount());
            helper.setText(R.id.deacription, item.getDeacription());
            helper.setText(R.id.tradeOrderNo, item.getTradeOrderNo());
            helper.setText(R.id.tradingType, item.getTradingType());
        }
    }
}
