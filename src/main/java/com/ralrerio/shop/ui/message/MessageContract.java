/*
 * Declares the two sides of the message history screens: the presenter fetches consumption, route
 * and system-notice history, and the view receives each list, refresh and load-more state, and
 * empty signals.
 */
package com.ralrerio.shop.ui.message;

import com.ralrerio.shop.entity.LogisticsDTO;
import com.ralrerio.shop.entity.PayDTO;
import com.ralrerio.shop.entity.SystemAnnoDTO;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface MessageContract {

    /**
     * Each history type has a refresh and a load callback; empty signals exist for cost and route
     * only.
     */
    interface View extends BaseView<Presenter>{
        void refreshCostSuccess(List<PayDTO> mDatas);
        void loadCostSuccess(List<PayDTO> mDatas);
        void emptyCost();

        void setRefreshing(boolean refreshing);
        void setLoading(boolean loading);
        void setLoadMoreEnable(boolean enable);
        void refreshRouteSuccess(List<LogisticsDTO> mDatas);
        void loadRouteSuccess(List<LogisticsDTO> mDatas);
        void refreshHistorySystemNoticeSuccess(List<SystemAnnoDTO> mDatas);
        void loadHistorySystemNoticeSuccess(List<SystemAnnoDTO> mDatas);
        void emptyRoute();
    }
    interface Presenter extends BasePresenter{

        void historyConsumption();
        void loadHistoryConsumption();

        void historyRoute();
        void loadHistoryRoute();

        void historySystemNotice();
        void loadHistorySystemNotice();

    }
}
