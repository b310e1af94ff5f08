/*
 * Couples the coupon-binding screen with its presenter, which sends the SMS code and binds the
 * coupon.
 */
package com.ralrerio.shop.ui.discount;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

/**
 * 绑定卡券契约
 */

public interface BindContract {

    interface View extends BaseView<Presenter>{

        void bindSuccess();

        void timeCount();

    }

    interface Presenter extends BasePresenter{

        void sendSMS();

        void bindCoupons(String couponsCode, String smsCode);

    }

}
