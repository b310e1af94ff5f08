/*
 * Sends follow-list and unfollow requests through MartRequest and turns their fastjson responses
 * into view calls. The constructor registers itself with the view, so the view must be non-null.
 * Each success callback first stops the loading dialog or spinner and only then parses the
 * response. A parse exception is therefore printed and leaves the view unchanged, without a
 * spinner stuck on.
 */
package com.ralrerio.shop.ui.follow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class MyFollowPresenter implements MyFollowContract.Presenter {
    private final MyFollowContract.View mFollowView;

    public MyFollowPresenter(MyFollowContract.View mFollowView) {
        this.mFollowView = mFollowView;
        // Hands itself to the view, which keeps the only reference to this presenter.
        this.mFollowView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void cancelFollow(final String followCode, String followType, String status) {
        mFollowView.showLoading();
        MartRequest.follow(followCode, followType, status, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mFollowView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // getIntValue yields 0 when "code" is absent, which takes the non-success
                    // path.
                    int code = jsonObject.getIntValue("code");
                    if (code == MartRequest.REQUEST_OK) {
                        mFollowView.cancelSuccess(followCode);
                    }
                    // The server message is shown for success and failure codes alike, and
                    // describe also stops any refresh spinner.
                    String describe = jsonObject.getString("describe");
                    mFollowView.describe(describe);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mFollowView.hideLoading();
                // Any network failure shows a fixed message; the server's describe is not shown.
                mFollowView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void selectFocusGoodsList() {
        MartRequest.selectFocusGoodsList(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mFollowView.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int code = jsonObject.getIntValue("code");
                    // Converts the messageBody.success array into Goods by serializing it again
                    // and parsing it as a list. A missing messageBody or success key throws, and
                    // the catch below prints the error, leaving the list as it was.
                    if (code == 1001) {
                        List<Goods> mDatas = JSON.parseArray(jsonObject.getJSONObject("messageBody")
                                .getJSONArray("success").toJSONString(), Goods.class);
                        // A null or empty result shows the empty view instead of an empty list.
                        if (!Kit.isEmpty(mDatas)) {
                            mFollowView.refreshSuccess(mDatas);
                        } else {
                            mFollowView.emptyGoods();
                        }
                    } else {
                        // Any other code clears the list and shows the empty view.
                        mFollowView.emptyGoods();
                        String describe = jsonObject.getString("describe");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mFollowView.setRefreshing(false);
                mFollowView.error("请检查您的网络！");
            }
        });
    }
}
