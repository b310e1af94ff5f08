/*
 * Defines the follow-list contract. The presenter loads and unfollows goods and reports back
 * through these callbacks. Views receive their presenter through BaseView's setPresenter.
 */
package com.ralrerio.shop.ui.follow;

import com.ralrerio.shop.entity.Goods;
import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

import java.util.List;

public interface MyFollowContract {
    interface View extends BaseView<Presenter> {
        /**
         * followCode is the goods number whose follow was just cancelled.
         */
        void cancelSuccess(String followCode);

        void emptyGoods();

        void setRefreshing(boolean refreshing);

        void refreshSuccess(List<Goods> mDatas);
    }

    interface Presenter extends BasePresenter {
        void cancelFollow(String followCode, String followType, String status);

        void selectFocusGoodsList();
    }
}
