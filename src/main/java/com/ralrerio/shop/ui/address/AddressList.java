/*
 * Lists the user's shipping addresses and lets them set a default, delete, edit or add one. When
 * opened with selectAddress true, it returns the tapped address as the activity result. initData
 * builds an AddressPresenter, which hands itself back through setPresenter, and starts a
 * pull-to-refresh once the view is attached, so the list loads through onRefresh. Changes made on
 * other screens arrive over EventBus: an "address_added" string reloads the list, and an Address
 * object patches the matching row in place. Throughout, an ifDefault of "0" marks the default
 * address.
 */
package com.ralrerio.shop.ui.address;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.widget.DecorationLine;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Address;
import com.ralrerio.shop.entity.AnyEvent;
import com.ralrerio.shop.ui.address.add.AddAddress;
import com.ralrerio.shop.ui.address.edit.EditAddress;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_address_list)
public class AddressList extends BaseActivity implements AddressContract.View, OnRefreshListener {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout mSwipeToLoadLayout;
    @ViewInject(R.id.swipe_target)
    private RecyclerView mRecyclerView;
    /**
     * Set only through setPresenter, which the AddressPresenter constructor calls in initData; it
     * is null before that.
     */
    private AddressContract.Presenter mPresenter;
    private List<Address> mList;
    private AddressAdapter mAdapter;
    /**
     * Read from the intent in initData and used by initListener to decide whether rows can be
     * picked.
     */
    private boolean selectAddress;

    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.manage_address));
        // Registration here pairs with the unregister in onDestroy; both onEventMainThread methods
        // depend on it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        selectAddress = getIntent().getBooleanExtra("selectAddress", false);
        new AddressPresenter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(layoutManager);
        mList = new ArrayList<>(0);
        mAdapter = new AddressAdapter(mList);
        mAdapter.bindToRecyclerView(mRecyclerView);
        mSwipeToLoadLayout.setLoadMoreEnabled(false);
        // Posting waits until the RecyclerView is attached before showing the refresh spinner, and
        // the list is then loaded through onRefresh.
        mRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(true);
            }
        });
        mRecyclerView.addItemDecoration(new DecorationLine(mContext,
                LinearLayoutManager.VERTICAL, 20,
                ContextCompat.getColor(mContext, R.color.color_dfdfdf)));
    }

    @Override
    protected void initListener() {
        mSwipeToLoadLayout.setOnRefreshListener(this);
        if (selectAddress) {
            // Only in select mode: the tapped address is returned to the caller and the screen
            // closes. Otherwise a row tap does nothing.
            mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    Address address = mAdapter.getData().get(position);
                    Intent intent = new Intent();
                    // The Address is passed as an intent extra, which requires it to be
                    // Serializable or Parcelable.
                    intent.putExtra("address", address);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void setPresenter(AddressContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void error(String error) {
        Kit.toast(error);
    }

    @Override
    public void describe(String describe) {
        Kit.toast(describe);
    }

    @Override
    public void emptyAddress() {
        // The rows are cleared first so stale addresses disappear before the empty layout is
        // shown.
        mAdapter.setNewData(new ArrayList<Address>(0));
        mAdapter.setEmptyView(R.layout.view_data_empty);
    }

    @Override
    public void settingDefaultSuccess(String id) {
        // Only one default is kept: for id "7", the row with id 7 gets "0" and every other row
        // gets "1".
        for (Address addAddress : mAdapter.getData()) {
            if (id.equals(addAddress.getId())) {
                addAddress.setIfDefault("0");
            } else {
                addAddress.setIfDefault("1");
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void deleteAddressSuccess(String id) {
        // Only the first row with a matching id is removed, so the list updates at once; the
        // server reload below then replaces it.
        Iterator<Address> iterator = mAdapter.getData().iterator();
        while (iterator.hasNext()) {
            if (id.equals(iterator.next().getId())) {
                iterator.remove();
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
        mPresenter.getReceivedAddressList();//刷新地址列表
        // Other subscribers get the deleted id, so any screen holding that address can drop it.
        AnyEvent anyEvent = new AnyEvent();
        anyEvent.action = "address_delete";
        anyEvent.extra = id;
        EventBus.getDefault().post(anyEvent);//通知地址已删除
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        mSwipeToLoadLayout.setRefreshing(refreshing);
    }

    @Override
    public void refreshSuccess(List<Address> mDatas) {
        mAdapter.setNewData(mDatas);
    }

    @Override
    public void onRefresh() {
        mPresenter.getReceivedAddressList();
    }

    @Subscribe
    public void onEventMainThread(String action) {
        // Any other string event is ignored.
        if ("address_added".equals(action)) {
            mPresenter.getReceivedAddressList();
        }
    }

    @Subscribe
    public void onEventMainThread(Address _address) {
        // Copies the edited fields onto the row with the same id; ifDefault is not copied. If no
        // row matches, the data is unchanged but the adapter is still refreshed.
        for (Address address : mAdapter.getData()) {
            if (_address.getId().equals(address.getId())) {
                address.setArea(_address.getArea());
                address.setCity(_address.getCity());
                address.setProvince(_address.getProvince());
                address.setReceiveName(_address.getReceiveName());
                address.setReceivePhone(_address.getReceivePhone());
                address.setDetailAddress(_address.getDetailAddress());
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * xUtils binds this click handler during the inject call in initView.
     */
    @Event(value = {R.id.buttonAdd})
    private void addClick(View view) {
        Intent intent = new Intent(mContext, AddAddress.class);
        startActivity(intent);
    }

    private class AddressAdapter extends BaseQuickAdapter<Address, BaseViewHolder> {

        public AddressAdapter(@Nullable List<Address> data) {
            super(R.layout.item_adapter_address, data);
        }

        @Override
        protected void convert(final BaseViewHolder helper, final Address item) {
            helper.setText(R.id.textName, item.getReceiveName());
            helper.setText(R.id.textPhone, item.getReceivePhone());
            // Province, city and area are joined by spaces and the detail is appended directly, so
            // "A", "B", "C" and "D" show as "A B CD".
            helper.setText(R.id.textAddress, item.getProvince() + " " + item.getCity() + " " + item.getArea() + item.getDetailAddress());
            CheckBox checkBox = helper.getView(R.id.cbDefault);
            checkBox.setChecked("0".equals(item.getIfDefault()));
            // The default row's box is checked and disabled, so tapping it cannot unset the
            // default; the other rows get a listener.
            if (mData.size() < 1 || "0".equals(item.getIfDefault())) {
                checkBox.setEnabled(false);
            } else {
                checkBox.setEnabled(true);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In this branch ifDefault is never "0", so the presenter is always asked
                        // with "0", making this row the default.
                        mPresenter.settingDefaultAddress(item.getId(), item.getIfDefault().equals("0") ? "1" : "0");
                    }
                });
            }
            helper.setOnClickListener(R.id.textDelete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs only from the confirm button. The row is removed later, in
                    // deleteAddressSuccess, once the presenter reports success.
                    Kit.showDialog(mContext, "警告", "是否删除该地址？", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            mPresenter.deleteAddress(item.getId());
                        }
                    }, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
            helper.setOnClickListener(R.id.textEdit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EditAddress.class);
                    // The edit screen gets this row's object; saved edits come back through the
                    // Address event handler above.
                    intent.putExtra("address", item);
                    mContext.startActivity(intent);
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from calling into this finished activity.
        EventBus.getDefault().unregister(this);
    }
}
