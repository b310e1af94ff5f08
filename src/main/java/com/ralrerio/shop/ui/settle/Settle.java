/*
 * A cart screen that lists items in swipeable rows and totals the checked ones. Constructing the
 * presenter loads the cart (constructor → setPresenter → start → selectCarts), and the result goes
 * into the adapter. Check marks live on the WaresShop objects in the adapter's list. calcMoney
 * re-sums them after every change. Quantity edits and deletes go to the presenter. On success the
 * local list is patched and "carts_num_update" is posted on EventBus. Settling serializes the
 * qualifying items to JSON for order confirmation. The screen is registered for String events and
 * finishes on "close_settle".
 */
package com.ralrerio.shop.ui.settle;

import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.android.library.base.BaseActivity;
import com.android.library.kit.ImageLoader;
import com.android.library.kit.Kit;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.widget.CountControlView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_settle)
public class Settle extends BaseActivity implements SettleContract.View {

    @ViewInject(R.id.listView)
    private ListView mList;
    private CartsAdapter mAdapter;

    @ViewInject(R.id.textMsg)
    private TextView mMsg;
    @ViewInject(R.id.reSettle)
    private RelativeLayout mSettleView;
    @ViewInject(R.id.cbSelect)
    private CheckBox mSelect;
    @ViewInject(R.id.textMoney)
    private TextView mTotalMoney;

    private SettleContract.Presenter mPresenter;

