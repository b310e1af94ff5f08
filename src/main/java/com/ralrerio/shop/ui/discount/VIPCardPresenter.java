/*
 * Fetches the user's coupon list and reports it to the view. A success with code 1001 parses
 * "messageBody" into Coupon objects and sends either the list or the empty state. Any other code
 * sends the server's "describe", and a network failure sends a fixed prompt to check the network.
 * Both callbacks switch the indicator off before anything else.
 */
package com.ralrerio.shop.ui.discount;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.Coupon;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class VIPCardPresenter implements VIPCardContract.Presenter {

    private final VIPCardContract.View mView;

    /**
     * Hands itself to the view through setPresenter, which is how VIPCardList gets its presenter.
     */
    public VIPCardPresenter(VIPCardContract.View view){
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        // Runs the same fetch as a refresh, without turning the indicator on.
        findCoupons();
    }

    @Override
    public void findCoupons() {
        MartRequest.findCoupons(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.setRefreshing(false);
                try{
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001){
                        // An empty array goes to emptyCoupons; a missing messageBody throws and
                        // is only printed.
                        List<Coupon> mDatas = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), Coupon.class);
                        if (!Kit.isEmpty(mDatas)){
                            mView.refreshSuccess(mDatas);
                        }else{
                            mView.emptyCoupons();
                        }
                    }else {
                        String describe = jsonObject.getString("describe");
                        mView.describe(describe);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.setRefreshing(false);
                // The describe passed in from Http is ignored here in favour of this fixed text.
                mView.error("请检查您的网络！");
            }
        });
    }

}
