/*
 * Contract between one category's goods grid and its presenter: refresh and load-more take the
 * category id, results replace or extend the list, and adding to the cart ends in login, success
 * or a failure message.
 */
package com.ralrerio.shop.ui.main.sort.sub;

import com.ralrerio.shop.entity.Commodity;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface SubSortContract {

    interface View extends BaseView<Presenter>{

        void setLoadMoreEnabled(boolean enabled);

        void setRefreshing(boolean enabled);

        void setLoadingMore(boolean loadingMore);

        /**
         * Replaces the shown list, unlike loadMoreSuccess, which appends to it.
         */
        void refreshSuccess(List<Commodity> mDatas);

        void loadMoreSuccess(List<Commodity> mDatas);

        void emptyGoods();

        void toLogin();

        void addShoppingCartSuccess();

        void addShoppingCartFailure(String error);
    }

    interface Presenter extends BasePresenter{

        void onRefresh(String id);

        void onLoadMore(String id);

        void addShoppingCart(String specifCode, String numb, String goodCode, String sellprice);
    }
}
