/*
 * Pairs the main screen's view, which shows the cart badge, logged-out state and update prompts,
 * with a presenter that fetches count and version.
 */
package com.ralrerio.shop.ui.main;

import com.ralrerio.shop.ui.base.BasePresenter;
import com.ralrerio.shop.ui.base.BaseView;

public interface MainContract {
    interface View extends BaseView<Presenter> {

        void unLogin();

        void cartsNum(int num);

        void newVersion(boolean forceUpdate, String content, String url);
    }

    interface Presenter extends BasePresenter {
        void shoppingCartNum();

        void checkVersion();
    }
}
