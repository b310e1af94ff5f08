/*
 * Pairs the password-reset view with its presenter: the presenter validates and sends requests,
 * and reports back only through these view callbacks.
 */
package com.ralrerio.shop.ui.pass;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

public interface FindPassContract {
    interface View extends BaseView<Presenter>{
        void phoneError(String error);

        void passError(String error);

        void codeError(String error);

        void findPassSuccess();

        /**
         * Called after the server accepts a code request, to start the resend countdown.
         */
        void timeCount();
    }

    interface Presenter extends BasePresenter{
        void sendForgetCode(String loginUserCode);

        void findPass(String loginUserCode,String verifyCode,String password);
    }
}
