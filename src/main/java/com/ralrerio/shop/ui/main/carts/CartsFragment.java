/*
 * Shows the logged-in user's shopping cart as a swipeable list with per-item check boxes, quantity
 * controls, swipe-to-delete, a select-all box and a running total. Becoming the visible page
 * starts a pull-to-refresh whose onRefresh calls the presenter's start(); the View callbacks
 * success, empty and unLogin carry the results. Quantity changes and deletions go to the presenter
 * by cart code and, on success, edit the adapter's list in place, post "carts_num_update" for the
 * main screen's badge, and recompute the total. Check flags live on the WaresShop items, so
 * select-all, calcMoney and the settle button all read the same state.
 */
package com.ralrerio.shop.ui.main.carts;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.android.library.base.BaseFragment;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.widget.CountControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CartsFragment extends BaseFragment implements CartsContract.View, OnRefreshListener, View.OnClickListener {
    private SwipeToLoadLayout mSwipe;

    private ListView mList;
    private TextView mUnlogin;
    private TextView mMsg;
    private RelativeLayout mSettleView;//结算界面
    private CheckBox mSelect;
    private TextView mTotalMoney;
    private Button mSettle;

    /**
     * Owns the list the rows are bound from; getData returns that same list, so any edit to it
     * must be followed by notifyDataSetChanged.
     */
    private CartsAdapter mAdapter;
    private CartsContract.Presenter mPresenter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main_carts;
    }

    public static Fragment newInstance() {
        return new CartsFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        mSwipe = findView(R.id.swipeToLoadLayout);
        mList = findView(R.id.swipe_target);
        mUnlogin = findView(R.id.textUnlogin);
        mMsg = findView(R.id.textMsg);
        mSettleView = findView(R.id.reSettle);

        mSelect = findView(R.id.cbSelect);
        mTotalMoney = findView(R.id.textMoney);
        mSettle = findView(R.id.btnSettle);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
        new CartsPresenter(this);

        // Starts empty so the list has an adapter before the first load.
        mAdapter = new CartsAdapter(new ArrayList<WaresShop>(0));
        mList.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        // Only pull-to-refresh is used; there is no paging.
        mSwipe.setLoadMoreEnabled(false);
        mSwipe.setOnRefreshListener(this);

        mSettle.setOnClickListener(this);


        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is allowed only while the first row is visible, so dragging down
                // further along the list scrolls instead of refreshing.
                if (firstVisibleItem == 0) {
                    mSwipe.setEnabled(true);
                } else {
                    mSwipe.setEnabled(false);
                }
            }
        });
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (WaresShop waresShop : mAdapter.getData()) {
                    // Only status-0 items follow select-all; others keep their flag.
                    if (waresShop.getStatus() == 0) {
                        waresShop.setChecked(mSelect.isChecked());
                    }
                }
                mAdapter.notifyDataSetChanged();
                calcMoney();
            }
        });
    }

    /**
     * Clears select-all and shows the refresh indicator; setRefreshing is queued on mSwipe so it
     * runs in a later UI-thread message rather than inside the current call.
     */
    private void refreshData() {
        mSelect.setChecked(false);
        mSwipe.post(new Runnable() {
            @Override
            public void run() {
                mSwipe.setRefreshing(true);
            }
        });
    }

    @Override
    public void setPresenter(CartsContract.Presenter presenter) {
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

    }

    @Override
    public void describe(String describe) {

    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipe.setRefreshing(refreshing);
    }

    @Override
    public void unLogin() {
        // Same layout as when the page is shown to a logged-out user.
        unLoginLayout();
    }

    @Override
    public void empty(String des) {
        // An empty cart hides the list and the settle bar and shows the given text.
        mMsg.setText(des);
        mMsg.setVisibility(View.VISIBLE);
        mUnlogin.setVisibility(View.GONE);
        mList.setVisibility(View.GONE);
        mSettleView.setVisibility(View.GONE);
    }

    @Override
    public void success(List<WaresShop> mDatas) {
        mList.setVisibility(View.VISIBLE);
        mSettleView.setVisibility(View.VISIBLE);
        mMsg.setVisibility(View.GONE);

        // The new list replaces the old one, so the total is recomputed from its items.
        mAdapter.replace(mDatas);
        calcMoney();
    }

    @Override
    public void failure() {

    }

    @Override
    public void updateNumSuccess(String carCode, int goodsNum) {
        // Lets the main screen refresh its cart badge.
        EventBus.getDefault().post("carts_num_update");
        for (WaresShop waresShop : mAdapter.getData()) {
            // Only the first row with the matching cart code takes the accepted quantity; the
            // count control never changes the row itself.
            if (waresShop.getCartCode().equals(carCode)) {
                waresShop.setNum(goodsNum);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
        calcMoney();
    }


    @Override
    public void updateNumFill(String des) {
        Kit.toast(des);
    }

    @Override
    public void updateNumFailure(String describe) {

    }

    @Override
    public void deleteSuccess(List<String> delCode) {
        EventBus.getDefault().post("carts_num_update");
        //删除成功
        List<WaresShop> shops;
        // Every row matching each code is removed; the iterator allows removal during the scan,
        // where removing through the list inside a for-each would throw
        // ConcurrentModificationException.
        for (String carCode : delCode) {
            shops = mAdapter.getData();
            Iterator<WaresShop> iterator = shops.iterator();
            while (iterator.hasNext()) {
                WaresShop next = iterator.next();
                if (next.getCartCode().equals(carCode)) {
                    iterator.remove();
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        calcMoney();
    }

    @Override
    public void deleteFailure(String describe) {
        Kit.toast(describe);
    }

    @Override
    public void onRefresh() {
        // Called by mSwipe as the refresh listener set in initListener; the load itself is done by
        // the presenter's start().
        mPresenter.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSettle:
                List<WaresShop> mData = new ArrayList<>();
                for (WaresShop waresShop : mAdapter.getData()) {
                    // Submitted items must be checked, have status 0 and a price string other than
                    // "0.00".
                    if (waresShop.isChecked() && waresShop.getStatus() == 0) {
                        if (!"0.00".equals(waresShop.getSellprice())) {
                            //已下架，无法购买的商品不提交订单 售罄状态提交订单
                            mData.add(waresShop);
                        }
                    }
                }
                if (Kit.isEmpty(mData)) {
                    Kit.toast("请选择要购买的商品！");
                } else {
                    // The chosen items go to order confirmation as one JSON array string.
                    MartKit.orderConfirm(mActivity, JSON.toJSONString(mData));
                }
                break;
        }
    }

    /**
     * Keeps select-all in step with the rows: it is checked only when every status-0 item is
     * checked, and an empty list counts as all checked.
     */
    private void cartsChanged() {
        boolean selectAll = true;
        for (WaresShop waresShop : mAdapter.getData()) {
            if (waresShop.getStatus() == 0 && !waresShop.isChecked()) {
                selectAll = false;
                break;
            }
        }
        mSelect.setChecked(selectAll);
        calcMoney();
    }

    private void calcMoney() {
        double money = 0;
        for (WaresShop waresShop : mAdapter.getData()) {
            if (waresShop.isChecked() && waresShop.getSellprice() != null && waresShop.getStatus() == 0) {
                // Sums in hundredths and divides once at the end; for example price "12.50" times
                // 2 gives 2500, shown as "￥25.00". Items without a price or with a status other
                // than 0 add nothing.
                money += Double.parseDouble(waresShop.getSellprice()) * waresShop.getNum() * 100;
            }
        }
        double m = money / 100;
        mTotalMoney.setText("￥" + String.format("%.2f", m));
    }

    private class CartsAdapter extends BaseSwipeAdapter {
        private List<WaresShop> waresShops;

        public CartsAdapter(List<WaresShop> list) {
            // A null list becomes an empty one, so getCount never sees null.
            waresShops = list == null ? new ArrayList<WaresShop>(0) : list;
        }

        public void replace(List<WaresShop> list) {
            waresShops = (list == null ? new ArrayList<WaresShop>(0) : list);
            notifyDataSetChanged();
        }

        public List<WaresShop> getData() {
            return waresShops;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // The swipe library finds each row's SwipeLayout by this id.
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            return LayoutInflater.from(mActivity).inflate(R.layout.item_adapter_carts, null);
        }

        /**
         * Rebinds the row's views and listeners to the item at this position.
         */
        @Override
        public void fillValues(int position, View convertView) {
            final SwipeLayout swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));

            CheckBox cbBox = convertView.findViewById(R.id.cbBox);
            TextView sellOut = convertView.findViewById(R.id.textSellout);
            ImageView ivPic = convertView.findViewById(R.id.ivPic);
            TextView textName = convertView.findViewById(R.id.textName);
            TextView textDelete = convertView.findViewById(R.id.textDelete);
            TextView textPrice = convertView.findViewById(R.id.textPrice);
            final CountControlView countView = convertView.findViewById(R.id.countView);

            // bean is final so the listeners below act on this position's item.
            final WaresShop bean = waresShops.get(position);

            //判断商品是否上架
            if (bean.getStatus() == 1 || bean.getStatus() == 2) {
                //下架或删除
                cbBox.setVisibility(View.INVISIBLE);
                // A row with status 1 or 2 keeps its space but loses the check box and shows the
                // sold-out label; every other status is checkable.
                sellOut.setVisibility(View.VISIBLE);
            } else {
                //上架（包括售罄状态）
                cbBox.setVisibility(View.VISIBLE);
                sellOut.setVisibility(View.GONE);
            }
            // The check box is set from the item's flag each time, so a reused row view does not
            // keep the previous item's state.
            cbBox.setChecked(bean.isChecked());
            ImageLoader.displayImage(bean.getPicURL(), ivPic, R.mipmap.holder_goods_bigger);
            textName.setText(bean.getGoodsName());
            textPrice.setText("￥" + bean.getSellprice());
            countView.setCount(bean.getNum());

            cbBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the item flag, then cartsChanged recomputes select-all and the
                    // total.
                    bean.setChecked(!bean.isChecked());
                    notifyDataSetChanged();
                    cartsChanged();
                }
            });

            countView.setOnCountListener(new CountControlView.OnCountListener() {
                @Override
                public void add(int value) {
                    // add and reduce both send the control's new value; the row keeps its old
                    // count until updateNumSuccess confirms it.
                    mPresenter.updateNum(bean.getCartCode(), value);
                }

                @Override
                public void reduce(int value) {
                    mPresenter.updateNum(bean.getCartCode(), value);
                }
            });

            textDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the swipe before the confirm dialog opens.
                    swipeLayout.close();
                    Kit.showDialog(mActivity, "确定删除此商品？", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            materialDialog.dismiss();
                            List<String> cartCodes = new ArrayList<>();
                            cartCodes.add(bean.getCartCode());
                            // Deletes only this row's cart code, wrapped in a one-item list.
                            mPresenter.delete(cartCodes);
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    });
                }
            });
        }

        @Override
        public int getCount() {
            return waresShops.size();
        }

        @Override
        public Object getItem(int position) {
            return waresShops.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift when rows are removed.
            return position;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The pager reports visibility here: logged-out users see the login prompt, and logged-in
        // users get the list hidden and a refresh started.
        if (getUserVisibleHint()) {
            if (!UserData.isLogin()) {
                unLoginLayout();
            } else {
                loginLayout();
                refreshData();
            }
        }
    }

    /**
     * Hides the list, settle bar and login prompt until a load result arrives; mMsg is left as it
     * was.
     */
    private void loginLayout() {
        mUnlogin.setVisibility(View.GONE);
        mList.setVisibility(View.GONE);
        mSettleView.setVisibility(View.GONE);
    }

    private void unLoginLayout() {
        mUnlogin.setVisibility(View.VISIBLE);
        mMsg.setVisibility(View.GONE);
        mList.setVisibility(View.GONE);
        mSettleView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEventMainThread(String action) {
        // Refreshes on "carts_update" from the bus; other actions are ignored.
        if (action.equals("carts_update")) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the bus stops delivering to a destroyed fragment.
        EventBus.getDefault().unregister(this);
    }
}
