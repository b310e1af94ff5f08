/*
 * Lists past system notices, each with its formatted time and remark. MessagePresenter does the
 * fetching: initListener creates it, its constructor hands itself back through setPresenter, and a
 * programmatic pull-down then calls historySystemNotice. Results come back through
 * refreshHistorySystemNoticeSuccess, while setRefreshing stops the spinner and describe or error
 * show toasts.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Shows the system notice history. Only the system-notice callbacks of MessageContract.View and
 * emptyCost, which the presenter calls for an empty notice list, do anything here.
 */
@ContentView(R.layout.base_view_refresh_with_load)
public class MessageAnno extends BaseActivity implements OnRefreshListener,MessageContract.View {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout mSwipe;
    @ViewInject(R.id.swipe_target)
    private RecyclerView mList;
    /**
     * Set by MessagePresenter's constructor through setPresenter; null until initListener runs, so
     * onRefresh must not fire before that.
     */
    private MessageContract.Presenter mPresenter;

    private AnnoAdapter mAdapter;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.anno_system));
        // Fills mSwipe and mList, which initData and initListener use.
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mList.setLayoutManager(linearLayoutManager);
        mAdapter = new AnnoAdapter(new ArrayList<SystemAnnoDTO>(0));
        mList.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        // The new presenter is not stored here directly; it stays reachable through mPresenter,
        // which its constructor sets.
        new MessagePresenter(this);
        mSwipe.setOnRefreshListener(this);
        mSwipe.setLoadMoreEnabled(false);
        // Binding is what lets emptyCost inflate its empty layout by id into this list.
        mAdapter.bindToRecyclerView(mList);
        // Posting waits until the layout is attached before showing the spinner. Turning
        // refreshing on runs onRefresh, which makes the first request, since nothing else here
        // asks for data.
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        // Each pull reloads the whole history; the list is replaced, not appended to.
        mPresenter.historySystemNotice();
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
    public void refreshCostSuccess(List<PayDTO> mPayDatas) {

    }

    @Override
    public void loadCostSuccess(List<PayDTO> mPayDatas) {

    }

    @Override
    public void emptyCost() {
        // The empty view shows only while the adapter has no items, so after an empty list arrives
        // it takes the place of the blank list.
        mAdapter.setEmptyView(R.layout.view_data_empty);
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
        mAdapter.setNewData(mDatas);
    }

    @Override
    public void loadHistorySystemNoticeSuccess(List<SystemAnnoDTO> mDatas) {

    }

    @Override
    public void emptyRoute() {

    }

    private class AnnoAdapter extends BaseQuickAdapter<SystemAnnoDTO,BaseViewHolder>{
        public AnnoAdapter(@Nullable List<SystemAnnoDTO> data) {
            super(R.layout.item_adapter_message_anno, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, SystemAnnoDTO item) {
            // createDate is epoch milliseconds, turned into text by formatTime.
            helper.setText(R.id.createDate, formatTime(item.getCreateDate()));
            helper.setText(R.id.remark, item.getRemark());
        }
    }

    /**
     * Formats in the device's default time zone, so 0 becomes "1970-01-01 00:00:00" only under
     * UTC. A new formatter is built on each call, so none is shared between threads.
     */
    private String formatTime(long time){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(time);
    }
}
