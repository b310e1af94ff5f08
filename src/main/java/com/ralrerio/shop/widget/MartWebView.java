package com.ralrerio.shop.widget;

import android.content.Context;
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

    private OnWebViewListener mOnWebViewListener;

    public MartWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient());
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
}
