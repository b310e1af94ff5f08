/*
 * Lists system announcements from the server, each with a formatted date and a remark, and reloads
 * them on pull-to-refresh. No explicit load call exists; initListener posts setRefreshing(true),
 * and SwipeToLoadLayout then calls the onRefresh listener registered just before, which makes the
 * first request. Success with items replaces the rows. An empty list, or any code other than 1001,
 * clears them and shows the empty layout.
 */
package com.ralrerio.shop.ui.mine.message;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.SystemAnnoDTO;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.base_view_refresh_with_load)
public class MessageAnno extends BaseActivity implements OnRefreshListener {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout swipeLayout;

    @ViewInject(R.id.swipe_target)
    private RecyclerView recyclerView;
    private AnnoAdapter adapter;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.anno_system));
        // This fills the @ViewInject fields, which initData and initListener rely on.
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts empty; rows come only from onRefresh.
        adapter = new AnnoAdapter(new ArrayList<SystemAnnoDTO>(0));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // The listener must be set before the posted setRefreshing(true) runs, or the first load
        // would never be requested.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(false);
        // Binding gives the adapter its RecyclerView, which setEmptyView(int) in onRefresh needs
        // in order to inflate the empty layout.
        adapter.bindToRecyclerView(recyclerView);
        // Posting waits until the layout is attached and measured, so the refresh animation and
        // its callback start on a ready view.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        MartRequest.getSystemNotific(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                swipeLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Code 1001 with a non-empty messageBody replaces the rows. An empty or null
                    // list, or any other code, clears them and shows view_data_empty without a
                    // toast.
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<SystemAnnoDTO> mDatas = JSON.parseArray(jsonObject.getString("messageBody"), SystemAnnoDTO.class);
                        if (!Kit.isEmpty(mDatas)) {
                            adapter.setNewData(mDatas);
                        } else {
                            adapter.setNewData(new ArrayList<SystemAnnoDTO>(0));
                            adapter.setEmptyView(R.layout.view_data_empty);
                        }
                    } else {
                        adapter.setNewData(new ArrayList<SystemAnnoDTO>(0));
                        adapter.setEmptyView(R.layout.view_data_empty);
                    }
                } catch (Exception e) {
                    // Malformed JSON is only logged, and the previous rows stay.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                // On network failure the spinner stops and a toast asks the user to check the
                // network. The existing rows are kept.
                swipeLayout.setRefreshing(false);
                Kit.toast("请检查您的网络！");
            }
        });
    }

    /**
     * Formats epoch milliseconds in the device's default time zone. For example, 0 gives
     * "1970-01-01 00:00:00" on a UTC device. format(Object) accepts the boxed long as a Number of
     * milliseconds.
     */
    private String formatDate(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dateFormat.format(time);
    }

    /**
     * Each announcement row shows its createDate through formatDate and its remark as plain text.
     */
    private class AnnoAdapter extends BaseQuickAdapter<SystemAnnoDTO, BaseViewHolder> {

        public AnnoAdapter(List<SystemAnnoDTO> data) {
            super(R.layout.item_adapter_message_anno, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final SystemAnnoDTO item) {
            helper.setText(R.id.createDate,formatDate(item.getCreateDate()));
            helper.setText(R.id.remark,item.getRemark());
        }
    }
}
