package com.ralrerio.shop.ui.settle;

import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

/**
 * Cart screen contract. Each server outcome reaches the view through its own callback.
 */
public interface SettleContract {

    /**
     * updateNumFill is used for code 1008. updateNumFailure is used for other codes that are not a
     * success.
     */
    interface View extends BaseView<Presenter> {
        /**
         * 购物车为空
         *
         * @param des
         */
        void empty(String des);

        /**
         * 购物车数据加载成功
         *
         * @param mDatas
         */
        void success(List<WaresShop> mDatas);

        /**
         * 购物车数据加载失败
         */
        void failure();

        /**
         * 购物车商品数量修改成功
         *
         * @param carCode  商品列表id
         * @param goodsNum 商品数量
         */
        void updateNumSuccess(String carCode, int goodsNum);

        /**
         * 购物车商品数量修改被拒绝
         *
         * @param des 描述
         */
        void updateNumFill(String des);

        /**
         * 购物车商品数量修改失败
         *
         * @param des
         */
        void updateNumFailure(String des);

        /**
         * 删除购物车商品成功
         *
         * @param carCodes
         */
        void deleteSuccess(List<String> carCodes);

        /**
         * 删除购物车商品失败
         *
         * @param des
         */
        void deleteFailure(String des);
    }

    /**
     * start() loads the cart through selectCarts. delete accepts several codes, though the screen
     * sends one at a time.
     */
    interface Presenter extends BasePresenter {
        /**
         * 删除购物车商品
         *
         * @param carCodes 购物车id
         */
        void delete(List<String> carCodes);

        /**
         * 获取购物车商品数据
         */
        void selectCarts();

        /**
         * 修改购物车商品数量
         * @param carCode
         * @param goodsNum
         */
        void updateNum(String carCode, int goodsNum);
    }
}
