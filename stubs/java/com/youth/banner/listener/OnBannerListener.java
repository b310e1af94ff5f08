/*
 * Stand-in for Banner 1.4's OnBannerListener: told the 0-based position of the page that was clicked.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
