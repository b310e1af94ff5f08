/*
 * Defines the contract between the order-confirmation screen and its presenter: the three requests
 * the view can make and the results the presenter reports back.
 */
package com.ralrerio.shop.ui.confirm;

import com.ralrerio.shop.entity.Address;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface ConfirmOrderContract {
    interface View extends BaseView<Presenter>{
        void createOrderSuccess(String orderInfo);

        void createOrderFailure(String error);

        void getAddressSuccess(Address address);

        void noDefaultAddress();

        /**
         * All four amounts arrive as decimal strings; the view parses payMoney itself.
         */
        void freight(String goodsMoney,String discount,String payMoney,String freightMoney);

        void freightError(String error);
    }

    interface Presenter extends BasePresenter{
        /**
         * totalMoney is in hundredths of the displayed price.
         */
        void createOrder(Integer addressId,Integer totalMoney,String message,List<WaresShop> waresShops);

        void getDefaultAddress();

        /**
         * receiveAddress is the numeric address id parsed by the view.
         */
        void freightMoney(List<WaresShop> waresShops,Integer receiveAddress);
    }
}
