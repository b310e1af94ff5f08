/*
 * Fetches pages of after-sale return orders for a list view and sends status updates for a single
 * order, reporting results back through CustomerContract.View. The constructor registers itself on
 * the view, so creating it is enough to wire both sides. onRefresh and onLoadMore share the page
 * counter. Responses are parsed with fastjson, and exceptions while parsing are only printed, so
 * the view gets no callback in that case.
 */
package com.ralrerio.shop.ui.customer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.CustomerOrder;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class CustomerPresenter implements CustomerContract.Presenter {
    private final CustomerContract.View mView;
    /**
     * The next page to request. A refresh resets it to 1, and each non-empty page advances it. For
     * example, a refresh loads page 1 and leaves 2, and a load-more requests 2 and leaves 3. An
     * empty page leaves it unchanged.
     */
    private int page = 1;

    public CustomerPresenter(CustomerContract.View mView) {
        this.mView = mView;
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void onRefresh() {
        // Reset before the request so a refresh always starts from the first page.
        page = 1;
        MartRequest.selectReturnOrder(page, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                // The refresh indicator is cleared before parsing, so it stops even if the body
                // cannot be parsed.
                mView.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Code 1001 marks success; the orders are read from the messageBody array.
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<CustomerOrder> mDatas = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), CustomerOrder.class);
                        if (!Kit.isEmpty(mDatas)) {
                            mView.refreshSuccess(mDatas);
                            page++;
                            mView.setLoadingEnable(true);
                        } else {
                            mView.setLoadingEnable(false);
                            mView.empty();
                        }
                    } else {
                        // On a non-success code, the server's describe text is shown, and the
                        // load-more flag is left as it was.
                        mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.setRefreshing(false);
                mView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void onLoadMore() {
        // Uses the current page without resetting it, so it continues from wherever the last
        // refresh or load-more stopped.
        MartRequest.selectReturnOrder(page, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.setLoading(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<CustomerOrder> mDatas = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), CustomerOrder.class);
                        if (!Kit.isEmpty(mDatas)) {
                            mView.loadMoreSuccess(mDatas);
                            page++;
                        } else {
                            mView.setLoadingEnable(false);
                        }
                    } else {
                        // Unlike refresh, an error code here also disables further loading.
                        mView.setLoadingEnable(false);
                        mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                // Network failure clears the loading indicator but leaves load-more enabled, so
                // the user can retry.
                mView.setLoading(false);
                mView.error("请检查您的网络！");
            }
        });
    }

    @Override
    public void updateReturnApp(final String returnCode, final int status) {
        // The blocking loader is hidden in both callbacks, whatever the outcome.
        mView.showLoading();
        MartRequest.updateReturnApp(returnCode, status, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.hideLoading();
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    // Success here is checked against MartRequest.REQUEST_OK. Any other code only
                    // hides the loader, with no message to the user.
                    if (jsonObject.getIntValue("code") == MartRequest.REQUEST_OK) {
                        // 7 closes the after-sale order, anything else cancels it
                        if (status == 7) {
                            mView.shutSuccess(returnCode);
                        } else {
                            mView.cancelSuccess(returnCode);
                        }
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
