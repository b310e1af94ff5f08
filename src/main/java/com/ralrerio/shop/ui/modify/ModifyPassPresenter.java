/*
 * Validates an old and a new password in a fixed order and stops at the first failure. It then
 * sends both passwords through Kit.get32MD5 and reports the server's answer to the view. The
 * constructor registers the presenter with the view through setPresenter.
 */
package com.ralrerio.shop.ui.modify;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

public class ModifyPassPresenter implements ModifyPassContract.Presenter {
	private final ModifyPassContract.View mModifyView;
	
	public ModifyPassPresenter(ModifyPassContract.View modifyView) {
		this.mModifyView = modifyView;
		this.mModifyView.setPresenter(this);
	}

	@Override
	public void start() {
		
	}

	@Override
	public void modifyPassword(String oldPass, String newPass) {
		if (Kit.isEmpty(oldPass)) {
			mModifyView.errorOld("请输入旧密码！");
			return;
		}

		// Length is counted after trimming, so "  12345  " fails with five characters.
		if (oldPass.trim().length() < 6) {
			mModifyView.errorOld("密码不得少于六位！");
			return;
		}
		
		if (Kit.isEmpty(newPass)) {
			mModifyView.errorOld("请输入新密码！");
			return;
		}
		
		if (!Kit.isPassword(newPass)) {
			mModifyView.errorNew("新密码必须为六位至十六位数字和字母组合！");
			return;
		}

		// Compared after trimming, so "abc123" and " abc123 " count as the same password.
		if(oldPass.trim().equals(newPass.trim())){
			mModifyView.errorNew("新密码不能和旧密码相同！");
			return;
		}
		
		mModifyView.showLoading();
		// Both values are hashed from the untrimmed text before they are sent.
		MartRequest.modifyPassword(Kit.get32MD5(oldPass), Kit.get32MD5(newPass), new Http.OnHttpListener() {
			@Override
			public void onSuccess(String json) {
				mModifyView.hideLoading();
				try {
					JSONObject jsonObject = JSON.parseObject(json);
					int code = jsonObject.getIntValue("code");
					if (code == MartRequest.REQUEST_OK) {
						mModifyView.modifySuccess();
					}
					// The describe text is shown whatever the code, and on REQUEST_OK it follows
					// modifySuccess.
					String describe = jsonObject.getString("describe");
					mModifyView.describe(describe);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				mModifyView.hideLoading();
				mModifyView.error("请检查您的网络！");
			}
		});
	}
}
