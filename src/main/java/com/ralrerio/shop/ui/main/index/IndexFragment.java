/*
 * Builds the shop's home screen: a pull-to-refresh list whose header holds a banner carousel and a
 * category grid, followed by goods sections from the server. The fragment creates its presenter,
 * calls start on it, and then gets results through the IndexContract.View callbacks, which fill
 * the banner, the grid and the list adapter. Refreshing, an EventBus "net_isavailable" message and
 * becoming visible to the user all call back into the presenter. A first-order dialog appears for
 * logged-out users, from the first-order button, or once per day when the presenter reports a
 * first order. Its shown time is stored through SPHelper under "timeStamp".
 */
package com.ralrerio.shop.ui.main.index;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.base.BaseFragment;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.android.library.kit.SPHelper;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.AddCartsDialog;
import com.ralrerio.shop.entity.BannerDTO;
import com.ralrerio.shop.entity.Category;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.ui.login.Login;
import com.ralrerio.shop.ui.settle.Settle;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as both the refresh listener for the swipe layout and the view side of the index contract.
 */
public class IndexFragment extends BaseFragment implements OnRefreshListener,IndexContract.View{

    private TextView mSearch;
    private Banner mBanner;
    private GridView mGridView;
    private RecyclerView mRecyclerView;

    private LinearLayout mTitle;
    private int mDistanceY;

