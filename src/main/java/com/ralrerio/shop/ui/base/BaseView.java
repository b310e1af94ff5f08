/*
 * Generic view side of every screen's presenter pairing.
 */
package com.ralrerio.shop.ui.base;

public interface BaseView <T>{
    void setPresenter(T presenter);

    void showLoading();

    void hideLoading();

    void error(String error);

    void describe(String describe);
}
