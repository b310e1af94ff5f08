/*
 * Loads the home page from the server and hands each parsed result to the view; it also adds items
 * to the cart and runs the first-order query. start() only calls loadBanner. loadBanner and
 * loadSort each start the next request from both their success and failure callbacks, so banners,
 * then categories, then the item list are always fetched in turn, whatever each reply holds. Every
 * reply is a JSON object whose "code" picks between parsing "messageBody" and reporting the
 * "describe" text. The view is the only shared state, and loadIndex is the step that stops the
 * refresh indicator.
 */
package com.ralrerio.shop.ui.main.index;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.BannerDTO;
import com.ralrerio.shop.entity.Category;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * @描述 Index视图Presenter
 * 显示主页内容，从服务器请求待显示的数据
 */

public class IndexPresenter implements IndexContract.Presenter {

    /**
     * Every response callback reports to this view; it is fixed for the presenter's lifetime.
     */
    private final IndexContract.View mIndexView;

    /**
     * Hands itself to the view through setPresenter, so building the presenter is all the wiring
     * the view needs.
     */
    public IndexPresenter (IndexContract.View indexView) {
        this.mIndexView = indexView;
        this.mIndexView.setPresenter(this);
    }

    @Override
    public void start() {
        // Starts the banner, category and item chain from its first step; calling loadSort or
        // loadIndex directly starts the chain partway through.
        loadBanner();
    }

    /**
     * 加入购物车
     *
     * @param goodCode  要加入购物车的商品编码
     */
    @Override
    public void addShoppingCart(String specifCode, String numb, String goodCode, String sellprice) {
        // A logged-out user is sent to login and no request is made, so showLoading is never left
        // without a matching hideLoading.
        if (!UserData.isLogin()) {
            mIndexView.toLogin();
            return;
        }

        mIndexView.showLoading();
        MartRequest.addShoppingCart(specifCode, numb, goodCode, sellprice, new Http.OnHttpListener() {

            @Override
            public void onSuccess(String response) {
                // Loading is dismissed before parsing, so it ends whether or not the reply parses.
                mIndexView.hideLoading();
                // A malformed reply is printed and reported to the view as a failure.
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int code = jsonObject.getIntValue("code");
                    if (code == MartRequest.REQUEST_OK) {
                        //加入购物车成功
                        EventBus.getDefault().post("carts_num_update");
                        mIndexView.addShoppingCartSuccess();
                    } else {
                        // The server's "describe" text is passed straight through as the failure
                        // message.
                        mIndexView.addShoppingCartFailure(jsonObject.getString("describe"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mIndexView.addShoppingCartFailure("添加失败！");
                }

            }

            @Override
            public void onFailure(int errorCode, String describe) {
                // Network failures go to error() with a fixed message, not to
                // addShoppingCartFailure, and the server's describe text is dropped.
                mIndexView.hideLoading();
                mIndexView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void loadBanner() {
        MartRequest.getIndexBannerAndCategory(new Http.OnHttpListener() {

            @Override
            public void onSuccess(String response) {
                // The category request starts before this reply is parsed, so a malformed or error
                // reply cannot stop the chain.
                loadSort();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int code = jsonObject.getIntValue("code");
                    // Only code 1001 takes the branch that parses messageBody; any other code
                    // reports describe as a banner failure.
                    if (code == 1001) {
                        // messageBody holds a JSON array of banners; a null or empty list goes to
                        // emptyBanner instead of bannerSuccess.
                        List<BannerDTO> banners = JSONArray.parseArray(jsonObject.getString("messageBody"), BannerDTO.class);
                        if (!Kit.isEmpty(banners)) {
                            mIndexView.bannerSuccess(banners);
                        } else {
                            mIndexView.emptyBanner();
                        }

                    } else {
                        mIndexView.bannerFailure(jsonObject.getString("describe"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse error is reported with the exception's own message.
                    mIndexView.bannerFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                // On network failure the view gets both the generic error and bannerFailure, and
                // the chain still moves on to categories.
                mIndexView.error("请检查您的网络！");
                loadSort();
                mIndexView.bannerFailure(describe);
            }
        });


    }

    @Override
    public void loadSort() {
        MartRequest.getIndexMenu(new Http.OnHttpListener() {

            @Override
            public void onSuccess(String response) {
                // Starts the item request before parsing, for the same reason as in loadBanner.
                loadIndex();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int code = jsonObject.getIntValue("code");
                    if (code == 1001) {
                        List<Category> categories = JSONArray.parseArray(jsonObject.getString("messageBody"), Category.class);
                        if (!Kit.isEmpty(categories)) {
                            mIndexView.sortSuccess(categories);
                        } else {
                            mIndexView.emptySort();
                        }

                    } else {
                        mIndexView.sortFailure(jsonObject.getString("describe"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    mIndexView.sortFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mIndexView.error("请检查您的网络！");
                loadIndex();
                mIndexView.sortFailure(describe);
            }
        });


    }

    @Override
    public void loadIndex() {
        MartRequest.getNewHost(new Http.OnHttpListener() {

            @Override
            public void onSuccess(String response) {

                // Runs first on every successful reply, so the refresh indicator stops even if the
                // body then fails to parse.
                mIndexView.setRefreshing(false);

                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int code = jsonObject.getIntValue("code");
                    if (code == 1001) {
                        // Here messageBody is an object, not an array. Its arrays under keys "0"
                        // and "1" are joined with "0" first: 2 entries under "0" and 3 under "1"
                        // give a 5-item list whose "0" entries sit at indices 0 and 1.
                        JSONObject bodyObject = jsonObject.getJSONObject("messageBody");
                        List<JSONObject> mDatas = new ArrayList<>();
                        JSONArray jsonArray0 = bodyObject.getJSONArray("0");
                        // A missing or empty key is skipped, so either group may be absent.
                        if (jsonArray0 != null && !jsonArray0.isEmpty()) {
                            for (int i = 0; i < jsonArray0.size(); i++) {
                                mDatas.add(jsonArray0.getJSONObject(i));
                            }
                        }
                        JSONArray jsonArray1 = bodyObject.getJSONArray("1");
                        if (jsonArray1 != null && !jsonArray1.isEmpty()) {
                            for (int i = 0; i < jsonArray1.size(); i++) {
                                mDatas.add(jsonArray1.getJSONObject(i));
                            }
                        }
                        // emptyIndex is chosen only when both groups are missing or empty.
                        if (!Kit.isEmpty(mDatas)) {
                            mIndexView.indexSuccess(mDatas);
                        } else {
                            mIndexView.emptyIndex();
                        }

                    } else {
                        mIndexView.indexFailure(jsonObject.getString("describe"));
                    }

                } catch (Exception e) {
                    // A reply without a messageBody object throws while its arrays are read, and
                    // ends up here as indexFailure.
                    e.printStackTrace();
                    mIndexView.indexFailure(e.getMessage());
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mIndexView.error("请检查您的网络！");
                // The refresh indicator is stopped on failure too; this is the last step of the
                // chain, so nothing further is requested.
                mIndexView.setRefreshing(false);
                mIndexView.indexFailure(describe);
            }
        });
    }

    @Override
    public void firstOrder(String loginUserCode) {
        // Only a 1001 reply reaches the view; other codes, parse errors and network failures leave
        // it untouched.
        MartRequest.firstOrder(loginUserCode, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    int code = jsonObject.getIntValue("code");
                    if (code == 1001) {
                        // messageBody is read as an int. 0 maps to true and any other value, such
                        // as 3, maps to false.
                        int _code = jsonObject.getIntValue("messageBody");
                        mIndexView.firstOrder(_code == 0 ? true : false);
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
