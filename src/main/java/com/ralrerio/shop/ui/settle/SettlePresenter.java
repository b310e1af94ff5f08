/*
 * A presenter that wraps three cart requests (load, change quantity, delete), parses each JSON
 * reply's code, and maps it to view callbacks. start() runs the load. Settle.setPresenter calls
 * start() during construction, so a new presenter queries the cart at once. Delete and quantity
 * changes show and hide the loading dialog. The cart load does not. Parse errors are printed in
 * delete and updateNum, but dropped without output in selectCarts.
 */
package com.ralrerio.shop.ui.settle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class SettlePresenter implements SettleContract.Presenter {

    private final SettleContract.View mSettleView;

    public SettlePresenter(SettleContract.View mSettleView) {
        this.mSettleView = mSettleView;
        // Settle's setPresenter calls start(), so this line also sends the cart query.
        this.mSettleView.setPresenter(this);
    }

    @Override
    public void start() {
        selectCarts();
    }

    @Override
    public void delete(final List<String> carCodes) {
        mSettleView.showLoading();
        MartRequest.deleteShoppingCart(carCodes, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mSettleView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                        // The view gets back the same codes that were sent, so it removes exactly
                        // those items locally.
                        mSettleView.deleteSuccess(carCodes);
                    } else {
                        mSettleView.deleteFailure(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorCode, String describe) {
                mSettleView.hideLoading();
                mSettleView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void selectCarts() {
        MartRequest.selectCarts(UserData.getUserData().getLoginUserCode(), 1, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // The messageBody array becomes WaresShop objects. For example, [] gives an
                    // empty list, which sends the screen to empty() with the reply's describe
                    // text.
                    if(jsonObject.getIntValue("code") == 1001) {
                        List<WaresShop> waresShops = JSON.parseArray(jsonObject.getJSONArray("messageBody").toString(), WaresShop.class);
                        if(!Kit.isEmpty(waresShops)) {
                            //  购物车列表有数据
                            mSettleView.success(waresShops);
                        } else {
                            //  购物车列表没有数据
                            mSettleView.empty(jsonObject.getString("describe"));
                        }
                    } else {
                        // 查询购物车失败
                        mSettleView.empty(jsonObject.getString("describe"));
                        // On a non-1001 reply both empty() and failure() are called, so the
                        // describe text is shown in place of the list.
                        mSettleView.failure();
                    }
                } catch (Exception e) {}
            }
            @Override
            public void onFailure(int errorCode, String describe) {
                // A network failure only shows a toast. No loading dialog was shown for this
                // request, so none is hidden.
                mSettleView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void updateNum(final String carCode, final int goodsNum) {
        mSettleView.showLoading();
        MartRequest.updateNum(UserData.getUserData().getLoginUserCode(), carCode, goodsNum, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mSettleView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int code = jsonObject.getIntValue("code");
                    // The reply takes one of three paths. REQUEST_OK applies the requested count.
                    // Code 1008 goes to updateNumFill. Any other code goes to updateNumFailure.
                    if(code == MartRequest.REQUEST_OK) {
                        // The count passed on is the one requested, not one read from the reply.
                        mSettleView.updateNumSuccess(carCode, goodsNum);
                    } else if(code == 1008) {
                        mSettleView.updateNumFill(jsonObject.getString("describe"));
                    } else {
                        mSettleView.updateNumFailure(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int errorCode, String describe) {
                mSettleView.hideLoading();
                mSettleView.error("请检查您的网络！");
            }
        });
    }
}
