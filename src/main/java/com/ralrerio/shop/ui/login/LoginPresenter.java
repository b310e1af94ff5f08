/*
 * Validates the login input, sends the phone number and Kit.get32MD5 of the password, and stores
 * the session on code 1001. On success it saves the token if one is present, saves the UserData
 * taken from messageBody, posts "user_login_in" on EventBus, and then calls loginSuccess. regId
 * uploads the push channel id only for a logged-in user. Network results for the upload are only
 * logged.
 */
package com.ralrerio.shop.ui.login;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.android.library.kit.L;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import org.greenrobot.eventbus.EventBus;

public class LoginPresenter implements LoginContract.Presenter {

    private final LoginContract.View mLoginView;

    public LoginPresenter(LoginContract.View mLoginView) {
        this.mLoginView = mLoginView;
        this.mLoginView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void login(String phone, String password) {
        // Checks run in order and only the first failure is reported. For example, an empty phone
        // shows the phone message even when the password is also empty.
        if (Kit.isEmpty(phone)) {
            mLoginView.phoneError("请输入手机号！");
        } else if (!Kit.isMobileNO(phone)) {
            mLoginView.phoneError("请输入合法的手机号！");
        } else if (Kit.isEmpty(password)) {
            mLoginView.passError("请输入密码！");
        } else if (password.length() < 6) {
            mLoginView.passError("密码长度不够！");
        } else {
            mLoginView.showLoading();
            MartRequest.login(phone.trim(), Kit.get32MD5(password.trim()), new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mLoginView.hideLoading();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        if (code == 1001) {
                            // The stored token is replaced only when a non-empty one arrives;
                            // otherwise the previous token stays.
                            if (jsonObject.containsKey("token") && !Kit.isEmpty(jsonObject.getString("token"))) {
                                Token.setToken(jsonObject.getString("token"));
                            }
                            // Saved before the event and loginSuccess, because Login.loginSuccess
                            // reads UserData and regId checks UserData.isLogin.
                            UserData userData = JSON.parseObject(jsonObject.getJSONObject("messageBody").toJSONString(), UserData.class);
                            userData.save();
                            EventBus.getDefault().post("user_login_in");
                            mLoginView.loginSuccess();
                        } else {
                            // Any other code shows the server's describe text and leaves the user
                            // on the login screen.
                            String describe = jsonObject.getString("describe");
                            mLoginView.describe(describe);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mLoginView.hideLoading();
                    // Network failures show a fixed retry message.
                    mLoginView.error("请稍后重试");
                }
            });
        }
    }

    /**
     * 上传渠道id
     *
     * @param regId
     */
    @Override
    public void regId(String regId) {
        // 已经登录上传渠道id
        if (UserData.isLogin()) {
            // Skipped when the id is empty. The upload's result is only logged and is not retried.
            if (!Kit.isEmpty(regId)) {
                MartRequest.saveChannelId(regId, new Http.OnHttpListener() {
                    @Override
                    public void onSuccess(String response) {
                        L.d("上传channelId返回；" + response);
                    }

                    @Override
                    public void onFailure(int errorCode, String describe) {
                        L.e("上传channelId出错；" + describe);
                    }
                });
            }
        }
    }
}
