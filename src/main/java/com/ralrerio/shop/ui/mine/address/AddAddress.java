/*
 * Collects a new receiving address (name, phone, region and detail text) and submits it with
 * MartRequest.addReceiveAddress. The province, city and district fields are filled either by the
 * RegionSelect result under request code 1 or by a location fix. A fix also writes the detail text
 * and starts an input-tips query whose results fill a bottom dialog of nearby addresses; tapping
 * one copies it into the detail field. The dialog, adapter and location helper are created in
 * initData, so the click handlers depend on it having run. On a successful save, the string event
 * "address_added" is posted on EventBus and the screen finishes.
 */
package com.ralrerio.shop.ui.mine.address;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.kit.L;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.ralrerio.shop.R;
import com.ralrerio.shop.location.LocationHelper;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.mine.RegionSelect;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_mine_address_add)
public class AddAddress extends BaseActivity implements AMapLocationListener, Inputtips.InputtipsListener {

    @ViewInject(R.id.editName)
    private EditText editName;

    @ViewInject(R.id.editPhone)
    private EditText editPhone;

    @ViewInject(R.id.textRegion)
    private TextView regionText;

    @ViewInject(R.id.editAddress)
    private EditText editAddress;

    @ViewInject(R.id.status)
    private ImageView statusIcon;

    /**
     * Bottom dialog built in initData; its progress bar, result text and list below are found
     * inside it, and nearClick, onLocationChanged and onGetInputtips switch which of the three is
     * visible.
     */
    private Dialog nearDialog;
    private ProgressBar progressBar;
    private TextView resultText;
    private ListView listView;

    /**
     * Set by onActivityResult or by a successful location fix; validateInput rejects the save
     * until all three are non-empty.
     */
    private String province;
    private String city;
    private String district;

    private NearAddressAdapter adapter;

    private LocationHelper locationHelper;

    /**
     * Text of the last nearby address tapped in the dialog; onGetInputtips compares each new tip
     * against it so the same address stays checked after a reload.
     */
    private String selectedAddress;

    @Override
    protected void initView() {
        // Binds the @ViewInject fields and routes the @Event click methods below to their views.
        x.view().inject(this);
        // The right-hand title text acts as the save button and is handled by onRightTextClick.
        getTitlebar().setTitleText(getResources().getString(R.string.create_new_address)).setRightText("保存");
    }

    @Override
    protected void initData() {
        locationHelper = LocationHelper.init();
        // Every fix from startLocation is delivered to onLocationChanged on this activity.
        locationHelper.setLocationListener(this);

        nearDialog = new Dialog(mContext, R.style.BaseDialogTheme);
        nearDialog.setCancelable(true);
        nearDialog.setContentView(R.layout.view_dialog_near_address);
        progressBar = nearDialog.findViewById(R.id.progress);
        resultText = nearDialog.findViewById(R.id.result);
        listView = nearDialog.findViewById(R.id.list);
        // The adapter starts empty, and nearClick uses a count of zero to decide whether a
        // location request is still needed.
        adapter = new NearAddressAdapter(mContext, R.layout.item_adapter_near_address, new ArrayList
                <NearAddress>(0));
        listView.setAdapter(adapter);
        // Pins the dialog to the bottom of the window and stretches it to the full display width.
        Window window = nearDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager m = window.getWindowManager();
        WindowManager.LayoutParams p = window.getAttributes();
        Display d = m.getDefaultDisplay();
        p.width = d.getWidth();
        window.setAttributes(p);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        // Rotates the status icon back to 0 degrees, undoing the 90-degree turn made in nearClick.
        nearDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                statusIcon.animate().setDuration(0);
                statusIcon.animate().rotation(0);
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.textRegion)
    private void reginClick(View v) {
        Intent intent = new Intent(mContext, RegionSelect.class);
        // Request code 1 is the only code onActivityResult accepts.
        startActivityForResult(intent, 1);
    }

    @Event(R.id.location)
    private void locationClick(View v) {
        // The fix overwrites the region and detail text in onLocationChanged, even if the user
        // typed them by hand.
        locationHelper.startLocation();
    }

