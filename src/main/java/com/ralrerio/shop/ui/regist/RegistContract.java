/*
 * Pairs the registration view and presenter: the view reports field errors, success and the resend
 * countdown, while the presenter runs regist and sendCode.
 */
package com.ralrerio.shop.ui.regist;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

public interface RegistContract {
    interface View extends BaseView<Presenter> {

        void nameError(String error);

        void phoneError(String error);

        void passError(String error);

        void codeError(String error);

        void registSuccess();

        void timeCount();
    }

    interface Presenter extends BasePresenter {

        /**
         * status is an int here but a String for sendCode.
         */
        void regist(String nickName, String loginUserCode, String verifyCode, String password, int status);

        void sendCode(String phone, String status);
    }


}
