/*
 * Lets the user edit a saved delivery address that arrives as the "address" intent extra, then
 * save it back to the server. fillForm copies the address into the form and into the province,
 * city and area fields; those three fields are later overwritten by a region picked in
 * RegionSelect or by a location fix, and saveClick reads them. A location fix also fills the
 * detail address and starts an input-tips query near that spot. The tips fill a bottom dialog
 * list, and tapping one copies it into the detail field. A successful save posts the updated
 * Address on EventBus and closes the screen.
 */
package com.ralrerio.shop.ui.mine.address;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.ralrerio.shop.entity.Address;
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

@ContentView(R.layout.activity_mine_address_edit)
public class EditAddress extends BaseActivity implements AMapLocationListener, Inputtips.InputtipsListener {

    @ViewInject(R.id.editName)
    private EditText nameEdit;

    @ViewInject(R.id.editPhone)
    private EditText phoneEdit;

    @ViewInject(R.id.textRegion)
    private TextView regionText;

    @ViewInject(R.id.editAddress)
    private EditText addressEdit;

    @ViewInject(R.id.status)
    private ImageView statusImage;

    /**
     * Region parts shared by fillForm, onLocationChanged and onActivityResult, and read at save
     * time, so the last of those three to run decides what is saved.
     */
    private String province;
    private String city;
    private String area;
    private LocationHelper locationService;
    private Dialog nearDialog;
    private ListView nearList;
    private TextView nearResult;
    private ProgressBar nearProgress;
    private NearAddressAdapter nearAdapter;
    /**
     * Original address from the intent; only its id is reused when saving.
     */
    private Address address;
    /**
     * Text of the last tapped nearby tip, kept so a reloaded tip list can mark it checked again.
     */
    private String selectedAddress;

