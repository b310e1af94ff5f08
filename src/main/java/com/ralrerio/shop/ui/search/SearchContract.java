package com.ralrerio.shop.ui.search;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

/**
 * Search screen contract. The view only displays outcomes. The presenter checks the keyword and
 * runs the request.
 */
public interface SearchContract {

    interface View extends BaseView<Presenter> {

        /**
         * 异常关键词
         *
         * @param error
         */
        void errorKeywords(String error);

        /**
         * 打开地址
         *
         * @param url
         */
        void openResult(String url);

        /**
         * 地址为空
         *
         * @param result
         */
        void noResult(String result);
    }

    /**
     * search receives the raw input. An empty keyword is reported back and no request is made.
     */
    interface Presenter extends BasePresenter {

        /**
         * 搜索
         *  @param keywords
         * @param status
         */
        void search(String keywords, int status);
    }
}
