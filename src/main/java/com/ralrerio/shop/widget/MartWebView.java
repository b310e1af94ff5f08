/*
 * Wraps WebView so links open inside it, and passes the page title and load progress to one
 * optional listener. It attaches a JavaScript bridge only while the current page's host is
 * SITE_HOST or one of its subdomains. Every navigation goes through openPage, whether it is a
 * followed link or a loadUrl call. openPage recomputes mSitePage and, once a bridge has been set,
 * adds or removes the bridge to match.
 */
package com.ralrerio.shop.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Mart的WebView：在本页内打开链接，回调标题与加载进度
 */
public class MartWebView extends WebView {

    public interface OnWebViewListener {
        void onTitle(String title);

        void onProgress(int newProgress);
    }

    /**
     * 本站网页的主机：网页桥只挂给本站的页面
     */
    private static final String SITE_HOST = "shop.example";

    /**
     * Null until set; both callbacks check it, so the view works with no listener.
     */
    private OnWebViewListener mOnWebViewListener;
    /**
     * Kept together with its name so openPage can add it again on each return to a site page.
     */
    private Object mSiteBridge;
    private String mSiteBridgeName;
    /**
     * Result of the last openPage call; false until any page is opened.
     */
    private boolean mSitePage;

    public MartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openPage(url);
                // Returning false lets the WebView load the link itself, after openPage has
                // already set the bridge for the new host.
                return false;
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (mOnWebViewListener != null) {
                    mOnWebViewListener.onTitle(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (mOnWebViewListener != null) {
                    mOnWebViewListener.onProgress(newProgress);
                }
            }
        });
    }

    public void setOnWebViewListener(OnWebViewListener onWebViewListener) {
        mOnWebViewListener = onWebViewListener;
    }

    /**
     * 挂上网页桥：只有本站的页面可用，打开别处的页面时摘下，回到本站时再挂上
     */
    public void addSiteJavascriptInterface(Object bridge, String name) {
        mSiteBridge = bridge;
        mSiteBridgeName = name;
        // On a page from another site, the bridge is only stored here and is added later, when
        // openPage reaches a site page.
        if (mSitePage) {
            addJavascriptInterface(bridge, name);
        }
    }

    /**
     * 当前页面是否本站的页面
     */
    public boolean isSitePage() {
        return mSitePage;
    }

    @Override
    public void loadUrl(String url) {
        // A javascript: URL runs inside the current page, so it leaves the site flag and the
        // bridge as they are.
        if (!url.startsWith("javascript:")) {
            openPage(url);
        }
        super.loadUrl(url);
    }

    private void openPage(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        // The leading dot makes "m.shop.example" match while "evilshop.example" does not; a null
        // URL, or one with no host, gives false.
        mSitePage = host != null && (host.equals(SITE_HOST) || host.endsWith("." + SITE_HOST));
        if (mSiteBridge != null) {
            if (mSitePage) {
                addJavascriptInterface(mSiteBridge, mSiteBridgeName);
            } else {
                // Removed by name alone; the object stays stored for the next site page.
                removeJavascriptInterface(mSiteBridgeName);
            }
        }
    }
}
