/*
 * Stand-in for SwipeToLoadLayout's OnLoadMoreListener: called when SwipeToLoadLayout enters the loading-more state.
 */
package com.aspsine.swipetoloadlayout;

public interface OnLoadMoreListener {
    void onLoadMore();
}
