/*
 * Password change screen. The confirm button passes both fields to the presenter, which validates
 * them, sends the request and reports back through the View callbacks. Field errors and server
 * messages become toasts, and a successful change clears the stored user data and sends the user
 * to login.
 */
package com.ralrerio.shop.ui.modify;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.login.Login;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_modify_pass)
public class ModifyPass extends BaseActivity implements ModifyPassContract.View{
	@ViewInject(R.id.editOldPass)
	private EditText editOldPass;
	@ViewInject(R.id.editNewPass)
	private EditText editNewPass;
	
	private ModifyPassContract.Presenter mPresenter;
	
	@Override
	protected void initView() {
		x.view().inject(this);
		getTitlebar().setTitleText(getResources().getString(R.string.modify_pass));
	}

	@Override
	protected void initData() {
		// ModifyPassPresenter's constructor calls setPresenter, so mPresenter is assigned here
		// before any confirm click can use it.
		new ModifyPassPresenter(this);
	}

	@Override
	protected void initListener() {
		
	}
	
	@Event(R.id.tvConfirm)
	private void confirmClick(View  view){
		// Raw text is passed untrimmed; trimming and every check happen in the presenter.
		String oldPass = editOldPass.getText().toString();
		String newPass = editNewPass.getText().toString();
		
		mPresenter.modifyPassword(oldPass, newPass);
	}

	@Override
	public void errorOld(String error) {
		Kit.toast(error);
	}

	@Override
	public void errorNew(String error) {
		Kit.toast(error);
	}

	@Override
	public void modifySuccess() {
		// Stored user data is cleared before Login opens, and finish removes this screen so back
		// does not return to it.
		UserData.clearUserData();
		Intent intent = new Intent(mContext, Login.class);
		startActivity(intent);
		finish();
	}

	@Override
	public void showLoading() {
		mLoading.show();
	}

	@Override
	public void hideLoading() {
		mLoading.dismiss();
	}

	@Override
	public void error(String error) {
		Kit.toast(error);
	}

	@Override
	public void describe(String describe) {
		Kit.toast(describe);
	}

	@Override
	public void setPresenter(ModifyPassContract.Presenter presenter) {
		this.mPresenter = presenter;
	}

}
