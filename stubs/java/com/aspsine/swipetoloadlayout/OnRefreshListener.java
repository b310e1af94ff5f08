/*
 * Stand-in for SwipeToLoadLayout's OnRefreshListener: called when SwipeToLoadLayout enters the refreshing state.
 */
package com.aspsine.swipetoloadlayout;

public interface OnRefreshListener {
    void onRefresh();
}
