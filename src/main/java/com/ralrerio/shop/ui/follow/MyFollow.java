/*
 * Shows the user's followed goods in a pull-to-refresh list and lets them unfollow an item.
 * initData creates MyFollowPresenter, which hands itself back through setPresenter. initListener
 * then starts a refresh, so onRefresh asks the presenter for the list. The presenter answers
 * through refreshSuccess, emptyGoods, error or describe. Tapping a row's follow icon asks for
 * confirmation and then calls cancelFollow. A successful cancel comes back through cancelSuccess,
 * which removes the matching row locally without reloading.
 */
package com.ralrerio.shop.ui.follow;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.kit.MartKit;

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
public class MyFollow extends BaseActivity implements MyFollowContract.View, OnRefreshListener {
    // 关注分类
    private static final String FOLLOW_TYPE = "1";
    /**
     * Sent with FOLLOW_TYPE as the status argument of every cancelFollow request made from this
     * screen.
     */
    private static final String FOLLOW_STATUS = "1";

    /**
     * Null until the MyFollowPresenter constructor in initData calls setPresenter, so onRefresh
     * and the unfollow dialog depend on initData having run.
     */
    private MyFollowContract.Presenter mPresenter;

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout mSwipeToLoadLayout;
    @ViewInject(R.id.swipe_target)
    private RecyclerView mRecyclerView;

    private MyFollowAdapter mAdapter;
    private List<Goods> mList;

    @Override
    protected void initView() {
        // Fills the @ViewInject fields, so mRecyclerView and mSwipeToLoadLayout are usable only
        // after this line.
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.my_follow));
    }

    @Override
    protected void initData() {
        // The new instance is not stored here; it survives because its constructor passes itself
        // to setPresenter.
        new MyFollowPresenter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        // Starts the adapter with an empty list. Later loads replace the adapter's data through
        // setNewData, so cancelSuccess reads mAdapter.getData() rather than mList.
        mList = new ArrayList<>(0);
        mAdapter = new MyFollowAdapter(mContext,mList);
        mAdapter.bindToRecyclerView(mRecyclerView);
        // Only pull-to-refresh is enabled, so each load replaces the whole list instead of paging.
        mSwipeToLoadLayout.setLoadMoreEnabled(false);
        mRecyclerView.addItemDecoration(new DecorationLine(mContext, RecyclerView.VERTICAL, 1,
                ContextCompat.getColor(mContext, R.color.color_dfdfdf)));
    }

    @Override
    protected void initListener() {
        mSwipeToLoadLayout.setOnRefreshListener(this);
        // Deferred with post until the view is attached. Setting refreshing to true starts a
        // refresh, which calls onRefresh and loads the list when the screen opens.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void setPresenter(MyFollowContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showLoading() {
        mLoading.show();
    }

    @Override
    public void hideLoading() {
        mLoading.dismiss();
    }

    @Override
    public void error(String error) {
        // Failures must stop the refresh spinner themselves, because the presenter's
        // network-failure path only calls error.
        mSwipeToLoadLayout.setRefreshing(false);
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        // Unfollow results are reported here, so this also stops any refresh spinner before
        // showing the server message.
        mSwipeToLoadLayout.setRefreshing(false);
        Kit.toast(describe);
    }

    @Override
    public void cancelSuccess(String followCode) {
        // Removes only the first row whose goods number equals followCode; break stops after that
        // row. iterator.remove avoids the ConcurrentModificationException that removing inside a
        // for-each loop would raise. followCode must be non-null because equals is called on it.
        // If nothing matches, the list stays the same but is still redrawn.
        Iterator<Goods> iterator= mAdapter.getData().iterator();
        while (iterator.hasNext()){
            if(followCode.equals(iterator.next().getGoodsNO())){
                iterator.remove();
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void emptyGoods() {
        // Clears the rows before setting the empty layout, so stale goods do not stay on screen
        // when the server returns none.
        mAdapter.setNewData(new ArrayList<Goods>(0));
        mAdapter.setEmptyView(R.layout.view_data_empty);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipeToLoadLayout.setRefreshing(refreshing);
    }

    @Override
    public void refreshSuccess(List<Goods> mDatas) {
        // Replaces all current rows with the freshly loaded list.
        mAdapter.setNewData(mDatas);
    }

    @Override
    public void onRefresh() {
        // Runs on a user pull and on the automatic refresh started in initListener.
        mPresenter.selectFocusGoodsList();
    }

    /**
     * An inner, non-static class so its click handlers can reach mPresenter and the follow
     * constants of the enclosing activity.
     */
    private class MyFollowAdapter extends BaseQuickAdapter<Goods, BaseViewHolder> {

        private Context mContext;

        public MyFollowAdapter(Context mContext, @Nullable List<Goods> data) {
            super(R.layout.item_adapter_myfollow, data);
            this.mContext = mContext;
        }

        @Override
        protected void convert(BaseViewHolder helper, final Goods item) {
            ImageLoader.displayImage(item.getPicURL(), helper.getView(R.id.ivPic), R.mipmap.holder_goods_horizontal);
            helper.setText(R.id.textDescribe, item.getGoodsDescribe());
            // Prefixes the yen sign to whatever getSellprice returns; for example, 12.5 shows as
            // "￥12.5".
            helper.setText(R.id.textPrice, "￥" + item.getSellprice());
            // The first dialog callback dismisses the dialog and sends the unfollow request. The
            // second callback only dismisses it.
            helper.setOnClickListener(R.id.ivFollow, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Kit.showDialog(mContext, "警告", "是否取消关注？", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            // item is captured as final, so the request uses the goods number of
                            // the row as it was bound in convert.
                            mPresenter.cancelFollow(item.getGoodsNO(), FOLLOW_TYPE, FOLLOW_STATUS);
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            // Tapping anywhere else on the row opens the goods link in a web page.
            helper.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MartKit.openWebPage(mContext,item.getLinkUrl());
                }
            });
        }
    }
}
