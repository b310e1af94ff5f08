/*
 * Shows the goods the user follows in a pull-to-refresh list and lets each one be unfollowed.
 * initData sets up the RecyclerView and adapter with an empty list and turns off load-more.
 * initListener registers the activity as refresh listener and, after layout, switches the layout
 * to refreshing. onRefresh fetches the followed goods and either replaces the adapter data or
 * shows the empty view. GoodsAdapter binds each row, opens the goods link on a row tap and, after
 * a confirm dialog, sends an unfollow request and removes the row locally on success.
 */
package com.ralrerio.shop.ui.mine;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.android.library.kit.ImageLoader;
import com.android.library.base.BaseActivity;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的关注
 */
@ContentView(R.layout.base_view_refresh_with_load)
public class MyFollow extends BaseActivity implements OnRefreshListener {
    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout swipeLayout;
    @ViewInject(R.id.swipe_target)
    private RecyclerView recyclerView;
    /**
     * Bound to recyclerView in initData, and later given new data by onRefresh and by the unfollow
     * handler.
     */
    private GoodsAdapter goodsAdapter;
    private List<Goods> goodsList;
    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.my_follow));
    }

    @Override
    protected void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Starts empty so the list has no rows until the first refresh answers.
        goodsList=new ArrayList<Goods>(0);
        goodsAdapter=new GoodsAdapter(mContext,goodsList);
        goodsAdapter.bindToRecyclerView(recyclerView);
        // The whole list comes from one request, so only pull-to-refresh is enabled.
        swipeLayout.setLoadMoreEnabled(false);
        recyclerView.addItemDecoration(new DecorationLine(mContext, LinearLayoutManager.VERTICAL, 1,
                ContextCompat.getColor(mContext, R.color.color_dfdfdf)));
    }

    @Override
    protected void initListener() {
        swipeLayout.setOnRefreshListener(this);
        // Posting defers switching to the refreshing state until the RecyclerView has been laid
        // out.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        MartRequest.selectFocusGoodsList(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                // The spinner is stopped before parsing, so it also ends when the response cannot
                // be parsed.
                swipeLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject=JSON.parseObject(response);
                    // Any code other than 1001 clears the rows and shows the empty view, the same
                    // as a successful but empty result.
                    if (jsonObject.getIntValue("code")==1001){
                        List<Goods> mDatas;
                        JSONObject messageObj=jsonObject.getJSONObject("messageBody");
                        // Items are read from messageBody.success and mapped to Goods.
                        mDatas= JSON.parseArray(messageObj.getJSONArray("success").toJSONString(),Goods.class);
                        // A non-empty result replaces the adapter data. An empty one clears it and
                        // sets the empty view.
                        if (!Kit.isEmpty(mDatas)){
                            goodsAdapter.setNewData(mDatas);
                        } else {
                            goodsAdapter.setNewData(new ArrayList<Goods>(0));
                            goodsAdapter.setEmptyView(R.layout.view_data_empty);
                        }
                    } else {
                        goodsAdapter.setNewData(new ArrayList<Goods>(0));
                        goodsAdapter.setEmptyView(R.layout.view_data_empty);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                swipeLayout.setRefreshing(false);
                // A network failure keeps the previous rows and only shows a toast.
                Kit.toast("请检查您的网络！");
            }
        });
    }

    private class GoodsAdapter extends BaseQuickAdapter<Goods,BaseViewHolder> {
        /**
         * Used to create the label TextViews and the unfollow dialog.
         */
        private Context context;
        public GoodsAdapter(Context mContext,List<Goods> data) {
            super(R.layout.item_adapter_myfollow,data);
            context=mContext;
        }

        @Override
        protected void convert(BaseViewHolder helper, final Goods item) {
            ImageLoader.displayImage(item.getPicURL(),helper.getView(R.id.ivPic),R.mipmap.holder_goods_horizontal);
            helper.setText(R.id.textDescribe,item.getGoodsDescribe());
            // The price is shown as received, prefixed with the yuan sign.
            helper.setText(R.id.textPrice,"¥"+item.getSellprice());
            LinearLayout labelView=helper.getView(R.id.labelView);
            // Row views are recycled, so old labels must be removed first or labels from an
            // earlier item would stack up.
            labelView.removeAllViews();
            if (Kit.isEmpty(item.getActivityName())){
                // INVISIBLE rather than GONE keeps the label row's space, so rows with and without
                // labels stay aligned.
                labelView.setVisibility(View.INVISIBLE);
            } else {
                labelView.setVisibility(View.VISIBLE);
                for (String label:item.getActivityName()){
                    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margin, padding and text size are set from raw numbers, so the margin
                    // and padding are pixels.
                    lp.rightMargin=5;
                    TextView labelText=new TextView(context);
                    labelText.setText(label);
                    labelText.setTextSize(11);
                    labelText.setPadding(3,2,3,2);
                    labelText.setTextColor(getResources().getColor(R.color.color_c8ae03));
                    labelText.setBackgroundResource(R.drawable.shape_goods_label_bg);
                    labelText.setLayoutParams(lp);
                    labelView.addView(labelText);
                }
            }
            helper.setOnClickListener(R.id.ivFollow, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first callback confirms the unfollow, and the second only closes the
                    // dialog.
                    Kit.showDialog(context, "温馨提示", "是否取消关注？", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            mLoading.show();
                            // The request is sent for this row's goods number, with the loading
                            // dialog shown until it answers.
                            MartRequest.follow(item.getGoodsNO(), "1", "1", new Http.OnHttpListener() {
                                @Override
                                public void onSuccess(String response) {
                                    mLoading.dismiss();
                                    try {
                                        JSONObject jsonObject=JSON.parseObject(response);
                                        int code=jsonObject.getIntValue("code");
                                        String describe=jsonObject.getString("describe");
                                        if (code==MartRequest.REQUEST_OK){
                                            // On success the first entry with the same goods
                                            // number is removed from the adapter's own data, and
                                            // the whole list is redrawn; the server message is
                                            // shown either way.
                                            Iterator iterator=goodsAdapter.getData().iterator();
                                            while (iterator.hasNext()){
                                                if (item.getGoodsNO().equals(((Goods)iterator.next()).getGoodsNO())){
                                                    iterator.remove();
                                                    break;
                                                }
                                            }
                                            goodsAdapter.notifyDataSetChanged();
                                            Kit.toast(describe);
                                        } else {
                                            Kit.toast(describe);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String describe) {
                                    mLoading.dismiss();
                                    Kit.toast("请检查您的网络！");
                                }
                            });
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere else on the row opens the goods link URL.
                    MartKit.openWebPage(context,item.getLinkUrl());
                }
            });
        }
    }
}
