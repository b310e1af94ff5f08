/*
 * Pairs the Mine page's presenter, which requests order counts and coupon status, with a view that
 * gets the counts as a list and the coupon status as a boolean.
 */
package com.ralrerio.shop.ui.main.mine;

import com.ralrerio.shop.entity.OrderNum;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

/**
 * @描述 Mine视图约定接口
 */

public interface MineContract {

    interface Presenter extends BasePresenter {
        void slectOrderNum();

        void findCouponsUser();
    }

    interface View extends BaseView<Presenter> {

        void orderNum(List<OrderNum> nums);

        void couponsUser(boolean couponsUser);

    }


}
