package com.ralrerio.shop.ui.web;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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

    /**
     * 本站网页的主机：只有本站的页面可用TGCall桥，并拿到Token
     */
    private static final String SITE_HOST = "shop.example";

    private ProgressBar mProgress;
    private MartWebView mWebView;
    private JsBridge mBridge;
    private boolean mSitePage;

    /**
     * 初始化视图
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_mart_web);
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mWebView = (MartWebView) findViewById(R.id.webView);
    }

    /**
     * 初始化监听
     */
    @Override
    protected void initListener() {
        mWebView.setOnWebViewListener(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openPage(url);
                return false;
            }
        });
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
        if (!Kit.isEmpty(url)) {
            mWebView.loadUrl(url);
        }

        mBridge = new JsBridge(this);
        openPage(url);
    }

    /**
     * 将打开的页面：本站页面挂上TGCall桥，其他页面摘下
     */
    private void openPage(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        mSitePage = host != null && (host.equals(SITE_HOST) || host.endsWith("." + SITE_HOST));
        if (mSitePage) {
            mWebView.addJavascriptInterface(mBridge, "TGCall");
        } else {
            mWebView.removeJavascriptInterface("TGCall");
        }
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
        if (newProgress == 100) {
            mProgress.setVisibility(View.GONE);
        } else {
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
        if (UserData.isLogin() && mSitePage) {
            mWebView.loadUrl("javascript:againCheckFollow('" + Token.getToken() + "')");
            mWebView.loadUrl("javascript:jsGetOcShopCartBadgeAn()");
        }
    }
}
