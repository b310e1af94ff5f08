/*
 * Screen for entering a new delivery address: it collects name, phone and detail text from
 * injected views, gets province, city and district from the RegionSelect screen through
 * startActivityForResult, and hands all six values to its presenter on save. The presenter
 * validates and sends the request, then calls back here to show messages or close the screen.
 * Region values live only in fields set by onActivityResult, so they stay null until a region has
 * been picked.
 */
package com.ralrerio.shop.ui.address.add;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.area.RegionSelect;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/** 添加收货地址
 */
@ContentView(R.layout.activity_address_add)
public class AddAddress extends BaseActivity implements AddAddressContract.View{

    /** 从地区选项页面返回的请求码 */
    private static final int REQUEST_CODE_PICK_REGION = 1;

    /** AddAddressPresenter*/
    private AddAddressContract.Presenter mPresenter;
    /** 联系人*/
    @ViewInject(R.id.editName)
    private EditText editName;
    /** 联系方式*/
    @ViewInject(R.id.editPhone)
    private EditText editPhone;
    /**省*/
    private String province;
    /**市*/
    private String city;
    /**区*/
    private String area;
    /**选择省市区*/
    @ViewInject(R.id.textRegion)
    private TextView textRegion;
    /** 详细地址*/
    @ViewInject(R.id.editAddress)
    private EditText editAddress;

    @Override
    protected void initView() {
        // Fills every @ViewInject field; anything reading editName, editPhone, editAddress or
        // textRegion needs this done first.
        x.view().inject(this);
        getTitlebar().setTitleText(getResources().getString(R.string.create_new_address));
    }

    @Override
    protected void initData() {
        // The presenter's constructor calls setPresenter, which is how mPresenter gets assigned.
        new AddAddressPresenter(this);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void setPresenter(AddAddressContract.Presenter presenter) {
        mPresenter=presenter;
    }

    @Override
    public void showLoading() {
        // mLoading is inherited from BaseActivity; the presenter shows it only after validation
        // passes.
        mLoading.show();
    }

    @Override
    public void hideLoading() {
        mLoading.dismiss();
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
    public void nameError(String error) {
        Kit.toast(error);
    }

    @Override
    public void phoneError(String error) {
        Kit.toast(error);
    }

    @Override
    public void provinceError(String error) {
        Kit.toast(error);
    }

    @Override
    public void cityError(String error) {
        Kit.toast(error);
    }

    @Override
    public void areaError(String error) {
        Kit.toast(error);
    }

    @Override
    public void detailAddressError(String error) {
        Kit.toast(error);
    }

    @Override
    public void addSuccess() {
        // Closing the screen is the only success action here; the presenter posts its EventBus
        // event just before calling this.
        finish();
    }

    /**
     * * 点击地区选择
     */
    @Event(R.id.layerRegin)
    private void reginClick(View view) {
        Intent intent = new Intent(mContext, RegionSelect.class);
        // The same request code is checked in onActivityResult, so results from any other launch
        // are ignored.
        startActivityForResult(intent, REQUEST_CODE_PICK_REGION);
    }

    /**
     * 点击保存收货地址
     */
    @Event(R.id.btnAdd)
    private void saveClick(View view) {
        String name=editName.getText().toString();
        String phone=editPhone.getText().toString();
        String address=editAddress.getText().toString();
        // Region fields are whatever onActivityResult last stored, null before any pick; the
        // presenter checks them with Kit.isEmpty before sending, and the argument order must match
        // the contract's area, city, detail, province, name, phone.
        mPresenter.addAddress(area,city,address,province,name,phone);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed; a cancelled pick keeps the previous selection untouched.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_PICK_REGION) {
            province = data.getStringExtra("provinceName");
            city = data.getStringExtra("cityName");
            area = data.getStringExtra("districtName");
            // For picked names A, B and C the label reads "A B C", joined by single spaces.
            String location = province + " " + city + " " + area;
            textRegion.setText(location);
            // Once a region is chosen the label is left-aligned and its compound drawables are
            // cleared.
            textRegion.setGravity(Gravity.LEFT);
            textRegion.setCompoundDrawables(null,null,null,null);
        }
    }
}
