/*
 * Declares the two sides of the home screen's view-presenter pairing. The presenter side covers
 * loading banners, categories and index sections, adding goods to the cart, and a first-order
 * check for a user. The view side receives results for each of these, split into success, empty
 * and failure callbacks where they apply, plus refresh, login and first-order signals.
 */
package com.ralrerio.shop.ui.main.index;

import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.entity.BannerDTO;
import com.ralrerio.shop.entity.Category;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface IndexContract {

    interface View extends BaseView<Presenter> {

        void bannerSuccess(List<BannerDTO> banner);

        void emptyBanner();

        void bannerFailure(String error);

        void sortSuccess(List<Category> sort);

        void sortFailure(String error);

        void emptySort();

        void indexSuccess(List<JSONObject> infos);

        void indexFailure(String error);

        void emptyIndex();

        void setRefreshing(boolean refresh);

        void toLogin();


        void addShoppingCartSuccess();

        void addShoppingCartFailure(String error);

        /**
         * Receives the first-order check result; true means the first-order entry and dialog may
         * be shown.
         */
        void firstOrder(boolean isFirstOrder);

    }

    interface Presenter extends BasePresenter {

        void loadBanner();

        void loadSort();

        void loadIndex();

        /**
         * Every argument, including the quantity and the price, is passed as a String.
         */
        void addShoppingCart(String specificationCode,String num,String goodsCode,String sellPrice);

        void firstOrder(String userCode);
    }

}
