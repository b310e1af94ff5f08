/*
 * Lists the goods of one subtype in a two-column grid with pull-to-refresh and load-more paging.
 * The subtype id comes from the arguments set by newInstance. Refresh asks for page one and
 * replaces the list, while load-more asks for page pageNum and appends; pageNum is the state the
 * two share. GoodsAdapter draws each product with its price, a struck-out original price and
 * activity labels, plus an add-to-cart button that needs a login and a tap that opens the
 * product's detail page.
 */
package com.ralrerio.shop.ui.main.sort;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseFragment;
import com.android.library.kit.Kit;
import com.android.library.kit.ImageLoader;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.AddCartsDialog;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.entity.Commodity;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.account.Login;
import com.ralrerio.shop.ui.settle.Settle;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SubSortFragment extends BaseFragment implements com.aspsine.swipetoloadlayout.OnRefreshListener,
        com.aspsine.swipetoloadlayout.OnLoadMoreListener {

    private SwipeToLoadLayout swipeLayout;
    private RecyclerView recyclerView;
    private GoodsAdapter adapter;

    /**
     * Subtype id from the "id" argument, sent as the parent id in every page request.
     */
    private String subtypeId;
    /**
     * Next page that load-more will ask for. A successful refresh sets it to 2 and each non-empty
     * load-more page adds one, so a refresh followed by two load-mores fetches pages 1, 2 and 3
     * and leaves it at 4.
     */
    private int pageNum = 1;

    @Override
    protected int getContentViewId() {
        return R.layout.base_view_refresh_with_load;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        swipeLayout = findView(R.id.swipeToLoadLayout);
        recyclerView = findView(R.id.swipe_target);
    }

    @Override
    protected void initData() {
        // Arguments exist only when the fragment was built by newInstance; otherwise getArguments
        // returns null and this line throws.
        subtypeId = getArguments().getString("id");

        GridLayoutManager gridLayoutManager = new GridLayoutManager(mActivity, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        // Starts empty; the first refresh fills it.
        adapter = new GoodsAdapter(R.layout.item_adapter_sort_goods,new ArrayList<Commodity>(0));
        adapter.bindToRecyclerView(recyclerView);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setOnLoadMoreListener(this);

        // Posted so the refresh spinner starts once the list is attached. Turning refreshing on
        // runs onRefresh, which loads the first page.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    public static SubSortFragment newInstance(String id) {
        SubSortFragment subSortFragment = new SubSortFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        subSortFragment.setArguments(bundle);
        return subSortFragment;
    }

    @Override
    public void onLoadMore() {
        // Requests page pageNum of the subtype, with the other filter arguments left empty.
        MartRequest.getSubtypeByParentId(subtypeId, "", "", pageNum, "", new Http.OnHttpListener() {
            @Override
            public void onSuccess(String resultStr) {
                // Stopped before parsing so that a parse exception cannot leave the spinner
                // running.
                swipeLayout.setLoadingMore(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(resultStr);
                    // 1001 marks success in this response. Any other code stops further paging and
                    // shows the server's describe text.
                    if (jsonObject.getIntValue("code") == 1001) {
                        jsonObject = jsonObject.getJSONObject("messageBody");
                        List<Commodity> mDatas = JSON.parseArray(jsonObject.getString("goodsArray"), Commodity.class);
                        // An empty page means the end of the list: load-more is switched off and
                        // pageNum stays where it is.
                        if (!Kit.isEmpty(mDatas)) {
                            adapter.addData(mDatas);
                            swipeLayout.setLoadMoreEnabled(true);
                            pageNum++;
                        } else {
                            swipeLayout.setLoadMoreEnabled(false);
                        }
                    } else {
                        // Load-more stays off until a later successful refresh turns it back on.
                        swipeLayout.setLoadMoreEnabled(false);
                        Kit.toast(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // On network failure pageNum is not advanced, so the next load-more asks for the
                // same page again.
                swipeLayout.setLoadingMore(false);
            }

        });

    }

    @Override
    public void onRefresh() {
        // pageNum is reset only when page one comes back, so a failed refresh keeps load-more's page.
        MartRequest.getSubtypeByParentId(subtypeId, "", "", 1, "", new Http.OnHttpListener() {
            @Override
            public void onSuccess(String resultStr) {
                swipeLayout.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(resultStr);
                    if (jsonObject.getIntValue("code") == 1001) {
                        jsonObject = jsonObject.getJSONObject("messageBody");
                        List<Commodity> mDatas = JSON.parseArray(jsonObject.getString("goodsArray"), Commodity.class);
                        if (!Kit.isEmpty(mDatas)) {
                            // Replaces whatever was shown. pageNum becomes 2 because page one is
                            // now on screen.
                            adapter.setNewData(mDatas);
                            swipeLayout.setLoadMoreEnabled(true);
                            pageNum = 2;
                        } else {
                            swipeLayout.setLoadMoreEnabled(false);
                            // The old items are not cleared on an empty or failed result. The
                            // empty view appears only when the adapter's list is empty.
                            adapter.setEmptyView(R.layout.view_data_empty);
                        }
                    } else {
                        Kit.toast(jsonObject.getString("describe"));
                        swipeLayout.setLoadMoreEnabled(false);
                        adapter.setEmptyView(R.layout.view_data_empty);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String msg) {
                // A failed refresh leaves the current list and the load-more state as they were.
                swipeLayout.setRefreshing(false);
            }

        });
    }

    /**
     * Binds one Commodity to each grid cell. Cells are recycled, so each branch below sets both
     * the shown and the hidden state.
     */
    private class GoodsAdapter extends BaseQuickAdapter<Commodity, BaseViewHolder>{

        public GoodsAdapter(int layoutResId,List<Commodity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Commodity item) {

            ImageLoader.displayImage(item.getPicURL(), helper.getView(R.id.shopPic), R.mipmap.holder_goods_vertical);

            helper.setText(R.id.textShopName, item.getName());
            helper.setText(R.id.textPrice, "¥" + item.getSellprice());

            // The original price shows only when it differs from the sale price. A sale price of
            // 59 and an original of 79 gives "¥59" beside a struck-out 79; equal values hide it.
            if(item.getSellprice().equals(item.getOriginalPrice())){
                helper.setVisible(R.id.originalPrice,false);
            }else {
                helper.setVisible(R.id.originalPrice,true);
                helper.setText(R.id.originalPrice,item.getOriginalPrice());
                ((TextView)helper.getView(R.id.originalPrice)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }

            final LinearLayout labelView = helper.getView(R.id.labelView);
            // Labels from the item this cell showed before are removed before new ones are added.
            labelView.removeAllViews();
            if(Kit.isEmpty(item.getActivityName())){
                // INVISIBLE rather than GONE keeps the label row's height, so cells with and
                // without labels line up.
                labelView.setVisibility(View.INVISIBLE);
            }else {
                labelView.setVisibility(View.VISIBLE);
                for (String label : item.getActivityName()) {
                    LinearLayout.LayoutParams ltp = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The margin and padding are raw pixels, while setTextSize(11) is read as sp.
                    ltp.rightMargin = 5;
                    TextView labelText = new TextView(mActivity);
                    labelText.setText(label);
                    labelText.setTextSize(11);
                    labelText.setPadding(3,2,3,2);
                    labelText.setTextColor(getResources().getColor(R.color.color_c8ae03));
                    labelText.setBackgroundResource(R.drawable.shape_goods_label_bg);
                    labelText.setLayoutParams(ltp);
                    labelView.addView(labelText);
                }
            }

            helper.setOnClickListener(R.id.ivCars, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a login the tap only opens the login screen and nothing is added.
                    if(!UserData.isLogin()){
                        Intent intent = new Intent(mActivity, Login.class);
                        mActivity.startActivity(intent);
                        return;
                    }

                    // Each tap adds a quantity of one at the product's sale price.
                    final String numb = String.valueOf(1);
                    // The loading dialog is dismissed in both callbacks.
                    mLoading.show();
                    MartRequest.addShoppingCart(item.getSpecificationCode(), numb,item.getGoodsNO(),
                            item.getSellprice(), new Http.OnHttpListener() {
                                @Override
                                public void onSuccess(String resultStr) {
                                    mLoading.dismiss();
                                    try {
                                        JSONObject jsonObject = JSON.parseObject(resultStr);
                                        if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                                            // Posts a plain string event so that any EventBus
                                            // subscriber can refresh the cart count.
                                            EventBus.getDefault().post("carts_num_update");
                                            // The dialog's button opens the settlement screen.
                                            AddCartsDialog.show(mActivity, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Intent intent = new Intent(mActivity, Settle.class);
                                                    startActivity(intent);
                                                }
                                            });
                                        } else {
                                            Kit.toast(jsonObject.getString("describe"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        // A malformed response gets the same failure toast as a
                                        // network error.
                                        Kit.toast("添加失败！");
                                    }
                                }
                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    mLoading.dismiss();
                                    Kit.toast("添加失败！");
                                }
                            });
                }
            });

            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping anywhere else in the cell opens the product's detail URL as a web
                    // page.
                    MartKit.openWebPage(mActivity,item.getDetailUrl());
                }
            });
        }
    }
}
