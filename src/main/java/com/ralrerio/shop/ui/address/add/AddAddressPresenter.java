/*
 * Validates a new address in a fixed order and, only when every check passes, sends it through
 * MartRequest.addReceiveAddress. The first failing check ends the chain with one message, so the
 * user sees one problem at a time. A successful reply posts the string "address_added" on the
 * default EventBus and closes the screen before the server's describe text is shown.
 */
package com.ralrerio.shop.ui.address.add;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import org.greenrobot.eventbus.EventBus;

/**
 *  添加收货地址
 */
public class AddAddressPresenter implements AddAddressContract.Presenter{

    private final AddAddressContract.View mAddView;

    public AddAddressPresenter(AddAddressContract.View addView){
        mAddView=addView;
        mAddView.setPresenter(this);
    }


    @Override
    public void start() {
    }

    @Override
    public void addAddress(String area, String city, String detailAddress, String province, String receiveName, String receivePhone) {
        // Checks run as name present, phone present, phone format via Kit.isMobileNO, all three
        // region parts present, detail present, then detail length.
        if(Kit.isEmpty(receiveName)){
            mAddView.nameError("请输入收货人姓名！");
        }else if(Kit.isEmpty(receivePhone)){
            mAddView.nameError("请输入联系电话！");
        }else if(!Kit.isMobileNO(receivePhone)){
            mAddView.nameError("请输入合法的手机号码！");
        }else if(Kit.isEmpty(province)||Kit.isEmpty(city)||Kit.isEmpty(area)){
            mAddView.nameError("请选择地区！");
        }else if(Kit.isEmpty(detailAddress)){
            mAddView.nameError("请输入详细地址！");
        }else if(detailAddress.trim().length()<5){
            mAddView.nameError("详细地址长度不得少于五位！");
        }else{
            // The dialog opens only after validation, so a rejected form never shows it; both
            // callbacks dismiss it.
            mAddView.showLoading();
            MartRequest.addReceiveAddress(area, city, detailAddress, province, receiveName, receivePhone, new Http.OnHttpListener() {


                @Override
                public void onSuccess(String response) {
                    mAddView.hideLoading();
                    try {
                        JSONObject jsonObject= JSON.parseObject(response);
                        if(jsonObject.getIntValue("code") == MartRequest.REQUEST_OK ) {
                            // Other screens can subscribe to this string event; it is posted
                            // before the screen closes.
                            EventBus.getDefault().post("address_added");
                            mAddView.addSuccess();
                        }
                        String describe = jsonObject.getString("describe");
                        // The describe text is shown on success and on rejection alike.
                        mAddView.describe(describe);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mAddView.hideLoading();
                    // The error code and server text are ignored in favour of a fixed network
                    // hint.
                    mAddView.error("请检查您的网络！");
                }
            });
        }
    }
}
