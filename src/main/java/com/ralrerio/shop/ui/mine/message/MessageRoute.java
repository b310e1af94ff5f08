/*
 * Lists logistics notifications and opens RouteView with a shipment's tracking details when a row
 * is tapped. The first load starts when initListener posts setRefreshing(true), and
 * SwipeToLoadLayout then calls onRefresh. Each row switches between a single-product layout (num
 * is 1) and a multi-product layout with a kind count and up to four thumbnails. The text line
 * depends on whether the status is the signed-for value.
 */
package com.ralrerio.shop.ui.mine.message;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.kit.ImageLoader;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.LogisticsDTO;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.route.RouteView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.base_view_refresh_with_load)
public class MessageRoute extends BaseActivity implements OnRefreshListener {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout swipeLayout;

    @ViewInject(R.id.swipe_target)
    private RecyclerView recyclerView;
    private RouteAdapter adapter;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.anno_logistics));
        // This fills the @ViewInject fields, which initData and initListener rely on.
        x.view().inject(this);
    }

    @Override
    protected void initData() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Starts empty; rows come only from onRefresh.
        adapter = new RouteAdapter(new ArrayList<LogisticsDTO>(0));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        // Registered before the posted setRefreshing(true), which triggers the first request
        // through this listener.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setLoadMoreEnabled(false);
        // Binding gives the adapter its RecyclerView, which setEmptyView(int) in onRefresh
        // requires.
        adapter.bindToRecyclerView(recyclerView);
        // Posting defers the spinner until the view is attached, so the first refresh animates and
        // fires correctly.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void onRefresh() {
        MartRequest.getLogistics(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                swipeLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Code 1001 with items replaces the rows. An empty or null list, or any other
                    // code, clears them and shows view_data_empty.
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<LogisticsDTO> mDatas = JSON.parseArray(jsonObject.getString("messageBody"), LogisticsDTO.class);
                        if (!Kit.isEmpty(mDatas)) {
                            adapter.setNewData(mDatas);
                        } else {
                            adapter.setNewData(new ArrayList<LogisticsDTO>(0));
                            adapter.setEmptyView(R.layout.view_data_empty);
                        }
                    } else {
                        adapter.setNewData(new ArrayList<LogisticsDTO>(0));
                        adapter.setEmptyView(R.layout.view_data_empty);
                    }
                } catch (Exception e) {
                    // Malformed JSON is only logged, and the existing rows stay.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                // On network failure the spinner stops and a network-check toast appears. The rows
                // are unchanged.
                swipeLayout.setRefreshing(false);
                Kit.toast("请检查您的网络！");
            }
        });
    }

    private class RouteAdapter extends BaseQuickAdapter<LogisticsDTO, BaseViewHolder> {

        public RouteAdapter(List<LogisticsDTO> data) {
            super(R.layout.item_adapter_message_route, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final LogisticsDTO item) {
            // Any num other than 1, including 0, uses the multi-product layout; only num 1 uses
            // the single-product layout.
            if (item.getNum() != 1) {
                // A null picture list is treated as empty, so no thumbnails are added.
                List<String> pic = item.getPic() == null ? new ArrayList<String>() : item.getPic();
                // With BaseViewHolder.setGone, true makes the view visible and false makes it
                // gone. The multi block shows here and the single block hides.
                helper.setGone(R.id.muiltiPic,true);
                helper.setGone(R.id.singlePic,false);
                helper.setText(R.id.totalNum, "共" + item.getNum() + "种");
                LinearLayout picView = helper.getView(R.id.picView);
                // Rows are recycled, so thumbnails from a previous binding are removed first;
                // otherwise they would pile up.
                picView.removeAllViews();
                int i = 0;
                // show at most four thumbnails
                for (String url : pic) {
                    // i counts the added images: 0 to 3 add four thumbnails, then the loop breaks.
                    // Seven URLs still give four images.
                    if (i <= 3) {
                        ImageView img = new ImageView(mContext);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        // Each thumbnail is a 64dp square, with a 5dp left margin and 6dp above
                        // and below, all converted to pixels for this device.
                        lp.width = Kit.dip2px(mContext, 64);
                        lp.height = Kit.dip2px(mContext, 64);
                        lp.leftMargin = Kit.dip2px(mContext, 5);
                        lp.topMargin = Kit.dip2px(mContext, 6);
                        lp.bottomMargin = Kit.dip2px(mContext, 6);
                        img.setLayoutParams(lp);
                        picView.addView(img);
                        // Loads the image with 5-unit rounded corners, and holder_goods_horizontal
                        // shows until it arrives.
                        ImageLoader.displayImageWithRadius(url, img, R.mipmap.holder_goods_horizontal, 5);
                        i++;
                    } else {
                        break;
                    }
                }
            } else {
                helper.setGone(R.id.muiltiPic,false);
                helper.setGone(R.id.singlePic,true);
                helper.setText(R.id.goodsName, item.getGoodsName());
                helper.setText(R.id.specificationName, item.getSpecificationName());
                ImageLoader.displayImageWithRadius(item.getPicURL(), helper.getView(R.id.pic), R.mipmap.holder_goods_horizontal, 5);
            }
            helper.setText(R.id.createDate, item.getCreateDate());
            // The signed-for status gets a fixed thank-you line. Any other status, including null,
            // gets a line naming the courier company and waybill number.
            if("已签收".equals(item.getStatus())){
                helper.setText(R.id.textContent, "您的订单已签收，祝您购物愉快！");
            }else{
                helper.setText(R.id.textContent, "亲，您的订单已由第三方快递"+item.getCompanyName()+"揽货！\n运单号：" + item.getOrderCode());
            }
            helper.setText(R.id.routeStatus, item.getStatus());
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap passes the courier company code, the waybill number and the trading
                    // order code to RouteView for tracking.
                    Intent intent = new Intent(RouteAdapter.this.mContext, RouteView.class);
                    intent.putExtra("companyCode", item.getCompany());
                    intent.putExtra("expressNo", item.getOrderCode());
                    intent.putExtra("tradingOrderCode", item.getTradingOrderCode());
                    MessageRoute.RouteAdapter.this.mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
