/*
 * Drives the address list screen by forwarding delete, load-list and set-default actions from the
 * view to MartRequest and turning each JSON reply into view callbacks. Every request follows one
 * pattern: show a busy state, send the call, and clear that state first in both the success and
 * failure callbacks. Each reply is read as a JSON object whose "code" decides the outcome and
 * whose "describe" text is shown to the user. A parsing exception is only printed, so the view
 * then gets no result callback at all.
 */
package com.ralrerio.shop.ui.address;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.Address;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

/**
 * Address Presenter.
 */
public class AddressPresenter implements AddressContract.Presenter {

    /**
     * The only state; every callback of the three requests reports to this view.
     */
    private final AddressContract.View mAddressView;

    public AddressPresenter(AddressContract.View addressView) {
        mAddressView = addressView;
        // Registering here gives the view its presenter as a side effect of construction, so
        // callers need not keep the new object.
        mAddressView.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void deleteAddress(final String id) {
        // The dialog is dismissed again in both onSuccess and onFailure, so it cannot stay open
        // after any reply.
        mAddressView.showLoading();
        MartRequest.deleteReceiveAddress(id,new Http.OnHttpListener(){

            @Override
            public void onSuccess(String response) {
                mAddressView.hideLoading();
                try {
                    JSONObject jsonObject= JSON.parseObject(response);
                    // Only on a matching code is the entry reported as removed; the id captured
                    // from the enclosing call, hence final, tells the view which one.
                    if(jsonObject.getIntValue("code") == MartRequest.REQUEST_OK ) {
                        mAddressView.deleteAddressSuccess(id);
                    }
                    // The describe text is shown whether or not the code matched, so the user sees
                    // the server message on success and on rejection alike.
                    String describe = jsonObject.getString("describe");
                    mAddressView.describe(describe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mAddressView.hideLoading();
                mAddressView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void getReceivedAddressList() {
        // No loading dialog is shown here; the refresh indicator is turned off in both callbacks
        // instead.
        MartRequest.getReceivedAddresslist(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mAddressView.setRefreshing(false);
                try {
                    JSONObject jsonObject= JSON.parseObject(response);
                    // Success here is compared against the literal 1001 rather than the REQUEST_OK
                    // constant used by the other two requests.
                    if(jsonObject.getIntValue("code") == 1001 ) {
                        // The list sits at messageBody.result; re-serialising that array and
                        // parsing it with Address.class yields typed entries, and a missing
                        // messageBody throws into the catch below.
                        List<Address> mDatas = JSON.parseArray(jsonObject.getJSONObject("messageBody").getJSONArray("result").toJSONString(), Address.class);
                        // When Kit.isEmpty reports the parsed list empty, the view shows its empty
                        // state instead of a list.
                        if (!Kit.isEmpty(mDatas)) {
                            mAddressView.refreshSuccess(mDatas);
                        } else {
                            mAddressView.emptyAddress();
                        }
                    } else {
                        // Unlike delete and set default, the describe text is shown here only when
                        // the code does not match.
                        String describe = jsonObject.getString("describe");
                        mAddressView.describe(describe);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mAddressView.setRefreshing(false);
                // The error code and server text are ignored; the user always gets the same
                // network hint.
                mAddressView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void settingDefaultAddress(final String id, String ifDefault) {
        mAddressView.showLoading();
        MartRequest.settingDefaultAddress(id,ifDefault,new Http.OnHttpListener(){

            @Override
            public void onSuccess(String response) {
                mAddressView.hideLoading();
                try {
                    JSONObject jsonObject= JSON.parseObject(response);
                    if(jsonObject.getIntValue("code") == MartRequest.REQUEST_OK ) {
                        // The id captured from the call tells the view which entry became the
                        // default; the flag ifDefault is passed to the server unchanged.
                        mAddressView.settingDefaultSuccess(id);
                    }

                    String describe = jsonObject.getString("describe");
                    mAddressView.describe(describe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mAddressView.hideLoading();
                mAddressView.error("请检查您的网络！");
            }
        });
    }
}
