/*
 * Pairs the cart list screen with its presenter: the presenter loads, re-counts and deletes cart
 * items by cart code, and the view shows loading, empty, logged-out and result states.
 */
package com.ralrerio.shop.ui.main.carts;

import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface CartsContract {
    interface Presenter extends BasePresenter {
        void selectCarts();

        void updateNum(String cartCode, int goodsNum);

        void delete(List<String> delCode);
    }

    interface View extends BaseView<Presenter> {
        void setRefreshing(boolean refreshing);

        void unLogin();

        void empty(String des);

        void success(List<WaresShop> mDatas);

        void failure();

        void updateNumSuccess(String carCode, int num);

        void updateNumFailure(String describe);

        /**
         * Kept apart from updateNumFailure; the fragment shows this message as a toast.
         */
        void updateNumFill(String describe);

        void deleteSuccess(List<String> delCode);
        void deleteFailure(String describe);
    }
}
