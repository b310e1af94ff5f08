/*
 * Runs the two network calls of the coupon-binding screen and turns their replies into view
 * callbacks. Each call shows the loading dialog first and hides it as the first step of both
 * callbacks, so the dialog closes whatever the outcome. A reply whose code equals
 * MartRequest.REQUEST_OK leads to timeCount or bindSuccess; any other code passes the server's
 * "describe" text to describe.
 */
package com.ralrerio.shop.ui.discount;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

public class BindPresenter implements BindContract.Presenter {

    private final BindContract.View mView;

    /**
     * Registers itself with the view through setPresenter, so the view can create it without
     * keeping the reference.
     */
    public BindPresenter(BindContract.View view){
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void sendSMS() {
        mView.showLoading();
        MartRequest.sendSMS(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.hideLoading();
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    // A reply that fails to parse is only printed, and the user sees no message.
                    if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK){
                        mView.timeCount();
                    }else{
                        mView.describe(jsonObject.getString("describe"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                // Transport failures dismiss the loading dialog and show Http's message.
                mView.hideLoading();
                mView.error(describe);
            }
        });


    }

    @Override
    public void bindCoupons(String couponsCode, String smsCode) {
        mView.showLoading();
        MartRequest.bindCoupons(couponsCode, smsCode, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.hideLoading();
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK){
                        mView.bindSuccess();
                    }else{
                        mView.describe(jsonObject.getString("describe"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.hideLoading();
                // The error text comes straight from the failure describe supplied by Http, unlike
                // the coupon list's fixed network message.
                mView.error(describe);
            }
        });
    }

}
