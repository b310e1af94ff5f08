/*
 * Lists the user's coupon cards in a pull-to-refresh RecyclerView with load-more turned off. A
 * refresh calls the presenter's findCoupons, whose results come back through refreshSuccess,
 * emptyCoupons, error or describe. Of these, refreshSuccess, error and describe stop the spinner.
 * Tapping a row opens VIPCardContent for that coupon, and a coupons_update event from a successful
 * bind sets the layout refreshing again, as on first show.
 */
package com.ralrerio.shop.ui.mine.discount;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Coupon;
import com.ralrerio.shop.ui.discount.VIPCardContract;
import com.ralrerio.shop.ui.discount.VIPCardPresenter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 会员卡列表
 */
@ContentView(R.layout.base_view_refresh_with_load)
public class VIPCardList extends BaseActivity implements OnRefreshListener, VIPCardContract.View {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout swipeLayout;

    @ViewInject(R.id.swipe_target)
    private RecyclerView recyclerView;

    private CouponListAdapter adapter;

    private VIPCardContract.Presenter presenter;

    @Override
    protected void initView() {
        x.view().inject(this);
        EventBus.getDefault().register(this);
        getTitlebar().setTitleText(getResources().getString(R.string.discount_card));
    }

    @Override
    protected void initData() {

        new VIPCardPresenter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with an empty list; rows arrive only through setNewData after a refresh.
        adapter = new CouponListAdapter(new ArrayList<Coupon>(0));
        adapter.bindToRecyclerView(recyclerView);
        // Only pull-to-refresh is used here; load-more is switched off.
        swipeLayout.setLoadMoreEnabled(false);
    }

    @Override
    protected void initListener() {
        swipeLayout.setOnRefreshListener(this);
        // Posted so the refreshing state is set once the RecyclerView is attached and laid out
        // rather than during setup; the refresh listener registered just above is already in place
        // by then.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Reads from the outer adapter field to get typed Coupon data rather than the raw
                // adapter parameter.
                Coupon coupon = VIPCardList.this.adapter.getData().get(position);
                Intent intent = new Intent(mContext, VIPCardContent.class);
                intent.putExtra("coupon", coupon);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void setPresenter(VIPCardContract.Presenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Progress is shown by the swipe layout's own refresh indicator, so these two callbacks leave
     * the UI unchanged.
     */
    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void error(String error) {
        swipeLayout.setRefreshing(false);
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        swipeLayout.setRefreshing(false);
        Kit.toast(describe);
    }

    @Override
    public void emptyCoupons() {
        // Clears the rows of an earlier refresh so the empty view shows.
        adapter.setNewData(new ArrayList<Coupon>(0));
        adapter.setEmptyView(R.layout.view_data_empty);
    }

    @Override
    public void setRefreshing(boolean isShow) {
        swipeLayout.setRefreshing(isShow);
    }

    @Override
    public void refreshSuccess(List<Coupon> mDatas) {
        swipeLayout.setRefreshing(false);
        adapter.setNewData(mDatas);
    }

    @Override
    public void onRefresh() {
        // The only call in this class that asks the presenter for coupons, so the first load and
        // every later reload come through here.
        presenter.findCoupons();
    }

    private class CouponListAdapter extends BaseQuickAdapter<Coupon, BaseViewHolder> {

        public CouponListAdapter(List<Coupon> data) {
            super(R.layout.item_adapter_discount, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, Coupon item) {
            helper.setText(R.id.couponsName, item.getCouponsName());
            // Status 1 shows only the name and a prompt to bind, with the dates a recycled row may
            // hold cleared. Other statuses show dates and the coupon code.
            if(item.getStatus() == 1){
                helper.setText(R.id.couponsCode, "请先绑定贵宾卡");
                helper.setText(R.id.createDate, "");
                helper.setText(R.id.endDate, "");
            }else{
                helper.setText(R.id.createDate, item.getCreateDate());
                helper.setText(R.id.endDate, item.getEndDate());
                helper.setText(R.id.couponsCode, item.getCouponsCode());
            }

            // Only status 0 gets the bound icon; status 1 and any other value get the unbound
            // icon, so a status 2 row shows its dates and code with the unbound icon.
            helper.setImageResource(R.id.status,
                    (item.getStatus()==0) ? R.mipmap.coupon_binded : R.mipmap.coupon_unbind);
        }

    }

    @Subscribe
    public void onEventMainThread(String msg) {
        // Posted like the first refresh in initListener, so the reload starts from the message
        // queue rather than inside the bus delivery.
        if(msg.equals("coupons_update")){
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initView, so the bus keeps no reference to this screen
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
    }
}
