/*
 * Shows the user's message categories as a list and opens the detail screen for the one tapped.
 * Data comes straight from MartRequest.messagList rather than through a presenter: initData builds
 * the list, shows the loading view and calls refresh, and each pull-down calls refresh again. Each
 * response replaces the whole list. Each item's flag picks both its icon and the screen its tap
 * opens, so the two branches in convert have to stay in step.
 */
package com.ralrerio.shop.ui.message;

import android.content.Intent;
import android.support.annotation.Nullable;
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
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.base_view_refresh_with_load)
public class Message extends BaseActivity implements OnRefreshListener  {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout mSwipeToLoadLayout;
    @ViewInject(R.id.swipe_target)
    private RecyclerView mRecyclerView;
    /**
     * Created in initData; refresh replaces its data, so it must exist before the first response
     * arrives.
     */
    private MessageAdapter mAdapter;

    @Override
    protected void initView() {
        //清空系统消息
        JPushInterface.clearAllNotifications(this);
        getTitlebar().setTitleText(getResources().getString(R.string.anno));
        // Fills the @ViewInject fields; until this runs mSwipeToLoadLayout and mRecyclerView are
        // null, so initData and initListener depend on initView having run first.
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MessageAdapter(new ArrayList<MessageDTO>(0));
        // Binding also sets this adapter on the RecyclerView, so no separate setAdapter call is
        // made.
        mAdapter.bindToRecyclerView(mRecyclerView);
        mRecyclerView.addItemDecoration(new DecorationLine(mContext, LinearLayoutManager.VERTICAL,1, ContextCompat.getColor(mContext,R.color.color_dfdfdf)));
        // The loading view stays up until either callback in refresh hides it.
        showLoadingView();

        refresh();


    }

    private void refresh(){
        // Both callbacks clear the loading view and the pull-down spinner, so a failed request
        // leaves neither showing; on failure the list keeps what it had and nothing is shown to
        // the user.
        MartRequest.messagList(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                hideLoadingView();
                mSwipeToLoadLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Code 1001 takes the branch that replaces the list with the messageBody
                    // array; any other code leaves the list alone and toasts the server's describe
                    // text. Any exception while parsing is only printed.
                    if (jsonObject.getIntValue("code")==1001){
                        List<MessageDTO> mDatas = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(),MessageDTO.class);
                        mAdapter.setNewData(mDatas);
                    }else{
                        String describe = jsonObject.getString("describe");
                        Kit.toast(describe);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String describe) {
                hideLoadingView();
                mSwipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected void initListener() {
        mSwipeToLoadLayout.setOnRefreshListener(this);
        // Only pull-to-refresh is used; refresh sends no page and always replaces the whole list.
        mSwipeToLoadLayout.setLoadMoreEnabled(false);

    }

    @Override
    public void onRefresh() {
        refresh();
    }


    private class MessageAdapter extends BaseQuickAdapter<MessageDTO,BaseViewHolder>{

        public MessageAdapter(@Nullable List<MessageDTO> data) {
            super(R.layout.item_adapter_message, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final MessageDTO item) {
            // Flags 1 and 2 get their own icons; every other value, such as 0 or 3, falls to the
            // system icon. The click handler below branches the same way.
            if (item.getFlag()==1){
                helper.setImageResource(R.id.flag, R.mipmap.icon_anno_logistics);
            }else if (item.getFlag()==2){
                helper.setImageResource(R.id.flag, R.mipmap.icon_anno_cost);
            }else{
                helper.setImageResource(R.id.flag, R.mipmap.icon_anno_system);
            }

            helper.setText(R.id.messageName, item.getMessageName());
            helper.setText(R.id.info, item.getInfo());
            helper.setText(R.id.createDate, item.getCreateDate());
            // A count of 0 hides the badge; a count of 5 shows the text "5".
            if (item.getNum()==0){
                helper.setVisible(R.id.num, false);
            }else{
                helper.setVisible(R.id.num, true);
                helper.setText(R.id.num, item.getNum()+"");
            }
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.getFlag()==1){
                        startActivity(new Intent(mContext,MessageRoute.class));
                    }else if (item.getFlag()==2){
                        startActivity(new Intent(mContext,MessageCost.class));
                    }else {
                        startActivity(new Intent(mContext,MessageAnno.class));
                    }
                    // Zeroing the count and redrawing every row hides the badge when the user
                    // returns. The change is only on this in-memory item, so the next refresh
                    // shows whatever count the server sends.
                    item.setNum(0);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
