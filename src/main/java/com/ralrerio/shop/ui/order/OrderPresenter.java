/*
 * Drives an order list screen and its per-order actions by sending MartRequest calls and turning
 * each JSON reply into view callbacks. queryOrders and loadMore share the page counter: a refresh
 * resets it to 1, and each non-empty page moves it forward, so a loadMore after a successful
 * refresh asks for the next page. The other actions each show a loading indicator, hide it when
 * the reply arrives, then either call a success callback or pass the server's "describe" text to
 * the view. A transport failure in any call ends with the same fixed network message sent to
 * error.
 */
package com.ralrerio.shop.ui.order;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class OrderPresenter implements OrderContract.Presenter {

    private final OrderContract.View mOrderView;
    private int page = 1;

    /**
     * Registers itself with the view through setPresenter, so the view holds this presenter as
     * soon as it is constructed.
     */
    public OrderPresenter(OrderContract.View view) {
        mOrderView = view;
        mOrderView.setPresenter(this);

    }

    @Override
    public void start() {

    }


    @Override
    public void queryOrders(String orderStatus) {
        // Resetting the page means a refresh always reloads from the first page and discards the
        // progress of earlier loadMore calls.
        page = 1;
        mOrderView.setRefreshing(true);
        MartRequest.queryOrders(page, orderStatus, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String obj) {
                mOrderView.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(obj);
                    // Only code 1001 is read as a page of orders; any other code is handled like
                    // an empty result.
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<Order> mDatas = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), Order.class);
                        if (!Kit.isEmpty(mDatas)) {
                            mOrderView.queryOrderSuccess(mDatas);
                            mOrderView.setLoadMoreEnabled(true);
                            // The page advances only after a non-empty result: a refresh that
                            // returns orders moves it from 1 to 2, so the next loadMore requests
                            // page 2.
                            page = page + 1;
                        } else {
                            // An empty first page both stops paging and switches the view to its
                            // empty state.
                            mOrderView.setLoadMoreEnabled(false);
                            mOrderView.empty();
                        }

                    } else {
                        mOrderView.setLoadMoreEnabled(false);
                        mOrderView.empty();
                    }

                } catch (Exception e) {
                    // A malformed body is treated as a failing code: paging stops and the view
                    // shows its empty state.
                    mOrderView.setLoadMoreEnabled(false);
                    mOrderView.empty();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                mOrderView.setRefreshing(false);
                mOrderView.error("请检查您的网络！");
            }
        });
    }


    @Override
    public void loadMore(String orderStatus) {
        // Unlike queryOrders, this neither resets the page nor sets a loading flag; it only clears
        // the loading flag when the reply arrives.
        MartRequest.queryOrders(page, orderStatus, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String obj) {
                mOrderView.setLoading(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(obj);
                    if (jsonObject.getIntValue("code") == 1001) {

                        List<Order> mDatas = JSON.parseArray(jsonObject.getString("messageBody"), Order.class);
                        if (!Kit.isEmpty(mDatas)) {
                            mOrderView.loadMoreSuccess(mDatas);
                            mOrderView.setLoadMoreEnabled(true);
                            page = page + 1;
                        } else {
                            // An empty further page only disables load more; orders already shown
                            // stay, because empty() is not called here.
                            mOrderView.setLoadMoreEnabled(false);
                        }
                    } else {
                        mOrderView.setLoadMoreEnabled(false);
                    }


                } catch (Exception e) {
                    // A parse error here is only logged; loading was already cleared and the
                    // load-more state stays as it was.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                mOrderView.setLoading(false);
                mOrderView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void confirmReceipt(final String orderNo) {
        mOrderView.showLoading();
        MartRequest.confirmReceipt(orderNo, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String obj) {
                mOrderView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(obj);
                    // On success the captured orderNo is passed back, so the view can tell which
                    // order was confirmed.
                    if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                        mOrderView.confirmOrderSuccess(orderNo);
                    } else {
                        mOrderView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                mOrderView.hideLoading();
                mOrderView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void buyAgain(List<Goods> list) {
        mOrderView.showLoading();
        MartRequest.buyAgain(list, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String obj) {
                mOrderView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(obj);
                    if (jsonObject.getIntValue("code") == 1001) {
                        // The whole goods list goes out in one request, so success or failure
                        // covers every item together.
                        mOrderView.buyAgainSuccess();
                    } else {
                        mOrderView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                mOrderView.hideLoading();
                mOrderView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void sencondPay(String orderNo, String tradingAmount, final Order order) {
        mOrderView.showLoading();
        MartRequest.sencondPay(orderNo, tradingAmount, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String obj) {
                mOrderView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(obj);
                    if (jsonObject.getIntValue("code") == 1001) {
                        // The payment parameters are read from messageBody's "reqParam" and handed
                        // to the view together with the Order captured from the call.
                        String orderInfo = jsonObject.getJSONObject("messageBody").getString("reqParam");
                        mOrderView.orderInfoCreated(orderInfo, order);
                    } else {
                        mOrderView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String error) {
                mOrderView.hideLoading();
                mOrderView.error("请检查您的网络！");
            }
        });
    }
}
