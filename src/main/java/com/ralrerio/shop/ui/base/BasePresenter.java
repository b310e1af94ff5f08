/*
 * Base presenter type with a single start() hook.
 */
package com.ralrerio.shop.ui.base;

public interface BasePresenter {
    void start();
}
