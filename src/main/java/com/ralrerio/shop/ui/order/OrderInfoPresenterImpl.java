/*
 * Sends each order action the view asks for through MartRequest and turns the JSON reply into one
 * callback on the view. Every action runs the same path: request, parse, compare the code, then
 * either a success callback or describe. Success codes differ: cancel, delete and confirm compare
 * with MartRequest.REQUEST_OK, while second payment and buy-again compare with 1001. Actions that
 * take an order number hand that same number back in their success callback.
 */
package com.ralrerio.shop.ui.order;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

/**
 * For every request it shows loading, then hides it on any reply before checking the code. A
 * non-success code shows the server's describe text. Transport failures show a fixed network
 * message.
 */
public class OrderInfoPresenterImpl implements OrderContract.OrderInfoPresenter {
    /**
     * The only place results go. It is set once, and the presenter registers itself on it during
     * construction.
     */
    private final OrderContract.OrderInfoView mView;

    public OrderInfoPresenterImpl(OrderContract.OrderInfoView mView) {
        this.mView = mView;
        // Wires itself into the view, so constructing it is enough.
        this.mView.setPresenter(this);
    }

    /**
     * Nothing is loaded up front. Every request starts from an explicit view action.
     */
    @Override
    public void start() {

    }

    @Override
    public void sencondPay(final String orderNo, String totalPrice) {
        mView.showLoading();
        MartRequest.sencondPay(orderNo, totalPrice, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.hideLoading();
                try {
                    // fastjson's getIntValue returns 0 when code is missing, so such a reply falls
                    // to the describe branch.
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Second payment reports success with 1001, not the 1000 used by cancel,
                    // delete and confirm. reqParam is the order string handed to Alipay's payV2.
                    if (jsonObject.getIntValue("code") == 1001) {//二次支付点击支付宝支付时服务器返回的代号是1001
                        JSONObject data = jsonObject.getJSONObject("messageBody");
                        String orderInfo = data.getString("reqParam");
                        mView.orderInfoCreated(orderInfo);
                    }else {
                        // getString returns null when describe is absent, and that null is passed
                        // on to the view as is.
                        mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    // A malformed reply or missing field is only logged. Loading is already
                    // hidden, so the user sees nothing.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.hideLoading();
                // The error code and server describe are ignored here.
                mView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void cancelOrder(final String orderNO) {
        mView.showLoading();
        MartRequest.cancelOrder(orderNO, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Uses the shared REQUEST_OK constant rather than the literal 1001 that
                    // payment and buy-again use.
                    if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                        mView.cancelOrderSuccess(orderNO);
                    }else {
                        mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.hideLoading();
                mView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void deleteOrder(final String orderNO) {
        mView.showLoading();
        MartRequest.deleteMyOrders(orderNO, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                        mView.deleteOrderSuccess(orderNO);
                    }else {
                        mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.hideLoading();
                mView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void confirmReceipt(final String orderNO) {
        mView.showLoading();
        MartRequest.confirmReceipt(orderNO, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                        mView.confirmOrderSuccess(orderNO);
                    }else {
                        mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.hideLoading();
                mView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void buyAgain(List<Goods> list) {
        mView.showLoading();
        MartRequest.buyAgain(list, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Buy-again also uses 1001 for success.
                    if (jsonObject.getIntValue("code") == 1001) {                       //再次购买成功的代号是1001
                        mView.buyAgainSuccess();
                    }else {
                        mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.hideLoading();
                mView.error("请检查您的网络！");
            }
        });
    }
}
