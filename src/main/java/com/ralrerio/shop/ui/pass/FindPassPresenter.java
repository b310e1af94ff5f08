/*
 * Validates password-reset input and talks to the server on behalf of the contract's view. Both
 * actions check the fields in a fixed order, report the first failure through the matching error
 * callback and return before any request is made. Otherwise they show loading, call MartRequest
 * and hide loading on any reply. A REQUEST_OK code is routed to timeCount or findPassSuccess, and
 * any other code's describe text goes to describe. Network failures produce a generic network
 * message through error.
 */
package com.ralrerio.shop.ui.pass;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

public class FindPassPresenter implements FindPassContract.Presenter{

    private final FindPassContract.View mFindPassView;

    /**
     * Registering with the view here is what gives the view its presenter; the view needs no other
     * setup call.
     */
    public FindPassPresenter(FindPassContract.View findPassView) {
        mFindPassView = findPassView;
        mFindPassView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void sendForgetCode(String loginUserCode) {
        // The empty check returns before the format check, so only one phone message is shown per
        // attempt.
        if(Kit.isEmpty(loginUserCode)){
            mFindPassView.phoneError("请输入手机号！");
            return;
        }
        if(!Kit.isMobileNO(loginUserCode)){
            mFindPassView.phoneError("请输入合法的手机号！");
            return;
        }
        mFindPassView.showLoading();
        // Loading is shown first and hidden in both callbacks, so it closes whether the server
        // answers or the request fails.
        MartRequest.sendForgetCode(loginUserCode.trim(), new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mFindPassView.hideLoading();
                // Parse errors are only printed; loading is already hidden, so the screen simply
                // stays as it is.
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject.getIntValue("code")==MartRequest.REQUEST_OK){
                        //发送成功
                        mFindPassView.timeCount();
                    }else{
                        mFindPassView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mFindPassView.hideLoading();
                mFindPassView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void findPass(String loginUserCode, String verifyCode, String password) {
        if(Kit.isEmpty(loginUserCode)){
            mFindPassView.phoneError("请输入手机号！");
            return;
        }
        if(!Kit.isMobileNO(loginUserCode)){
            mFindPassView.phoneError("请输入合法的手机号！");
            return;
        }
        if(Kit.isEmpty(verifyCode)){
            mFindPassView.codeError("请输入验证码！");
            return;
        }
        // The code must be exactly six characters after trimming, e.g. " 123456 " passes and
        // "12345" fails.
        if(verifyCode.trim().length()!=6){
            mFindPassView.codeError("验证码不正确！");
            return;
        }
        if(Kit.isEmpty(password)){
            mFindPassView.passError("请输入密码！");
            return;
        }
        if(!Kit.isPassword(password)){
            mFindPassView.passError("密码必须为六位至十六位数字和字母组合！");
            return;
        }
        mFindPassView.showLoading();
        // The password is sent as the value returned by Kit.get32MD5, not as typed; the phone
        // number and code are sent unchanged.
        MartRequest.findPass(loginUserCode, verifyCode, Kit.get32MD5(password), new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mFindPassView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if(jsonObject.getIntValue("code")==MartRequest.REQUEST_OK){
                        //修改成功
                        mFindPassView.findPassSuccess();
                    }else{
                        mFindPassView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mFindPassView.hideLoading();
                mFindPassView.error("请检查您的网络！");
            }
        });
    }
}
