/*
 * Shows the logged-in user's message categories and routes a tap on a row to its detail screen
 * (MessageRoute, MessageCost or MessageAnno, picked by the item's flag). Each row shows an icon,
 * name, latest info, date and an unread badge. loadMessages fetches the list for both the first
 * load and each pull-to-refresh, and it replaces the adapter's rows on success. A user who is not
 * logged in is sent to Login and this screen closes. Tapping a row clears that row's badge and
 * text locally.
 */
package com.ralrerio.shop.ui.mine.message;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.MessageDTO;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.account.Login;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.base_view_refresh_with_load)
public class Message extends BaseActivity implements OnRefreshListener {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout swipeLayout;

    @ViewInject(R.id.swipe_target)
    private RecyclerView recyclerView;
    private MessageAdapter adapter;

    @Override
    protected void initView() {
        // Clears all of the app's shown push notifications whenever this screen opens, before the
        // login check runs.
        JPushInterface.clearAllNotifications(this);
        // Not logged in: Login is started and this screen finishes. The title is not set and the
        // fields are not injected.
        if (!UserData.isLogin()) {
            Intent intent = new Intent(mContext, Login.class);
            startActivity(intent);
            finish();
        } else {
            getTitlebar().setTitleText(getResources().getString(R.string.anno));
            // This fills the @ViewInject fields. initData and initListener use swipeLayout and
            // recyclerView, so it must run first.
            x.view().inject(this);
        }
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list; rows appear only when loadMessages replaces the data.
        adapter = new MessageAdapter(new ArrayList<MessageDTO>(0));
        // Links the adapter to this RecyclerView through BaseQuickAdapter, so the rows render in
        // this list.
        adapter.bindToRecyclerView(recyclerView);
        // Adds a separator between rows, drawn in the color_dfdfdf resource.
        recyclerView.addItemDecoration(
                new DecorationLine(
                        mContext,
                        LinearLayoutManager.VERTICAL,
                        1,
                        ContextCompat.getColor(mContext, R.color.color_dfdfdf)));
        // The full loading view covers only the first load; refreshes use the swipe spinner
        // instead. Both callbacks hide either one.
        showLoadingView();
        loadMessages();
    }

    /**
     * Fetches the category list. Rows change only on code 1001; any other outcome leaves the
     * current rows.
     */
    private void loadMessages() {
        MartRequest.messagList(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                // Both indicators are cleared before parsing, so they stop even if parsing throws.
                hideLoadingView();
                swipeLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Code 1001 means success: the messageBody array becomes MessageDTO rows and
                    // replaces the whole list. Any other code shows the server's describe text as
                    // a toast and keeps the old rows.
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<MessageDTO> mDatas = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), MessageDTO.class);
                        adapter.replaceData(mDatas);
                    } else {
                        String describe = jsonObject.getString("describe");
                        Kit.toast(describe);
                    }
                } catch (Exception e) {
                    // A missing messageBody or malformed JSON is only logged, and the list stays
                    // as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                // A network failure shows no toast here; it only clears the loading view and the
                // spinner.
                hideLoadingView();
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void initListener() {
        swipeLayout.setOnRefreshListener(this);
        // Load-more is turned off because the whole list arrives in one response.
        swipeLayout.setLoadMoreEnabled(false);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same request as the first load.
        loadMessages();
    }

    /**
     * Binds one category row. The same flag mapping (1, 2, anything else) picks both the icon and
     * the screen opened on tap.
     */
    private class MessageAdapter extends BaseQuickAdapter<MessageDTO, BaseViewHolder> {

        public MessageAdapter(List<MessageDTO> data) {
            super(R.layout.item_adapter_message, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final MessageDTO item) {
            // Flag 1 gets the logistics icon and flag 2 the cost icon. Any other value, including
            // 0, gets the system icon.
            if (item.getFlag() == 1) {
                helper.setImageResource(R.id.flag, R.mipmap.icon_anno_logistics);
            } else if (item.getFlag() == 2) {
                helper.setImageResource(R.id.flag, R.mipmap.icon_anno_cost);
            } else {
                helper.setImageResource(R.id.flag, R.mipmap.icon_anno_system);
            }
            helper.setText(R.id.messageName, item.getMessageName());
            helper.setText(R.id.info, item.getInfo());
            helper.setText(R.id.createDate, item.getCreateDate());
            // The badge is hidden at 0; otherwise it shows the count as text, so num 3 shows "3".
            if (item.getNum() == 0) {
                helper.setVisible(R.id.num, false);
            } else {
                helper.setVisible(R.id.num, true);
                helper.setText(R.id.num, "" + item.getNum());
            }
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getFlag() == 1) {
                        startActivity(new Intent(mContext, MessageRoute.class));
                    } else if (item.getFlag() == 2) {
                        startActivity(new Intent(mContext, MessageCost.class));
                    } else {
                        startActivity(new Intent(mContext, MessageAnno.class));
                    }
                    // Marks the row as read in memory only: the badge count goes to 0, info
                    // becomes the placeholder text and the date is blanked. The next loadMessages
                    // overwrites this with whatever the server returns.
                    item.setNum(0);
                    item.setInfo("暂无最新消息");
                    item.setCreateDate("");
                    // Redraws every row so the cleared badge and text show right away.
                    notifyDataSetChanged();
                }
            });
        }
    }
}
