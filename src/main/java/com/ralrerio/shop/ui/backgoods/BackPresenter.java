/*
 * Sends a return or refund request for an order and turns the server's reply into calls on its
 * view. The reason text is checked first, and the request is only sent when it is non-empty. The
 * view shows loading before the request goes out and hides it before any result is reported. The
 * reply's numeric code then decides which view method receives the server text.
 */
package com.ralrerio.shop.ui.backgoods;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class BackPresenter implements BackContract.Presenter{

    private final BackContract.View mBackView;

    public BackPresenter(BackContract.View backView) {
        mBackView = backView;
        mBackView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void returnProduct(String tradingOrderCode, int type, String returnContent, List<String> returnPicUrl) {
        // An empty reason sends nothing. Type 1 gets the goods-return prompt; any other type value
        // gets the refund prompt.
        if (Kit.isEmpty(returnContent)){
            if (type == 1){
                mBackView.error("请输入退货原因！");
            }else {
                mBackView.error("请输入退款原因！");
            }
        }else {
            mBackView.showLoading();
            MartRequest.returnProduct(tradingOrderCode, type, returnContent, returnPicUrl, new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mBackView.hideLoading();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        // Code 1001 passes messageBody to returnSuccess, 1007 passes describe to
                        // noOrder, and any other code passes describe to describe().
                        if (code == 1001){
                            mBackView.returnSuccess(jsonObject.getString("messageBody"));
                        }else if (code == 1007){
                            mBackView.noOrder(jsonObject.getString("describe"));
                        }else {
                            mBackView.describe(jsonObject.getString("describe"));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    // errorCode and describe are ignored; every transport failure shows the same
                    // network prompt.
                    mBackView.hideLoading();
                    mBackView.error("请检查您的网络！");
                }
            });
        }
    }
}
