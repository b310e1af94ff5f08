/*
 * Fetches the cart count and the latest app version through MartRequest and reports both to the
 * main view. Each response is parsed as JSON and used only when its "code" equals 1001; request
 * failures and parse errors leave the view unchanged.
 */
package com.ralrerio.shop.ui.main;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.android.library.kit.SPHelper;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

public class MainPresenter implements MainContract.Presenter {
    private final MainContract.View mMainView;

    /**
     * Registers itself with the view at once, so the view holds this presenter as soon as
     * construction ends.
     */
    public MainPresenter(MainContract.View mMainView) {
        this.mMainView = mMainView;
        this.mMainView.setPresenter(this);
    }

    @Override
    public void start() {
        // Starting the presenter only checks the version; the cart count is fetched on request.
        checkVersion();
    }

    @Override
    public void shoppingCartNum() {
        // Logged-out users get no request; the view is told to hide cart state instead.
        if (!UserData.isLogin()) {
            mMainView.unLogin();
            return;
        }

        MartRequest.shoppingCartNum(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        // messageBody holds the count itself as a number here.
                        int num = jsonObject.getIntValue("messageBody");
                        mMainView.cartsNum(num);
                        SPHelper.put("cartsNum",num);
                    }
                } catch (Exception e) {
                    // Exceptions from a malformed body are only printed.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {

            }
        });
    }

    @Override
    public void checkVersion() {
        MartRequest.version(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        JSONObject versionObject = jsonObject.getJSONObject("messageBody");
                        int versionNum = versionObject.getIntValue("versionNum");//版本号
                        // An update is offered only when the server's versionNum is above the
                        // installed version code; for example 12 against 10 with ifForce 1 calls
                        // newVersion(false, ...).
                        if (versionNum > Kit.getVersionCode()) {
                            int ifForce = versionObject.getIntValue("ifForce");//是否强制升级
                            String versionUrl = versionObject.getString("versionUrl");//最新安装包下载地址
                            String versionContent = versionObject.getString("versionContent");//版本升级说明内容
                            // ifForce 0 maps to a forced update and 1 to an optional one; any
                            // other value shows nothing.
                            if (ifForce == 0) {
                                //强制升级
                                mMainView.newVersion(true, versionContent, versionUrl);
                            } else if (ifForce == 1) {
                                //提示升级
                                mMainView.newVersion(false, versionContent, versionUrl);
                            }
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
