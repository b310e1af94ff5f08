/*
 * Couples the coupon list screen with its presenter: findCoupons loads the list, and the view
 * receives refreshSuccess with coupons, emptyCoupons, or refresh-indicator updates.
 */
package com.ralrerio.shop.ui.discount;

import com.ralrerio.shop.entity.Coupon;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface VIPCardContract {

    interface View extends BaseView<Presenter>{

        void setRefreshing(boolean isRefreshing);

        void refreshSuccess(List<Coupon> mDatas);

        void emptyCoupons();

    }

    interface Presenter extends BasePresenter{

        void findCoupons();

    }

}
