/*
 * Hosts a MartWebView that loads the url from the launching intent and exposes a JsBridge to pages
 * under the name "TGCall". The view calls back into onTitle and onProgress, which mirror the page
 * title in the title bar and the load progress in a thin bar. On every resume, when a user is
 * logged in and the view reports a site page, it runs two page JavaScript functions and passes the
 * current token to the first.
 */
package com.ralrerio.shop.ui.web;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ProgressBar;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.widget.JsBridge;
import com.ralrerio.shop.widget.MartWebView;

/**
 * Mart的内嵌网页
 */
public class MartWeb extends BaseActivity implements MartWebView.OnWebViewListener {

    private ProgressBar mProgress;
    private MartWebView mWebView;

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_mart_web);
        mProgress = findViewById(R.id.progress);
        mWebView = findViewById(R.id.webView);
    }

    /**
     * 初始化监听
     */
    @Override
    protected void initListener() {
        mWebView.setOnWebViewListener(this);
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {
        // 定制进度条样式
        Drawable drawable = getResources().getDrawable(R.drawable.shape_progress_bar);
        mProgress.setProgressDrawable(drawable);

        String url = getIntent().getStringExtra("url");
        // An empty url skips loading, but the bridge below is still registered.
        if (!Kit.isEmpty(url)) {
            mWebView.loadUrl(url);
        }

        // The bridge is added after loadUrl is called, so it is attached once initData completes.
        mWebView.addSiteJavascriptInterface(new JsBridge(this), "TGCall");
    }

    /**
     * 获取标题后的回调
     */
    @Override
    public void onTitle(String title) {
        getTitlebar().setTitleText(title);
    }

    /**
     * 网页加载进度的回调
     */
    @Override
    public void onProgress(int newProgress) {
        // At 100 the bar hides instead of showing full.
        if (newProgress == 100) {
            mProgress.setVisibility(View.GONE);
        } else {
            // Shows the bar again when a new load starts after an earlier one hid it.
            if (mProgress.getVisibility() == View.GONE) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mProgress.setProgress(newProgress);
        }
    }

    /**
     * 重写onResume
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (UserData.isLogin() && mWebView.isSitePage()) {
            // The token is placed inside single quotes in the script text, so it arrives in the
            // page as a string argument.
            mWebView.loadUrl("javascript:againCheckFollow('" + Token.getToken() + "')");
            mWebView.loadUrl("javascript:jsGetOcShopCartBadgeAn()");
        }
    }
}
