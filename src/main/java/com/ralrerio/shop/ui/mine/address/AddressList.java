/*
 * Shows the user's receiving addresses in a pull-to-refresh list that is reloaded from
 * getReceivedAddresslist each time a refresh starts. Refreshes start by calling
 * setRefreshing(true): once on launch, after an "address_added" string event, and after a delete.
 * Each row can be made the default, deleted after a confirmation dialog, or opened in EditAddress.
 * With the "selectAddress" extra set, tapping a row returns it as the activity result, and each
 * non-empty load posts the default address on EventBus. The activity registers with EventBus in
 * initView and unregisters in onDestroy, receiving both String events and Address events that
 * update a matching row.
 */
package com.ralrerio.shop.ui.mine.address;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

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
public class AddressList extends BaseActivity implements OnRefreshListener {

    @ViewInject(R.id.swipeToLoadLayout)
    private SwipeToLoadLayout swipeLayout;

    @ViewInject(R.id.swipe_target)
    private RecyclerView recyclerView;

    private AddressAdapter adapter;
    /**
     * Only the starting empty list handed to the adapter; later code reads rows through
     * adapter.getData() instead.
     */
    private List<Address> addresses;

    /**
     * Read from the "selectAddress" intent extra; when true, row taps return a result and loads
     * post the default address.
     */
    private boolean selectMode;
    /**
     * Set true before each load that returns rows, and cleared once a default address has been
     * posted.
     */
    private boolean defaultPending;

