/*
 * Declares the view and presenter contracts for an order list screen and an order detail screen.
 * Each presenter takes user actions such as confirming receipt, buying again or paying again, and
 * reports the outcome through the matching view's callbacks.
 */
package com.ralrerio.shop.ui.order;

import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface OrderContract {

    /**
     * Callbacks for the list screen, covering loading, paging, refresh and empty states as well as
     * action results.
     */
    interface View extends BaseView<Presenter>{

        void setLoading(boolean flag);

        void setLoadMoreEnabled(boolean flag);

        void loadMoreSuccess(List<Order> orders);

        void setRefreshing(boolean flag);

        void queryOrderSuccess(List<Order> orders);

        void empty();

        void confirmOrderSuccess(String orderNo);

        void buyAgainSuccess();

        /**
         * Takes the Order along with the prepay id because the list presenter's sencondPay is
         * given one.
         */
        void orderInfoCreated(String prepayId, Order order);
    }

    interface Presenter extends BasePresenter{
        /**
         * The same orderStatus string is passed to queryOrders and to loadMore for one list.
         */
        void queryOrders(String orderStatus);

        void loadMore(String orderStatus);

        void confirmReceipt(String orderNo);

        void buyAgain(List<Goods> goods);

        void sencondPay(String orderNo,String tradingAmount, Order order);
    }

    /**
     * Callbacks for the detail screen; unlike the list view it adds delete and cancel results, and
     * orderInfoCreated takes no Order.
     */
    interface OrderInfoView extends BaseView<OrderInfoPresenter>{
        void orderInfoCreated(String prepayId);
        void confirmOrderSuccess(String orderNo);
        void buyAgainSuccess();
        void deleteOrderSuccess(String orderNo);
        void cancelOrderSuccess(String orderNo);
    }

    interface OrderInfoPresenter extends BasePresenter{
        void sencondPay(String orderNo,String tradingAmount);
        void confirmReceipt(String orderNo);
        void buyAgain(List<Goods> goods);
        void deleteOrder(String orderID);
        void cancelOrder(String orderNo);
    }
}
