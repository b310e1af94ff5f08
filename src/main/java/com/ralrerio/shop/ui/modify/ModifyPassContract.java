/*
 * Pairs the password-change screen with its presenter: the view reports per-field errors and
 * success, and the presenter takes both passwords.
 */
package com.ralrerio.shop.ui.modify;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

public interface ModifyPassContract {
	interface View extends BaseView<Presenter>{
		void errorOld(String error);
		
		void errorNew(String error);

		void modifySuccess();
	}
	
	interface Presenter extends BasePresenter{
		void modifyPassword(String oldPass,String newPass);
	}
}
