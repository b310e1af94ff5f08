/*
 * Login contract in which the presenter validates input, reports field errors or success, and
 * receives the push registration id through regId.
 */
package com.ralrerio.shop.ui.login;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

public interface LoginContract {

    interface View extends BaseView<Presenter> {

        void phoneError(String error);

        void passError(String error);

        void loginSuccess();
    }

    interface Presenter extends BasePresenter {

        void login(String phone, String password);

        void regId(String regId);
    }
}