    @Override
    protected void initView() {
        // Injection must run before initData, because fillForm writes to the injected views.
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.edit_address));
    }

    @Override
    protected void initData() {
        // Requires the "address" extra to be present, since fillForm and saveClick call its
        // getters.
        fillForm();
        locationService = LocationHelper.init();
        locationService.setLocationListener(this);
        // The dialog is built once and reused; its list keeps earlier results between openings.
        nearDialog = new Dialog(mContext, R.style.BaseDialogTheme);
        nearDialog.setCancelable(true);
        nearDialog.setContentView(R.layout.view_dialog_near_address);
        nearProgress = nearDialog.findViewById(R.id.progress);
        nearResult = nearDialog.findViewById(R.id.result);
        nearList = nearDialog.findViewById(R.id.list);
        nearAdapter = new NearAddressAdapter(mContext, R.layout.item_adapter_near_address, new ArrayList<NearAddress>(0));
        nearList.setAdapter(nearAdapter);
        // Show the nearby address dialog as a full-width bottom sheet
        Window window = nearDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = window.getWindowManager();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Setting the width to the display width, with bottom gravity, stretches the dialog across
        // the screen.
        lp.width = windowManager.getDefaultDisplay().getWidth();
        window.setAttributes(lp);
        window.setWindowAnimations(R.style.BottomDialogAnimation);
        // Undoes the 90-degree arrow turn made in nearClick whenever the dialog closes, whether by
        // a tap outside or by picking a tip.
        nearDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                statusImage.animate().setDuration(0);
                statusImage.animate().rotation(0);
            }
        });
    }

    /**
     * Region text joins the three parts with single spaces, for example "P C A".
     */
    private void fillForm() {
        address = (Address) getIntent().getSerializableExtra("address");
        nameEdit.setText(address.getReceiveName());
        phoneEdit.setText(address.getReceivePhone());
        province = address.getProvince();
        city = address.getCity();
        area = address.getArea();
        regionText.setText(province + " " + city + " " + area);
        addressEdit.setText(address.getDetailAddress());
    }

    @Override
    protected void initListener() {

    }

    /**
     * Request code 1 is the one onActivityResult matches to read the chosen region.
     */
    @Event(R.id.region)
    private void reginClick(View v) {
        Intent intent = new Intent(mContext, RegionSelect.class);
        startActivityForResult(intent, 1);
    }

    @Event(R.id.location)
    private void locationClick(View v) {
        // The result arrives in onLocationChanged, which also overwrites the region and detail
        // address fields.
        locationService.startLocation();
    }

    /**
     * Opens the nearby list; only an empty list starts a new location request, so later openings
     * show the earlier tips without locating again.
     */
    @Event(R.id.near)
    private void nearClick(View v) {
        statusImage.animate().setDuration(0);
        statusImage.animate().rotation(90);
        nearDialog.show();
        if (nearAdapter.getCount() == 0) {
            nearList.setVisibility(View.GONE);
            nearProgress.setVisibility(View.VISIBLE);
            // The progress view stays until onLocationChanged reports an error or onGetInputtips
            // gets a result.
            locationService.startLocation();
            nearResult.setVisibility(View.GONE);
        } else {
            nearList.setVisibility(View.VISIBLE);
            nearProgress.setVisibility(View.GONE);
        }
    }

    @Event(R.id.saveAddress)
    private void saveClick(View v) {
        // Values are read when the button is tapped; the region comes from the shared fields, not
        // from the region text.
        final String name = nameEdit.getText().toString();
        final String phone = phoneEdit.getText().toString();
        final String detailAddress = addressEdit.getText().toString();
        if (validateForm(area, city, detailAddress, province, name, phone)) {
            mLoading.show();
            // The id is turned into a string by concatenating it with an empty string.
            MartRequest.editReceiveAddress(address.getId() + "", area, city, detailAddress, province, name, phone, new Http.OnHttpListener() {
                @Override
                public void onSuccess(String body) {
                    // The loading dialog is dismissed before parsing, so a parse error that is
                    // caught below still leaves the screen usable.
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(body);
                        int code = jsonObject.getIntValue("code");
                        String describe = jsonObject.getString("describe");
                        if (code == MartRequest.REQUEST_OK) {
                            Kit.toast(describe);
                            // A fresh Address with the original id carries the saved values to any
                            // EventBus subscriber; the address from the intent is left as it was.
                            Address address1 = new Address();
                            address1.setId(address.getId());
                            address1.setArea(area);
                            address1.setCity(city);
                            address1.setProvince(province);
                            address1.setReceiveName(name);
                            address1.setReceivePhone(phone);
                            address1.setDetailAddress(detailAddress);
                            EventBus.getDefault().post(address1);
                            finish();
                        } else {
                            Kit.toast(describe);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int code, String msg) {
                    mLoading.dismiss();
                    Kit.toast("保存失败！");
                }
            });
        }
    }

    /**
     * Checks run in a fixed order, and only the first failing check shows a warning. The detail
     * address must be at least 5 characters after trimming: "1234" is rejected and "12345"
     * passes.
     */
    private boolean validateForm(String sendArea, String sendCity, String sendDetailAddress, String sendProvince, String sendReceiveName, String sendReceivePhone) {
        if (Kit.isEmpty(sendReceiveName)) {
            Kit.toast("请输入收货人姓名！");
        } else if (Kit.isEmpty(sendReceivePhone)) {
            Kit.toast("请输入联系电话！");
        } else if (!Kit.isMobileNO(sendReceivePhone)) {
            Kit.toast("请输入合法的手机号码！");
        } else if (Kit.isEmpty(sendProvince) || Kit.isEmpty(sendCity) || Kit.isEmpty(sendArea)) {
            Kit.toast("请选择地区！");
        } else if (Kit.isEmpty(sendDetailAddress)) {
            Kit.toast("请输入详细地址！");
        } else if (sendDetailAddress.trim().length() < 5) {
            Kit.toast("详细地址长度不得少于五位！");
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        mLoading.dismiss();
        // AMap uses error code 0 for a successful fix; any other code shows the failure view
        // inside the dialog.
        if (aMapLocation.getErrorCode() == 0) {
            String detailAddress = aMapLocation.getAddress();
            province = aMapLocation.getProvince();
            city = aMapLocation.getCity();
            area = aMapLocation.getDistrict();
            regionText.setText(province + " " + city + " " + area);
            addressEdit.setText(detailAddress);
            // The tips query uses the fix's AOI name as the keyword, and setCityLimit(true) keeps
            // results inside the located city.
            InputtipsQuery inputquery = new InputtipsQuery(aMapLocation.getAoiName(), city);
            inputquery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(mContext, inputquery);
            inputTips.setInputtipsListener(this);
            inputTips.requestInputtipsAsyn();
        } else {
            L.d(JSON.toJSONString(aMapLocation));
            Kit.toast("定位失败，请检查您的GPS开关或者定位服务是否开启！");
            nearList.setVisibility(View.GONE);
            nearProgress.setVisibility(View.GONE);
            nearResult.setVisibility(View.VISIBLE);
        }
        // Runs after both outcomes, so each start request gives at most one callback here.
        locationService.stopLocation();
    }

    @Override
    public void onGetInputtips(List<Tip> list, int i) {
        // A null or empty tip list (none found, or the query failed) drops the old tips and shows
        // the result text.
        if (!Kit.isEmpty(list)) {
            List<NearAddress> addresses = new ArrayList<>();
            for (Tip tip : list) {
                // Tips with no address are dropped, so a non-empty tip list can still leave the
                // adapter empty; the count check below handles that case.
                if (!Kit.isEmpty(tip.getAddress())) {
                    NearAddress nearAddress = new NearAddress();
                    nearAddress.setAddress(tip.getAddress());
                    // Re-marks the tip the user picked before, so the choice stays visible after
                    // the list reloads.
                    if (tip.getAddress().equals(selectedAddress)) {
                        nearAddress.setChecked(true);
                    }
                    addresses.add(nearAddress);
                }
            }
            nearAdapter.replaceAll(addresses);
            if (nearAdapter.getCount() == 0) {
                nearList.setVisibility(View.GONE);
                nearProgress.setVisibility(View.GONE);
                nearResult.setVisibility(View.VISIBLE);
            } else {
                nearList.setVisibility(View.VISIBLE);
                nearProgress.setVisibility(View.GONE);
                nearResult.setVisibility(View.GONE);
            }
        } else {
            nearAdapter.clear();
            nearList.setVisibility(View.GONE);
            nearProgress.setVisibility(View.GONE);
            nearResult.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled RegionSelect returns a result other than RESULT_OK and leaves the region
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    province = data.getStringExtra("provinceName");
                    city = data.getStringExtra("cityName");
                    area = data.getStringExtra("districtName");
                    String region = province + " " + city + " " + area;
                    regionText.setText(region);
                    regionText.setGravity(Gravity.LEFT);
                    break;
            }
        }
    }

    /**
     * Row adapter for the nearby dialog; it allows only one checked row at a time.
     */
    private class NearAddressAdapter extends QuickAdapter<NearAddress> {

        public NearAddressAdapter(Context context, int layoutResId, List<NearAddress> datas) {
            super(context, layoutResId, datas);
        }

        @Override
        protected void convert(BaseAdapterHelper helper, final NearAddress item) {
            helper.setText(R.id.textAddress, item.getAddress());
            if (item.isChecked()) {
                helper.setImageResource(R.id.check, R.mipmap.pay_checked);
            } else {
                helper.setImageResource(R.id.check, R.mipmap.pay_uncheck);
            }
            // The listener is set again on every bind, so a recycled row always acts on the item
            // it is showing now.
            helper.getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    nearDialog.dismiss();
                    addressEdit.setText(item.getAddress());
                    selectedAddress = item.getAddress();
                    // Clears every check before marking the tapped item, which keeps at most one
                    // row checked; notifyDataSetChanged then redraws the icons.
                    for (NearAddress nearAddress : data) {
                        nearAddress.setChecked(false);
                    }
                    item.setChecked(true);
                    notifyDataSetChanged();
                }
            });
        }
    }
}
