/*
 * Changes the signed-in user's password. confirmClick runs validateInput, then sends MD5 digests
 * of the old and new passwords to MartRequest.modifyPassword. On REQUEST_OK it shows the server's
 * describe text, clears the stored UserData, opens Login and finishes, so the user must sign in
 * again. Other codes only show describe, and a failed request asks the user to check the network.
 */
package com.ralrerio.shop.ui.account;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modify_pass)
public class ModifyPass extends BaseActivity {

    @ViewInject(R.id.editOldPass)
    private EditText oldPassEdit;
    @ViewInject(R.id.editNewPass)
    private EditText newPassEdit;

    @Override
    protected void initView() {
        x.view().inject(ModifyPass.this);

        getTitlebar().setTitleText(getResources().getString(R.string.modify_pass));
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Event(R.id.btnConfirm)
    private void confirmClick(View view) {
        String oldPass = oldPassEdit.getText().toString();
        String newPass = newPassEdit.getText().toString();
        if (validateInput(oldPass, newPass)) {
            mLoading.show();
            // The digests are taken from the untrimmed texts, while validateInput compares trimmed
            // values.
            MartRequest.modifyPassword(Kit.get32MD5(oldPass), Kit.get32MD5(newPass), new Http.OnHttpListener() {
                @Override
                public void onSuccess(String response) {
                    mLoading.dismiss();
                    try {
                        JSONObject jsonObject = JSON.parseObject(response);
                        int code = jsonObject.getIntValue("code");
                        String describe = jsonObject.getString("describe");
                        if (code == MartRequest.REQUEST_OK) {
                            Kit.toast(describe);
                            // Stored user data is cleared before Login is started, so the session
                            // ends along with the old password.
                            UserData.clearUserData();

                            Intent intent = new Intent(mContext, Login.class);
                            startActivity(intent);

                            finish();
                        } else {
                            Kit.toast(describe);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int errorCode, String describe) {
                    mLoading.dismiss();
                    Kit.toast("请检查您的网络！");
                }
            });
        }
    }

    /**
     * Checks run in order and only the first failure is toasted. The old password needs six or
     * more characters after trimming, the new one must pass Kit.isPassword, and the two may not
     * match after trimming, so "abc123" and " abc123" count as the same.
     */
    private boolean validateInput(String oldPass, String newPass) {
        boolean flag = false;
        if (Kit.isEmpty(oldPass)) {
            Kit.toast("请输入旧密码！");
        } else if (oldPass.trim().length() < 6) {
            Kit.toast("密码不得少于六位！");
        } else if (Kit.isEmpty(newPass)) {
            Kit.toast("请输入新密码！");
        } else if (!Kit.isPassword(newPass)) {
            Kit.toast("新密码必须为六位至十六位数字和字母组合！");
        } else if (oldPass.trim().equals(newPass.trim())) {
            Kit.toast("新密码不能和旧密码相同！");
        } else {
            flag = true;
        }
        return flag;
    }
}
