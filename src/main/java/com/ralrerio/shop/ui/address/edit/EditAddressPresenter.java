/*
 * Validates an edited address with the same ordered checks as adding and, only when all pass,
 * sends it with its id through MartRequest.editReceiveAddress. On a matching reply code it closes
 * the screen, rebuilds an Address from the submitted values and posts that object on the default
 * EventBus. The server's describe text is shown after either outcome of a parsed reply.
 */
package com.ralrerio.shop.ui.address.edit;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.Address;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import org.greenrobot.eventbus.EventBus;

/**
 * 编辑收货地址
 */
public class EditAddressPresenter implements EditAddressContract.Presenter{

    private final EditAddressContract.View mEditView;

    public EditAddressPresenter(EditAddressContract.View editView) {
        mEditView=editView;
        mEditView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void editAddress(final String id, final String area, final String city, final String detailAddress, final String province, final String receiveName, final String receivePhone) {
        // The first failing check in the order name, phone, phone format, region, detail, length
        // stops the chain with one message.
        if(Kit.isEmpty(receiveName)){
            mEditView.nameError("请输入收货人姓名！");
        }else if(Kit.isEmpty(receivePhone)){
            mEditView.nameError("请输入联系电话！");
        }else if(!Kit.isMobileNO(receivePhone)){
            mEditView.nameError("请输入合法的手机号码！");
        }else if(Kit.isEmpty(province)||Kit.isEmpty(city)||Kit.isEmpty(area)){
            mEditView.nameError("请选择地区！");
        }else if(Kit.isEmpty(detailAddress)){
            mEditView.nameError("请输入详细地址！");
        }else if(detailAddress.trim().length()<5){
            // Counted after trim, so "  abcd  " leaves four characters and is rejected.
            mEditView.nameError("详细地址长度不得少于五位！");
        }else {
            // The dialog opens only after validation; both callbacks dismiss it before anything
            // else.
            mEditView.showLoading();
            MartRequest.editReceiveAddress(id, area, city, detailAddress, province, receiveName, receivePhone, new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mEditView.hideLoading();
                    try {
                        JSONObject jsonObject= JSON.parseObject(response);
                        if(jsonObject.getIntValue("code") == MartRequest.REQUEST_OK ) {
                            // The screen is finished before the event is built; the event does not
                            // depend on the view, so it is still posted.
                            mEditView.editSuccess();
                            // Built from the request arguments, not the server reply, so fields
                            // not set here keep whatever default a new Address has.
                            Address address=new Address();
                            address.setId(id);
                            address.setArea(area);
                            address.setCity(city);
                            address.setProvince(province);
                            address.setReceiveName(receiveName);
                            address.setReceivePhone(receivePhone);
                            address.setDetailAddress(detailAddress);
                            // Posted as an Address object, so subscribers receive it by type.
                            EventBus.getDefault().post(address);
                        }
                        String describe = jsonObject.getString("describe");
                        // The describe text is shown on success and on rejection alike.
                        mEditView.describe(describe);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mEditView.hideLoading();
                    // The error code and server text are ignored in favour of a fixed network
                    // hint.
                    mEditView.error("请检查您的网络！");
                }
            });
        }

    }
}