    @Override
    protected void initView() {
        getTitlebar().setTitleText(getResources().getString(R.string.carts));
        // Injection must come before any use of mList, mSelect or the other @ViewInject fields.
        x.view().inject(this);
        // Registration lets onEventMainThread receive String events posted on the default bus.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        // The presenter assigns itself through setPresenter, whose start() requests the cart at
        // once. The reply reaches success() or empty(), which rely on the adapter built on the
        // next lines.
        new SettlePresenter(this);
        // The adapter starts empty until success() replaces its data.
        mAdapter = new CartsAdapter(new ArrayList<WaresShop>(0));
        mList.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        // Select-all copies the box's new state onto every status-0 item only. Items with any
        // other status keep their flag.
        mSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<WaresShop> shops = mAdapter.getData();
                for (WaresShop waresShop : shops) {
                    if(0 != waresShop.getStatus()) {
                        continue;
                    }
                    waresShop.setChecked(mSelect.isChecked());
                }
                mAdapter.notifyDataSetChanged();
                calcMoney();
            }
        });
    }

    /**
     * 计算金额
     */
    private void calcMoney() {
        // The total is rebuilt from zero on every call, from the adapter's current list.
        double money = 0.00f;
        List<WaresShop> shops = mAdapter.getData();
        for (WaresShop waresShop: shops) {
            if(!waresShop.isChecked()) {
                continue;
            }
            // An item without a price adds nothing to the total.
            if(waresShop.getSellprice() == null) {
                continue;
            }
            if(0 != waresShop.getStatus()) {
                continue;
            }
            // Amounts are summed in hundredths and divided once afterwards. For example, price
            // "12.50" with num 2 adds 2500, and 2500 / 100 is shown as "￥25.00".
            money += Double.parseDouble(waresShop.getSellprice()) * waresShop.getNum() * 100;
        }
        money /= 100;
        // The "%.2f" format rounds the total to two decimals.
        mTotalMoney.setText("￥" + String.format("%.2f", money));
    }

    @Override
    public void setPresenter(SettleContract.Presenter presenter) {
        this.mPresenter = presenter;
        // start() reloads the cart, so every call to setPresenter triggers a new cart query.
        this.mPresenter.start();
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
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        Kit.toast(describe);
    }

    /**
     * Only the message text stays visible here. success() reverses these visibilities.
     */
    @Override
    public void empty(String des) {
        mMsg.setText(des);
        mMsg.setVisibility(View.VISIBLE);
        mList.setVisibility(View.GONE);
        mSettleView.setVisibility(View.GONE);
    }

    @Override
    public void success(List<WaresShop> mDatas) {
        mList.setVisibility(View.VISIBLE);
        mSettleView.setVisibility(View.VISIBLE);
        mMsg.setVisibility(View.GONE);
        // The select-all box is not recomputed here and keeps its previous state. Only the list
        // and the total follow the new data.
        mAdapter.replace(mDatas);
        calcMoney();
    }

    @Override
    public void failure() {

    }

    @Override
    public void updateNumSuccess(String carCode, int goodsNum) {
        // 通知购物车角标刷新
        EventBus.getDefault().post("carts_num_update");
        // Only the first item with a matching cart code gets the new quantity. If none matches,
        // the list is still redrawn and the total recomputed unchanged.
        List<WaresShop> shops = mAdapter.getData();
        for (WaresShop waresShop : shops) {
            if(waresShop.getCartCode().equals(carCode)) {
                waresShop.setNum(goodsNum);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
        calcMoney();
    }

    @Override
    public void updateNumFill(String des) {
        // The presenter sends code 1008 replies here, and their describe text is shown as a toast.
        Kit.toast(des);
    }

    @Override
    public void updateNumFailure(String des) {

    }

    @Override
    public void deleteSuccess(List<String> carCodes) {
        // 通知购物车角标刷新
        EventBus.getDefault().post("carts_num_update");
        // Every item whose cart code matches any given code is removed. The list is fetched again
        // for each code. A list emptied this way stays visible with a zero total, because empty()
        // is not called.
        for (String carCode: carCodes) {
            List<WaresShop> shops = mAdapter.getData();
            for(Iterator<WaresShop> it = shops.iterator(); it.hasNext();) {
                WaresShop waresShop = it.next();
                if(waresShop.getCartCode().equals(carCode)) {
                    // Removing through the iterator allows deletion during traversal. Calling
                    // shops.remove inside a for-each would throw ConcurrentModificationException.
                    it.remove();
                }
            }
        }
        mAdapter.notifyDataSetChanged();
        calcMoney();
    }

    @Override
    public void deleteFailure(String des) {
        Kit.toast(des);
    }

    @Event({R.id.btnSettle})
    private void settleClick(View v) {
        switch (v.getId()) {
            case R.id.btnSettle:
                List<WaresShop> mData = new ArrayList<>();
                List<WaresShop> shops = mAdapter.getData();
                for (WaresShop waresShop : shops) {
                    // 被选中计入结算
                    if(waresShop.isChecked() && 0 == waresShop.getStatus() && !"0.00".equals(waresShop.getSellprice())) {
                        mData.add(waresShop);
                    }
                }
                // If nothing qualifies, a toast is shown and no order screen opens.
                if(Kit.isEmpty(mData)) {
                    Kit.toast("请选择要购买的商品！");
                    return;
                }
                // The qualifying items are passed as one fastjson string to the order confirmation
                // screen.
                MartKit.orderConfirm(mContext, JSON.toJSONString(mData));
                break;
        }
    }

    /**
     * 购物车商品选中状态改变
     */
    private void cartsChanged() {
        // Status-0 items count here, sold-out ones included. An unchecked sold-out item therefore
        // keeps select-all unchecked. An empty list sets it checked.
        boolean selectAll = true;
        List<WaresShop> shops = mAdapter.getData();
        for (WaresShop shop : shops) {
            if(0 == shop.getStatus() && !shop.isChecked()) {
                selectAll = false;
                break;
            }
        }
        // Calling setChecked from code does not fire mSelect's OnClickListener, so this does not
        // re-apply the state to the items.
        mSelect.setChecked(selectAll);
        calcMoney();
    }

    /**
     * The adapter holds the cart list that calcMoney, cartsChanged and the settle handler all
     * read. generateView inflates a row, and fillValues binds it to the WaresShop at that
     * position.
     */
    private class CartsAdapter extends BaseSwipeAdapter {

        private List<WaresShop> waresShops;

        public CartsAdapter(List<WaresShop> waresShops) {
            // A null list becomes an empty one, so getCount and getItem never see null. replace
            // does the same.
            this.waresShops = waresShops == null ? new ArrayList<WaresShop>(0) : waresShops;
        }

        /**
         * 替换数据
         * @param list
         */
        public void replace(List<WaresShop> list) {
            this.waresShops = list == null ? new ArrayList<WaresShop>(0) : list;
            notifyDataSetChanged();
        }

        /**
         * 获取当前适配器数据
         *
         * @return
         */
        public List<WaresShop> getData() {
            // This returns the live list, not a copy. Select-all and deleteSuccess change it in
            // place and then call notifyDataSetChanged.
            return waresShops;
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            // This id tells the swipe base adapter which child of the row is the SwipeLayout.
            return R.id.swipe;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            return LayoutInflater.from(mContext).inflate(R.layout.item_adapter_carts, null);
        }

        @Override
        public void fillValues(int position, View convertView) {
            final SwipeLayout swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
            final CheckBox cbBox = convertView.findViewById(R.id.cbBox);
            TextView sellOut = convertView.findViewById(R.id.textSellout);
            ImageView ivPic = convertView.findViewById(R.id.ivPic);
            TextView textName = convertView.findViewById(R.id.textName);
            TextView textDelete = convertView.findViewById(R.id.textDelete);
            TextView textPrice = convertView.findViewById(R.id.textPrice);
            final CountControlView countView = convertView.findViewById(R.id.countView);
            // The listeners below capture this item, so each one acts on the item the row was
            // bound to.
            final WaresShop bean = waresShops.get(position);

            // 已经售空
            if (bean.getStatus() == 1 || bean.getStatus() == 2) {
                cbBox.setVisibility(View.INVISIBLE);
                sellOut.setVisibility(View.VISIBLE);
            } else {
                cbBox.setVisibility(View.VISIBLE);
                sellOut.setVisibility(View.GONE);
            }
            // Rows are reused, so the check mark is reset from the model on every bind.
            cbBox.setChecked(bean.isChecked());

            ImageLoader.displayImage(bean.getPicURL(), ivPic, R.mipmap.holder_goods_bigger);
            textName.setText(bean.getGoodsName());
            textPrice.setText("￥" + bean.getSellprice());
            countView.setCount(bean.getNum());

            cbBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The model flag is flipped instead of reading the checkbox. cartsChanged then
                    // refreshes select-all and the total.
                    bean.setChecked(!bean.isChecked());
                    notifyDataSetChanged();
                    cartsChanged();
                }
            });

            // Both directions send the new count to the presenter. The model's num changes only in
            // updateNumSuccess, and the next redraw uses that value.
            countView.setOnCountListener(new CountControlView.OnCountListener() {
                @Override
                public void add(int value) {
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
                    // The row closes before the dialog opens. Confirming deletes only this item's
                    // cart code, and cancelling just dismisses the dialog.
                    swipeLayout.close();
                    Kit.showDialog(mContext, "确定删除此商品？", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            List<String> cartCodes = new ArrayList<>();
                            cartCodes.add(bean.getCartCode());
                            mPresenter.delete(cartCodes);
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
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
            // The row position doubles as the item id.
            return position;
        }
    }

    /**
     * 收到关闭结算页事件时关闭页面
     * @param action
     */
    @Subscribe
    public void onEventMainThread(String action) {
        // Other strings are ignored, including the "carts_num_update" events this screen posts
        // itself.
        if("close_settle".equals(action)) {
            finish();
        }
    }
}
