/*
 * Fetches three kinds of message history for whichever view constructed it and reports back
 * through MessageContract.View. Each history method sends one MartRequest call; on success it
 * stops the view's spinner, parses the JSON and, on code 1001, hands the messageBody list to the
 * matching refresh callback, adding an empty signal when the list is empty. Other codes go to
 * describe, and request failures go to error. The load-more methods and start do nothing.
 */
package com.ralrerio.shop.ui.message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.entity.LogisticsDTO;
import com.ralrerio.shop.entity.PayDTO;
import com.ralrerio.shop.entity.SystemAnnoDTO;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.List;

public class MessagePresenter implements MessageContract.Presenter {

    private int page = 1;
    /**
     * Given once; the constructor calls setPresenter on it, so a view only needs to construct the
     * presenter to be wired.
     */
    private final MessageContract.View mView;
    public MessagePresenter(MessageContract.View mView) {
        this.mView = mView;
        this.mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void historyConsumption() {
        MartRequest.getPayNotific(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {

                // Stopping the spinner first means it ends even when parsing below throws.
                mView.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        // messageBody is read as a string and parsed as a PayDTO array; the list
                        // reaches refreshCostSuccess before the empty check, so the view clears
                        // its rows before emptyCost shows the empty view.
                        List<PayDTO> mDatas = JSON.parseArray(jsonObject.getString("messageBody"), PayDTO.class);
                        mView.refreshCostSuccess(mDatas);
                        if (Kit.isEmpty(mDatas)) {
                            mView.emptyCost();
                        }

                    } else {
                       mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }



            @Override
            public void onFailure(int errorCode, String describe) {
                // The describe argument is not passed on; the user always sees the same fixed
                // message.
                mView.error("请检查您的网络！");
                mView.setRefreshing(false);
            }
        });
    }

    @Override
    public void loadHistoryConsumption() {

    }

    @Override
    public void historyRoute() {
        // Same steps as historyConsumption, but with LogisticsDTO items and emptyRoute.
        MartRequest.getLogistics(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<LogisticsDTO> mDatas = JSON.parseArray(jsonObject.getString("messageBody"), LogisticsDTO.class);
                        mView.refreshRouteSuccess(mDatas);
                        if (Kit.isEmpty(mDatas)) {
                            mView.emptyRoute();
                        }

                    } else {
                        mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.error("请检查您的网络！");
                mView.setRefreshing(false);
            }
        });
    }

    @Override
    public void loadHistoryRoute() {

    }

    @Override
    public void historySystemNotice() {
        // Same steps again, for SystemAnnoDTO items.
        MartRequest.getSystemNotific(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                mView.setRefreshing(false);
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<SystemAnnoDTO> mDatas = JSON.parseArray(jsonObject.getString("messageBody"), SystemAnnoDTO.class);
                        mView.refreshHistorySystemNoticeSuccess(mDatas);
                        // MessageAnno fills emptyCost with its empty view.
                        if (Kit.isEmpty(mDatas)) {
                            mView.emptyCost();
                        }

                    } else {
                        mView.describe(jsonObject.getString("describe"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(int errorCode, String describe) {
                mView.error("请检查您的网络！");
                mView.setRefreshing(false);
            }
        });
    }

    @Override
    public void loadHistorySystemNotice() {

    }
}