    @Override
    protected void initView() {
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.manage_address));
        // Registration here is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initData() {
        selectMode = getIntent().getBooleanExtra("selectAddress", false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(layoutManager);
        addresses = new ArrayList<>(0);
        adapter = new AddressAdapter(addresses);
        // Binding to the RecyclerView lets setEmptyView be used later when a load returns no rows.
        adapter.bindToRecyclerView(recyclerView);

        swipeLayout.setLoadMoreEnabled(false);

        // Posted so it runs after layout; the first load relies on the layout calling onRefresh
        // once refreshing is set, rather than a direct call.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });

        // Adds a 20-unit divider in the given color between rows.
        recyclerView.addItemDecoration(new DecorationLine(mContext, LinearLayoutManager
                .VERTICAL, 20, ContextCompat.getColor(mContext, R.color.color_dfdfdf)));
    }

    @Override
    protected void initListener() {
        swipeLayout.setOnRefreshListener(this);
        // Row taps are only bound in select mode; otherwise only the row's own buttons react.
        if (selectMode) {
            adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Reads from the outer adapter field rather than the callback's adapter
                    // parameter.
                    Address address = AddressList.this.adapter.getData().get(position);
                    Intent intent = new Intent();
                    intent.putExtra("address",address);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        MartRequest.getReceivedAddresslist(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                swipeLayout.setRefreshing(false);
                try {
                    JSONObject json = JSON.parseObject(response);
                    int code = json.getIntValue("code");
                    // Only code 1001 is treated as success here; any other code falls through to
                    // the empty view below.
                    if (code == 1001) {
                        JSONObject msg = json.getJSONObject("messageBody");
                        JSONArray result = msg.getJSONArray("result");
                        List<Address> mDatas = JSON.parseArray(result.toJSONString(), Address
                                .class);
                        if (!Kit.isEmpty(mDatas)) {
                            defaultPending = true;
                            adapter.setNewData(mDatas);
                            // In select mode, hand the default address ("0") to subscribers
                            if(defaultPending && selectMode){
                                for(Address address : adapter.getData()){
                                    if("0".equals(address.getIfDefault())){
                                        EventBus.getDefault().post(address);
                                        defaultPending = false;
                                    }
                                }
                            }
                        } else {
                            defaultPending = true;
                            adapter.setNewData(new ArrayList<Address>(0));
                            adapter.setEmptyView(R.layout.view_data_empty);
                        }
                    } else {
                        // Any code other than 1001 clears the rows and shows the empty view.
                        adapter.setNewData(new ArrayList<Address>(0));
                        adapter.setEmptyView(R.layout.view_data_empty);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                swipeLayout.setRefreshing(false);
                Kit.toast("获取地址列表失败！");
            }
        });
    }

    @Subscribe
    public void onEventMainThread(String msg) {
        // Other strings are ignored; the refresh is posted to the view queue the same way as on
        // launch.
        if ("address_added".equals(msg)) {
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    swipeLayout.setRefreshing(true);
                }
            });
        }
    }

    @Subscribe
    public void onEventMainThread(Address address) {
        // Matches the row by id and copies six fields but not ifDefault, stopping at the first
        // match. The list is redrawn even if no row matched.
        for (Address a : adapter.getData()) {
            if (address.getId().equals(a.getId())) {
                a.setArea(address.getArea());
                a.setCity(address.getCity());
                a.setProvince(address.getProvince());
                a.setReceiveName(address.getReceiveName());
                a.setReceivePhone(address.getReceivePhone());
                a.setDetailAddress(address.getDetailAddress());
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Event(R.id.add)
    private void addClick(View v) {
        Intent intent = new Intent(mContext, AddAddress.class);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Binds each Address row to its name, phone, address text, default checkbox and delete and
     * edit actions.
     */
    private class AddressAdapter extends BaseQuickAdapter<Address, BaseViewHolder> {

        public AddressAdapter(List<Address> data) {
            super(R.layout.item_adapter_address, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, final Address item) {
            helper.setText(R.id.textName, item.getReceiveName());
            helper.setText(R.id.textPhone, item.getReceivePhone());
            // Area and detail address are joined with no space; for example, province "P", city
            // "C", area "A" and detail "Road 1" give "P C ARoad 1".
            helper.setText(R.id.textAddress, item.getProvince() + " " + item.getCity() + " " +
                    item.getArea() + item.getDetailAddress());

            // "0" marks the default address
            CheckBox checkBox = helper.getView(R.id.cbDefault);
            // An ifDefault value of "0" marks the default address.
            checkBox.setChecked("0".equals(item.getIfDefault()));
            // The size test is true whenever a row is being bound, so only non-default rows get an
            // enabled checkbox, and the default row's checkbox cannot be tapped.
            if (mData.size() >= 1 && !"0".equals(item.getIfDefault())) {
                checkBox.setEnabled(true);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mLoading.show();
                        // Only non-default rows reach this point, so ifDefault is not "0" and the
                        // value sent is "0"; for example, a row with "1" sends "0".
                        MartRequest.settingDefaultAddress("" + item.getId(), item.getIfDefault()
                                .equals("0") ? "1" : "0", new Http.OnHttpListener() {
                            @Override
                            public void onSuccess(String response) {
                                mLoading.dismiss();
                                try {
                                    JSONObject json = JSON.parseObject(response);
                                    int code = json.getIntValue("code");
                                    String describe = json.getString("describe");
                                    if (code == MartRequest.REQUEST_OK) {
                                        // On success, the tapped row becomes "0" and every other
                                        // row becomes "1", leaving exactly one default in the
                                        // list.
                                        for (Address a : adapter.getData()) {
                                            if (item.getId().equals(a.getId())) {
                                                a.setIfDefault("0");
                                            } else {
                                                a.setIfDefault("1");
                                            }
                                        }
                                        adapter.notifyDataSetChanged();
                                        Kit.toast(describe);
                                    } else {
                                        // Redraws even on a refused request so that convert resets
                                        // the tapped checkbox from the unchanged ifDefault value.
                                        adapter.notifyDataSetChanged();
                                        Kit.toast(describe);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String describe) {
                                mLoading.dismiss();
                                adapter.notifyDataSetChanged();
                                Kit.toast("设置失败！");
                            }
                        });
                    }
                });
            } else {
                checkBox.setEnabled(false);
            }
            helper.setOnClickListener(R.id.textDelete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The first callback confirms the delete; the second only closes the dialog.
                    Kit.showDialog(mContext, "是否删除该地址？", new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                            mLoading.show();
                            MartRequest.deleteReceiveAddress("" + item.getId(), new Http
                                    .OnHttpListener() {
                                @Override
                                public void onSuccess(String response) {
                                    mLoading.dismiss();
                                    try {
                                        JSONObject json = JSON.parseObject(response);
                                        int code = json.getIntValue("code");
                                        String describe = json.getString("describe");
                                        if (code == MartRequest.REQUEST_OK) {
                                            // Removes the first row with the deleted id right away
                                            // so it disappears before the reload finishes.
                                            Iterator<Address> iterator = adapter.getData()
                                                    .iterator();
                                            while (iterator.hasNext()) {
                                                if (item.getId().equals(iterator.next().getId())) {
                                                    iterator.remove();
                                                    break;
                                                }
                                            }
                                            adapter.notifyDataSetChanged();
                                            // Then starts a full reload from the server, the same
                                            // way as on launch.
                                            recyclerView.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    swipeLayout.setRefreshing(true);
                                                }
                                            });

                                            // Announces the deleted id as an "address_delete"
                                            // AnyEvent to other EventBus subscribers.
                                            AnyEvent msg = new AnyEvent();
                                            msg.action = "address_delete";
                                            msg.extra = item.getId();
                                            EventBus.getDefault().post(msg);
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
                                    Kit.toast("删除地址失败！");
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
            helper.setOnClickListener(R.id.textEdit, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, EditAddress.class);
                    // Passes the row's Address object to EditAddress under the same "address" key
                    // used for the select-mode result.
                    intent.putExtra("address", item);
                    mContext.startActivity(intent);
                }
            });
        }
    }
}
