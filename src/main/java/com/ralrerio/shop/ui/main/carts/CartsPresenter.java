/*
 * Runs the shopping-cart screen's presenter: it loads the cart list, deletes cart entries and
 * changes item quantities, then reports each result back to the cart view. The constructor hands
 * itself to the view, so creating this object is what links the two. Each operation first checks
 * the login state and calls unLogin instead of sending anything when no user is logged in.
 * Otherwise it sends a MartRequest call, reads the integer "code" from the JSON reply and picks a
 * view callback from it. Transport failures always end in the same network-check message through
 * error.
 */
package com.ralrerio.shop.ui.main.carts;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class CartsPresenter implements CartsContract.Presenter {

    private final CartsContract.View mCartsView;

    public CartsPresenter(CartsContract.View mCartsView) {
        this.mCartsView = mCartsView;
        // The view gets its presenter reference here, so the view can call back into this
        // presenter as soon as construction finishes.
        this.mCartsView.setPresenter(this);
    }

    @Override
    public void start() {
        // Starting the screen means loading the cart list; there is no other initial work.
        selectCarts();
    }

    @Override
    public void delete(List<String> carCodes) {
        // When logged out, no request is sent and no loading indicator is shown; the view only
        // gets unLogin.
        if (!UserData.isLogin()){
            mCartsView.unLogin();
        } else {
            mCartsView.showLoading();
            MartRequest.deleteShoppingCart(carCodes, new Http.OnHttpListener() {

                @Override
                public void onSuccess(String response) {
                    mCartsView.hideLoading();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                            // The same carCodes list the caller passed is handed back, so the view
                            // can remove exactly the entries that were sent for deletion.
                            mCartsView.deleteSuccess(carCodes);
                        } else {
                            // Any code other than REQUEST_OK shows the server's "describe" text
                            // rather than a local message.
                            mCartsView.deleteFailure(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mCartsView.hideLoading();
                    mCartsView.error("请检查您的网络！");
                }
            });
        }
    }

    @Override
    public void selectCarts() {
        if (!UserData.isLogin()){
            mCartsView.unLogin();
        } else {
            MartRequest.selectCarts(UserData.getUserData().getLoginUserCode(), 1, new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    // This call shows no loading dialog; both completion paths end by clearing the
                    // pull-to-refresh indicator instead.
                    mCartsView.setRefreshing(false);
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        // Only a code of 1001 parses "messageBody" into WaresShop objects; a list
                        // that Kit.isEmpty rejects still goes to empty with the server's describe
                        // text.
                        if (jsonObject.getIntValue("code") == 1001) {
                            List<WaresShop> waresShops = JSON.parseArray(jsonObject.getJSONArray("messageBody").toString(),WaresShop.class);
                            if (!Kit.isEmpty(waresShops)) {
                                mCartsView.success(waresShops);
                            } else {
                                mCartsView.empty(jsonObject.getString("describe"));
                            }
                        } else {
                            // A non-success code calls empty and then failure, so the view shows
                            // the empty state and also gets the failure signal.
                            mCartsView.empty(jsonObject.getString("describe"));
                            mCartsView.failure();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mCartsView.setRefreshing(false);
                    mCartsView.error("请检查您的网络！");
                }
            });
        }
    }

    @Override
    public void updateNum(final String carCode, final int goodsNum) {
        if (!UserData.isLogin()){
            mCartsView.unLogin();
        } else {
            mCartsView.showLoading();
            // carCode and goodsNum are final so the callback can report back the exact values that
            // were requested.
            MartRequest.updateNum(UserData.getUserData().getLoginUserCode(),carCode, goodsNum, new Http.OnHttpListener(){
                @Override
                public void onSuccess(String response) {
                    mCartsView.hideLoading();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        if (code == MartRequest.REQUEST_OK) {
                            mCartsView.updateNumSuccess(carCode, goodsNum);
                        } else if (code == 1008){
                            mCartsView.updateNumFill(jsonObject.getString("describe"));
                        } else {
                            mCartsView.updateNumFailure(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mCartsView.hideLoading();
                    mCartsView.error("请检查您的网络！");
                }
            });
        }
    }
}
