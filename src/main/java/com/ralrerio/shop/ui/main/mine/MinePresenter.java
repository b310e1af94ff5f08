/*
 * Fetches the logged-in user's order counts and coupon state for the Mine page and passes them to
 * the view. Both requests do nothing when UserData reports no login. Network failures and parse
 * errors never reach the view, so it keeps whatever it showed last.
 */
package com.ralrerio.shop.ui.main.mine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.OrderNum;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

/**
 * @描述 Mine视图Presenter
 * 显示“我的”界面信息，比如登录或未登录状态个人和会员信息的界面
 */

public class MinePresenter implements MineContract.Presenter {

    private final MineContract.View mView;

    /**
     * Hands itself to the view through setPresenter, so building it is what gives the fragment its
     * presenter.
     */
    public MinePresenter(MineContract.View mView) {
        this.mView = mView;
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {
        //nothing todo
    }

    @Override
    public void slectOrderNum() {
        // When logged out the request is skipped entirely, and the fragment's unLoginFill clears
        // the badges instead.
        if (UserData.isLogin()) {
            MartRequest.slectOrderNum(new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        if (code == 1001) {
                            // messageBody must be an array of OrderNum objects; an empty list
                            // makes no view call, so the badges stay as they were.
                            List<OrderNum> nums = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), OrderNum.class);
                            if (!Kit.isEmpty(nums)) {
                                mView.orderNum(nums);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {

                }
            });
        }
    }

    @Override
    public void findCouponsUser() {
        if (UserData.isLogin()) {
            MartRequest.findCouponsUser(new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        // Only code 1007 yields true; any other code, including a missing one that
                        // reads as 0, yields false. A parse error or network failure makes no
                        // call, so vipView keeps its current state.
                        if (code == 1007) {
                            //说明有
                            mView.couponsUser(true);
                        } else {
                            mView.couponsUser(false);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {

                }
            });
        }
    }
}
