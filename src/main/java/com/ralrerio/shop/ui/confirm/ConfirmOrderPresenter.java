/*
 * Runs the confirmation screen's three server calls through MartRequest: creating an order,
 * loading the default address, and computing freight. Each call shows loading on the view and
 * hides it first in both callbacks. Then it parses the JSON reply and reports success only when
 * code is 1001. Parse errors are caught and turned into the matching failure callback, so the view
 * never sees the exception.
 */
package com.ralrerio.shop.ui.confirm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.entity.Address;
import com.ralrerio.shop.entity.PayMoney;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class ConfirmOrderPresenter implements ConfirmOrderContract.Presenter{

    private final ConfirmOrderContract.View mConfirmView;

    public ConfirmOrderPresenter(ConfirmOrderContract.View confirmView) {
        mConfirmView = confirmView;
        mConfirmView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void createOrder(Integer addressId,Integer totalMoney,String message, List<WaresShop> waresShops) {
        mConfirmView.showLoading();
        MartRequest.createOrder(addressId,totalMoney,message, waresShops, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mConfirmView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // On 1001, messageBody.reqParam is the order string handed to Alipay. A
                    // missing messageBody throws and is reported as a failure.
                    if (jsonObject.getIntValue("code") == 1001){
                        String orderInfo = jsonObject.getJSONObject("messageBody").getString("reqParam");
                        mConfirmView.createOrderSuccess(orderInfo);
                    }else {
                        // A reply code other than 1001 forwards the server's describe text
                        // unchanged.
                        mConfirmView.createOrderFailure(jsonObject.getString("describe"));
                    }
                }catch (Exception e){
                    // This catch also handles exceptions thrown inside the view's
                    // createOrderSuccess.
                    mConfirmView.createOrderFailure("创建订单异常！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mConfirmView.hideLoading();
                mConfirmView.createOrderFailure("请检查您的网络！");
            }
        });
    }

    @Override
    public void getDefaultAddress() {
        mConfirmView.showLoading();
        MartRequest.getDefaultAddress(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mConfirmView.hideLoading();
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    // Any code other than 1001, a parse error, or a network failure all end in
                    // noDefaultAddress, so the user gets no error text for this request.
                    if (jsonObject.getIntValue("code") == 1001){
                        Address address = JSON.parseObject(jsonObject.getJSONObject("messageBody").toJSONString(),Address.class);
                        mConfirmView.getAddressSuccess(address);
                    }else {
                        mConfirmView.noDefaultAddress();
                    }
                }catch (Exception e){
                    mConfirmView.noDefaultAddress();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mConfirmView.hideLoading();
                mConfirmView.noDefaultAddress();
            }
        });
    }

    @Override
    public void freightMoney(List<WaresShop> waresShops, Integer receiveAddress) {
        mConfirmView.showLoading();
        MartRequest.freightMoney(waresShops, receiveAddress, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mConfirmView.hideLoading();
                try {
                    JSONObject jsonObject = JSONObject.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001){
                        PayMoney payMoney = JSON.parseObject(jsonObject.getJSONObject("messageBody").toJSONString(),PayMoney.class);
                        // The view's freight() runs inside this try block. A payMoney it cannot
                        // parse lands in the catch below as the generic freight error.
                        mConfirmView.freight(payMoney.getGoodsMoney(),payMoney.getDiscount(),payMoney.getPayMoney(),payMoney.getFreigntMoney());
                    }else {
                        mConfirmView.freightError(jsonObject.getString("describe"));
                    }
                }catch (Exception e){
                    mConfirmView.freightError("计算运费异常！");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mConfirmView.hideLoading();
                // A network failure goes to error() rather than freightError. Both only toast on
                // the shown view, so mTotalMoney stays null and the next submit retries.
                mConfirmView.error("请检查您的网络！");
            }
        });
    }
}
