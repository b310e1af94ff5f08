/*
 * Checks registration input and sends the code and register requests through MartRequest,
 * reporting every outcome back to the view it was built with. Each request shows loading first and
 * hides it in both callbacks. A response code equal to MartRequest.REQUEST_OK counts as success;
 * otherwise the response's describe text is shown.
 */
package com.ralrerio.shop.ui.regist;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

public class RegistPresenter implements RegistContract.Presenter {

    private final RegistContract.View mRegistView;

    public RegistPresenter(RegistContract.View mRegistView) {
        this.mRegistView = mRegistView;
        // Handing itself to the view here is what makes the view's click handlers usable.
        this.mRegistView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void sendCode(String phone, String status) {
        // An empty phone is reported before the format check, so only one message appears.
        if (Kit.isEmpty(phone)) {
            mRegistView.phoneError("请输入手机号！");
        } else if (!Kit.isMobileNO(phone)) {
            mRegistView.phoneError("请输入合法的手机号！");
        } else {
            mRegistView.showLoading();
            MartRequest.sendCode(phone.trim(), status, new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mRegistView.hideLoading();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                            mRegistView.timeCount();
                        } else {
                            mRegistView.describe(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        // A response that cannot be parsed is only logged; loading is already
                        // hidden, so the screen stays as it was.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mRegistView.hideLoading();
                    // The server's describe and errorCode are not used; a fixed network message is
                    // shown instead.
                    mRegistView.error("请检查您的网络！");
                }
            });
        }
    }

    @Override
    public void regist(String name, String phone, String code, String password, int status) {
        // Checks run in order and stop at the first failure, so only one error shows per tap; for
        // example, an empty nickname hides any phone problem.
        if (Kit.isEmpty(name)) {
            mRegistView.nameError("请输入昵称！");
        } else if (Kit.isEmpty(phone)) {
            mRegistView.phoneError("请输入手机号！");
        } else if (!Kit.isMobileNO(phone)) {
            mRegistView.phoneError("请输入合法的手机号！");
        } else if (Kit.isEmpty(code)) {
            mRegistView.codeError("请输入验证码！");
        } else if (code.trim().length() != 6) {
            mRegistView.codeError("验证码不正确！");
        } else if (Kit.isEmpty(password)) {
            mRegistView.passError("请输入密码！");
        } else if (!Kit.isPassword(password)) {
            mRegistView.passError("密码必须为六位至十六位数字和字母组合！");
        } else {
            mRegistView.showLoading();
            // Fields are trimmed before sending, and the password sent is Kit.get32MD5's result
            // rather than the typed text.
            MartRequest.regist(name.trim(), phone.trim(), code.trim(), Kit.get32MD5(password.trim()), status, new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mRegistView.hideLoading();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                            mRegistView.registSuccess();
                        } else {
                            mRegistView.describe(jsonObject.getString("describe"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mRegistView.hideLoading();
                    mRegistView.error("请检查您的网络！");
                }
            });
        }
    }
}