    private IndexAdapter mAdapter;
    /**
     * Assigned only by setPresenter; initData and initListener dereference it, so the presenter
     * must have called setPresenter before they run.
     */
    private IndexContract.Presenter mPresenter;
    /**
     * Updated to the header's current height on every pre-draw pass of the header view.
     */
    private int mHeaderHeight;
    private SwipeToLoadLayout mSwipe;
    private ImageView qrScan;
    private ImageView firstOrder;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main_index;
    }

    public static Fragment newInstance() {
        return new IndexFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Registered here and unregistered in onDestroy, so onEventMainThread only receives events
        // between those two points.
        EventBus.getDefault().register(this);
        mTitle = findView(R.id.reTitle);
        qrScan = findView(R.id.qrScan);
        firstOrder = findView(R.id.firstOrder);
        mSearch = findView(R.id.textSearch);
        mSwipe = findView(R.id.swipeToLoadLayout);
        // The list uses the swipe layout's target id, so the swipe layout can drive
        // pull-to-refresh on it.
        mRecyclerView = findView(R.id.swipe_target);
    }

    @Override
    protected void initData() {
        // The presenter is expected to call setPresenter on this fragment; the firstOrder call
        // below depends on mPresenter being set by then.
        new IndexPresenter(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Starts with an empty list; indexSuccess later swaps in the server data with setNewData.
        mAdapter = new IndexAdapter(new ArrayList<JSONObject>(0));
        final View headerView = LayoutInflater.from(mActivity).inflate(R.layout.view_index_header, null);
        // Returning true lets the draw pass continue; the listener only records the height and
        // stays attached, so the height tracks later layout changes.
        headerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mHeaderHeight = headerView.getHeight();
                return true;
            }
        });
        mBanner = headerView.findViewById(R.id.banner);
        mGridView = headerView.findViewById(R.id.gridView);
        // The banner and category grid live inside this header, so they scroll with the list and
        // sit above every goods section.
        mAdapter.addHeaderView(headerView);
        mRecyclerView.setAdapter(mAdapter);

        // Logged-out users always see the first-order dialog; logged-in users get it only through
        // the firstOrder callback and its daily limit.
        if (!UserData.isLogin()){
            showFirstOrder();
        } else {
            mPresenter.firstOrder(UserData.getUserData().getLoginUserCode());
        }
    }

    @Override
    protected void initListener() {

        mSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MartKit.openSearch(mActivity);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Only pull-to-refresh is used; there is no paging, so the full index is reloaded each
        // time.
        mSwipe.setLoadMoreEnabled(false);
        mSwipe.setOnRefreshListener(this);

        ((BaseActivity) mActivity).showLoadingView();
        // The activity's loading view shown just above stays up until setRefreshing or error hides
        // it.
        mPresenter.start();


        qrScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        firstOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFirstOrder();
            }
        });
    }

    private void showFirstOrder(){

        // A new dialog is built on every call, so each caller gets its own close and button
        // listeners.
        final Dialog dialog = new Dialog(mActivity, R.style.BaseDialogTheme);
        dialog.setContentView(R.layout.view_dialog_first_order);
        dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnKnow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The replace call strips the "store_mall/" path segment from the address before
                // the page is opened.
                String url = "http://shop.example/store_mall/view/freeFreight.html".replace("store_mall/","");
                MartKit.openWebPage(mActivity,url);
                dialog.dismiss();
            }
        });

        // Placing the window at the top of the screen keeps the dialog near the title bar instead
        // of centered.
        dialog.getWindow().setGravity(Gravity.TOP);
        dialog.show();
    }

    @Override
    public void setPresenter(IndexContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        mLoading.show();
    }

    @Override
    public void hideLoading() {
        mLoading.hide();
    }

    @Override
    public void error(String error) {
        // Network errors also remove the activity's loading view, because the setRefreshing path
        // that normally hides it is not reached.
        Kit.toast(error);
        ((BaseActivity) mActivity).hideLoadingView();
    }

    @Override
    public void describe(String describe) {

    }

    @Override
    public void bannerSuccess(final List<BannerDTO> banners) {
        // Image URLs are collected in the same order as banners, so a click position from the
        // carousel indexes straight back into banners for its detail URL.
        List<String> urls = new ArrayList<>();
        for (BannerDTO _banner : banners) {
            urls.add(_banner.getPicUrl());
        }
        // Slides change every 3000 ms with a depth-page animation, and each image is loaded
        // through BannerImageLoader.
        mBanner.setImageLoader(new BannerImageLoader())
                .setBannerStyle(1)
                .setImages(urls).setBannerAnimation(Transformer.DepthPage)
                .setDelayTime(3000)
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        MartKit.openWebPage(mActivity, banners.get(position).getDetailUrl());
                    }
                })
                .start();
    }

    @Override
    public void emptyBanner() {

    }

    @Override
    public void bannerFailure(String error) {

    }

    @Override
    public void sortSuccess(List<Category> sort) {
        // The grid is made visible again here because emptySort may have hidden it on an earlier
        // load.
        mGridView.setVisibility(View.VISIBLE);
        // A fresh adapter is built on each success; each cell loads the category picture, shows
        // the scene name and opens the category's list page when tapped.
        QuickAdapter<Category> mAdapter = new QuickAdapter<Category>(mActivity, R.layout.item_adapter_index_category) {

            @Override
            protected void convert(BaseAdapterHelper helper, final Category item) {

                CircleImageView goodsTypePic = helper.getView(R.id.goodsTypePic);
                ImageLoader.displayImage(item.getPicUrl(), goodsTypePic, R.mipmap.holder_goods_vertical);
                helper.setText(R.id.goodsTypeName, item.getSceneName());
                helper.getView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MartKit.openWebPage(mActivity, item.getListUrl());
                    }
                });
            }
        };
        mGridView.setAdapter(mAdapter);
        mAdapter.replaceAll(sort);
    }

    @Override
    public void sortFailure(String error) {

    }

    @Override
    public void emptySort() {
        // GONE rather than INVISIBLE removes the grid's space from the header when there are no
        // categories.
        mGridView.setVisibility(View.GONE);
    }

    @Override
    public void indexSuccess(List<JSONObject> data) {
        mAdapter.setNewData(data);
    }

    @Override
    public void indexFailure(String error) {

    }

    @Override
    public void emptyIndex() {

    }

    @Override
    public void setRefreshing(boolean refresh) {
        ((BaseActivity) mActivity).hideLoadingView();
        mSwipe.setRefreshing(refresh);
    }

    @Override
    public void toLogin() {
        Intent intent = new Intent(mActivity,Login.class);
        mActivity.startActivity(intent);
    }

    @Override
    public void addShoppingCartSuccess() {
        // After a successful add, the dialog's click opens the Settle screen.
        AddCartsDialog.show(mActivity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, Settle.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void addShoppingCartFailure(String error) {
        Kit.toast(error);
    }

    @Override
    public void firstOrder(boolean isFirstOrder) {
        if (isFirstOrder) {
            firstOrder.setVisibility(View.VISIBLE);
            // Time is kept in seconds. The stored value defaults to 0, so the first check always
            // passes.
            long current = System.currentTimeMillis() / 1000;
            long last = (Long) SPHelper.get("timeStamp",0L);
            // show the dialog at most once a day
            if ( current > (last + 60 * 60 * 24 )){
                showFirstOrder();
                // The current time is saved only when the dialog is actually shown, so the one-day
                // window counts from the last display.
                SPHelper.put("timeStamp", current);
            }
        } else {
            firstOrder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reruns the same start call used on first load.
        mPresenter.start();
    }

    @Subscribe
    public void onEventMainThread(String action) {
        // A "net_isavailable" message triggers a full reload; every other string event is ignored.
        if (action.equals("net_isavailable")) {
            mPresenter.start();
        }
    }

    private class BannerImageLoader extends com.youth.banner.loader.ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // The banner library passes each entry of the URL list as path, so the cast to String
            // holds for images set in bannerSuccess.
            ImageLoader.displayImage((String) path, imageView, R.mipmap.holder_banner);
        }
    }

    /**
     * Renders each goods section from its JSONObject: the "type" field picks one of three looks,
     * "moreUrl" feeds the more button and "goodsArrray" fills a two-column grid.
     */
    private class IndexAdapter extends BaseQuickAdapter<JSONObject,BaseViewHolder> {
        private static final String TYPE_TOP = "新品展示";
        private static final String TYPE_HOT = "热销展示";

        public IndexAdapter(@Nullable List<JSONObject> data) {
            super(R.layout.item_adapter_index_goods, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final JSONObject item) {

            // Every branch sets the visibility, images, text, colors and layout params of the same
            // views. Rows are recycled, so any view left unset would keep the look of the section
            // it showed before.
            if ( TYPE_TOP.equals(item.getString("type"))){
                helper.setVisible(R.id.pannelBg,true);
                helper.setVisible(R.id.holderLine,true);
                helper.setVisible(R.id.indicatorLeft,false);
                helper.setVisible(R.id.indicatorRight,false);
                helper.setVisible(R.id.moreBottomBg,true);

                helper.setImageResource(R.id.pannelBg,R.mipmap.goods_panel_top_bg);
                helper.setImageResource(R.id.moreBottomBg,R.mipmap.goods_more_top_bg);
                helper.setImageResource(R.id.moreIcon,R.mipmap.more_top);

                helper.setText(R.id.textType,TYPE_TOP);
                helper.setText(R.id.moreText,"更多推荐");

                helper.setTextColor(R.id.textType,getResources().getColor(R.color.color_ffffff));
                helper.setTextColor(R.id.moreText,getResources().getColor(R.color.color_ff5500));
                helper.setBackgroundColor(R.id.gridLayout,getResources().getColor(R.color.color_ffd903));

                helper.setBackgroundRes(R.id.moreView,0);
                // The more button is centered in its parent, with no background and its natural
                // size.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                helper.getView(R.id.moreView).setLayoutParams(lp);

            } else if ( TYPE_HOT.equals(item.getString("type"))){
                helper.setVisible(R.id.pannelBg,true);
                helper.setVisible(R.id.indicatorLeft,false);
                helper.setGone(R.id.holderLine,false);
                helper.setVisible(R.id.indicatorRight,false);
                helper.setVisible(R.id.moreBottomBg,true);

                helper.setImageResource(R.id.pannelBg,R.mipmap.goods_panel_hot_bg);
                helper.setImageResource(R.id.moreBottomBg,R.mipmap.goods_more_hot_bg);
                helper.setImageResource(R.id.moreIcon,R.mipmap.more_hot);

                helper.setText(R.id.textType,TYPE_HOT);
                helper.setText(R.id.moreText,"更多热销");

                helper.setTextColor(R.id.textType,getResources().getColor(R.color.color_ffffff));
                helper.setTextColor(R.id.moreText,getResources().getColor(R.color.color_f7ff05));
                helper.setBackgroundColor(R.id.gridLayout,getResources().getColor(R.color.color_ff9100));

                helper.setBackgroundRes(R.id.moreView,0);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The more button sits 20 dp below the top and is centered horizontally; the top
                // margin is converted with Kit.dip2px.
                lp.topMargin = Kit.dip2px(mContext,20);
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                helper.getView(R.id.moreView).setLayoutParams(lp);

            } else {
                helper.setVisible(R.id.pannelBg,false);
                helper.setVisible(R.id.indicatorLeft,true);
                helper.setVisible(R.id.indicatorRight,true);
                helper.setGone(R.id.moreBottomBg,false);
                helper.setGone(R.id.holderLine,false);

                helper.setImageResource(R.id.indicatorLeft,R.mipmap.goods_mark_paws);
                helper.setImageResource(R.id.indicatorRight,R.mipmap.goods_mark_paws);
                helper.setImageResource(R.id.moreIcon,R.mipmap.more_other);

                helper.setText(R.id.textType,item.getString("type"));
                helper.setText(R.id.moreText,"查看更多");

                helper.setTextColor(R.id.textType,getResources().getColor(R.color.color_000000));
                helper.setTextColor(R.id.moreText,getResources().getColor(R.color.color_6c636c));
                helper.setBackgroundColor(R.id.gridLayout,getResources().getColor(R.color.transparent));

                helper.setBackgroundRes(R.id.moreView,R.drawable.shape_goods_more_bg);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.height = Kit.dip2px(mContext,30);
                lp.leftMargin = Kit.dip2px(mContext,125);
                lp.rightMargin = Kit.dip2px(mContext,125);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                helper.getView(R.id.moreView).setLayoutParams(lp);
            }

            helper.setOnClickListener(R.id.moreView, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    MartKit.openWebPage(mContext,item.getString("moreUrl"));
                }
            });

             GridLayout gridLayout = helper.getView(R.id.gridLayout);
             // Child views from the recycled row's previous section are cleared before the new
             // goods are added.
             gridLayout.removeAllViews();
             JSONArray goodsArray = item.getJSONArray("goodsArrray");
             if (goodsArray == null || goodsArray.isEmpty()){
                 // INVISIBLE keeps the grid's space, so an empty section still takes up the same
                 // height in the row.
                 gridLayout.setVisibility(View.INVISIBLE);
             } else {
                 gridLayout.setVisibility(View.VISIBLE);
                // Rows round up for an odd count: 5 goods give 5 / 2 + 5 % 2 = 2 + 1 = 3 rows.
                int row = goodsArray.size() / 2 + goodsArray.size() % 2;
                gridLayout.setColumnCount(2);
                gridLayout.setRowCount(row );

                for(int i = 0 ; i <goodsArray.size();i ++){


                    final JSONObject jsonObject = goodsArray.getJSONObject(i);

                    View goodsView = Kit.inflate(mActivity, R.layout.item_adapter_index_goods_sub);
                    ImageView shopPic = goodsView.findViewById(R.id.shopPic);
                    TextView textName = goodsView.findViewById(R.id.textName);
                    TextView tvPrice = goodsView.findViewById(R.id.tvPrice);
                    ImageView ivCarts = goodsView.findViewById(R.id.ivCarts);

                    ImageLoader.displayImage(jsonObject.getString("picURL"),shopPic,R.mipmap.holder_goods_vertical);
                    textName.setText(jsonObject.getString("name"));
                    tvPrice.setText("￥" + jsonObject.getString("sellPrice"));
                    // The cart icon adds one unit of this item, passing its specification code,
                    // goods code and sell price as strings.
                    ivCarts.setOnClickListener(new View.OnClickListener() {//加入购物车
                        @Override
                        public void onClick(View v) {
                            String numb = String.valueOf(1);
                            mPresenter.addShoppingCart(
                                    jsonObject.getString("specificationCode"),
                                    numb,
                                    jsonObject.getString("goodsCode"),
                                    jsonObject.getString("sellPrice"));
                        }
                    });

                    // Tapping anywhere else on the cell opens the goods detail page from
                    // "detailUrl".
                    goodsView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MartKit.openWebPage(mActivity,jsonObject.getString("detailUrl"));
                        }
                    });
                    GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                    // Each cell is half the screen width, for example 540 px on a 1080 px screen,
                    // so two cells fill one row.
                    lp.width = Kit.getScreenWidth(mActivity)/2;
                    gridLayout.addView(goodsView,lp);
                }
             }

        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so no events reach this fragment once it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()){
            // The null check covers calls that come before the presenter exists. Each time the
            // page becomes visible with a user logged in, the first-order state is checked again.
            if (UserData.isLogin() && mPresenter != null) {
                mPresenter.firstOrder(UserData.getUserData().getLoginUserCode());
            }
        }
    }
}
