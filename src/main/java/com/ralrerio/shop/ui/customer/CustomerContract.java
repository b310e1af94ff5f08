/*
 * Defines the contract between the after-sale order screens and CustomerPresenter. The presenter
 * drives paging through the View's refresh, load-more, loading-flag and empty callbacks. It
 * reports status updates through cancelSuccess or shutSuccess.
 */
package com.ralrerio.shop.ui.customer;

import com.ralrerio.shop.entity.CustomerOrder;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface CustomerContract {
    interface View extends BaseView<Presenter> {

        void refreshSuccess(List<CustomerOrder> mDatas);

        void loadMoreSuccess(List<CustomerOrder> mDatas);

        void setRefreshing(boolean refreshing);

        void setLoading(boolean loading);

        /**
         * The presenter turns this on after a non-empty refresh and off when a page comes back
         * empty or, on load-more, with an error code.
         */
        void setLoadingEnable(boolean enable);

        void empty();

        void cancelSuccess(String returnCode);

        void shutSuccess(String returnCode);
    }

    interface Presenter extends BasePresenter {

        void onRefresh();

        void onLoadMore();

        /**
         * Status 7 ends in shutSuccess; any other value ends in cancelSuccess.
         */
        void updateReturnApp(String returnCode, int status);
    }
}
