/*
 * Pairs a view, which is told the return number or a no-order message, with a presenter that
 * submits an order return with a reason and picture URLs.
 */
package com.ralrerio.shop.ui.backgoods;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface BackContract {
    interface View extends BaseView<Presenter> {
        void returnSuccess(String backNo);

        void noOrder(String des);
    }

    interface Presenter extends BasePresenter {

        void returnProduct(String orderNo, int type, String customerDescribe, List<String> picURL);
    }
}
