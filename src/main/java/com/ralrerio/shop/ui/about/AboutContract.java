/*
 * Contract between the about screen and its presenter: checkVersion on the presenter answers
 * through either notUpdate or newVersion on the view.
 */
package com.ralrerio.shop.ui.about;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

public interface AboutContract {

    interface View extends BaseView<Presenter> {

        void notUpdate();

        void newVersion(boolean isForce, String content, String updateUrl);
    }

    interface Presenter extends BasePresenter {

        void checkVersion();
    }
}