    @Event(R.id.near)
    private void nearClick(View v) {
        // A zero duration makes the rotation jump rather than animate.
        statusIcon.animate().setDuration(0);
        statusIcon.animate().rotation(90);
        nearDialog.show();
        // With no cached tips, the list is hidden, the spinner is shown and a new location request
        // starts. Otherwise the earlier tips are shown again without any new request.
        if (adapter.getCount() == 0) {
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            locationHelper.startLocation();
            resultText.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onRightTextClick(View v) {
        super.onRightTextClick(v);
        String name = editName.getText().toString();
        String phone = editPhone.getText().toString();
        String address = editAddress.getText().toString();
        // District is passed in the area slot, and the argument order matches both validateInput
        // and addReceiveAddress.
        if (validateInput(district, city, address, province, name, phone)) {
            mLoading.show();
            MartRequest.addReceiveAddress(district, city, address, province, name, phone, new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject json = JSON.parseObject(response);
                        int code = json.getIntValue("code");
                        String describe = json.getString("describe");
                        // Posting "address_added" makes AddressList start a refresh, so the new
                        // row appears there after finish.
                        if (code == MartRequest.REQUEST_OK) {
                            EventBus.getDefault().post("address_added");
                            Kit.toast(describe);
                            finish();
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
                    Kit.toast("添加地址失败！");
                }
            });
        }
    }

    // Shows a warning for the first invalid field and returns false, else true
    private boolean validateInput(String area, String city, String detailAddress, String
            province, String receiveName, String receivePhone) {
        // Checks run in order and stop at the first failure, so an empty name is reported even
        // when the phone is empty too.
        if (Kit.isEmpty(receiveName)) {
            Kit.toast("请输入收货人姓名！");
            return false;
        }

        if (Kit.isEmpty(receivePhone)) {
            Kit.toast("请输入联系电话！");
            return false;
        }

        // The format check is only reached with a non-empty phone, so an empty value always gets
        // the earlier message.
        if ((!Kit.isMobileNO(receivePhone))) {
            Kit.toast("请输入合法的手机号码！");
            return false;
        }

        // These fields are only filled by RegionSelect or a location fix, so typing in the detail
        // field alone never satisfies this check.
        if (Kit.isEmpty(province) || Kit.isEmpty(city) || Kit.isEmpty(area)) {
            Kit.toast("请选择地区！");
            return false;
        }

        if (Kit.isEmpty(detailAddress)) {
            Kit.toast("请输入详细地址！");
            return false;
        }

        // The trimmed length must be at least 5, so "1234" is rejected and "12345" passes. A value
        // of only spaces passes the empty check above but fails here.
        if (detailAddress.trim().length() < 5) {
            Kit.toast("详细地址长度不得少于五位！");
            return false;
        }

        return true;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        mLoading.dismiss();
        // An error code of 0 is a successful fix; any other code takes the failure branch.
        if (aMapLocation.getErrorCode() == 0) {
            String address = aMapLocation.getAddress();
            province = aMapLocation.getProvince();
            city = aMapLocation.getCity();
            district = aMapLocation.getDistrict();
            // Joins the three parts with single spaces, the same format onActivityResult uses.
            regionText.setText(province + " " + city + " " + district);
            editAddress.setText(address);

            // Uses the fix's AOI name as the keyword, limited to the fix's city; results arrive in
            // onGetInputtips.
            InputtipsQuery inputquery = new InputtipsQuery(aMapLocation
                    .getAoiName(), city);
            inputquery.setCityLimit(true);//限制在当前城市
            Inputtips inputTips = new Inputtips(mContext, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        } else {
            L.d(JSON.toJSONString(aMapLocation));
            Kit.toast("定位失败，请检查您的GPS开关或者定位服务是否开启！");
            // Shows the result text in place of the list and spinner, so an open dialog does not
            // keep spinning.
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            resultText.setVisibility(View.VISIBLE);
        }
        // Stops after every callback, success or failure, so each startLocation call yields a
        // single fix.
        locationHelper.stopLocation();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // A null or empty tip list (none found, or the query failed) drops the old tips and shows
        // the result text.
        if (!Kit.isEmpty(list)) {
            List<NearAddress> addresses = new ArrayList<>();
            for (Tip tip : list) {
                // Tips with no address are dropped; for example, three tips where one has a blank
                // address give two rows.
                if (!Kit.isEmpty(tip.getAddress())) {
                    NearAddress a = new NearAddress();
                    a.setAddress(tip.getAddress());
                    if (tip.getAddress().equals(selectedAddress)) {
                        a.setChecked(true);
                    }
                    addresses.add(a);
                }
            }
            adapter.replaceAll(addresses);
            // If every tip was dropped above, the count is zero and the result text is shown
            // instead of an empty list.
            if (adapter.getCount() == 0) {
                listView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                resultText.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                resultText.setVisibility(View.GONE);
            }
        } else {
            adapter.clear();
            listView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            resultText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each NearAddress row to its text and a checked or unchecked icon, and handles row
     * taps.
     */
    private class NearAddressAdapter extends QuickAdapter<NearAddress> {

        public NearAddressAdapter(Context context, int layoutResId, List<NearAddress> data) {
            super(context, layoutResId, data);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, final NearAddress item) {
            helper.setText(R.id.textAddress, item.getAddress());
            if (item.isChecked()) {
                helper.setImageResource(R.id.check, R.mipmap.pay_checked);
            } else {
                helper.setImageResource(R.id.check, R.mipmap.pay_uncheck);
            }
            // The listener is set again on every bind so it captures the item currently shown in
            // this row.
            helper.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nearDialog.dismiss();
                    editAddress.setText(item.getAddress());
                    selectedAddress = item.getAddress();
                    // Unchecks every row before checking the tapped one, so at most one row shows
                    // as checked.
                    for (NearAddress address : data) {
                        address.setChecked(false);
                    }
                    item.setChecked(true);
                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needs both RESULT_OK and request code 1; the names come from the provinceName, cityName
        // and districtName extras.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            province = data.getStringExtra("provinceName");
            city = data.getStringExtra("cityName");
            district = data.getStringExtra("districtName");
            String region = province + " " + city + " " + district;
            regionText.setText(region);
            regionText.setGravity(Gravity.LEFT);
        }
    }
}
