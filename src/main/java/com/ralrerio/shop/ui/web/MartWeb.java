package com.ralrerio.shop.ui.web;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ProgressBar;

import com.android.library.base.BaseActivity;
import com.android.library.kit.Kit;
import com.android.library.kit.SPHelper;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.ui.login.Login;
import com.ralrerio.shop.ui.settle.Settle;
import com.ralrerio.shop.widget.MartWebView;

import org.greenrobot.eventbus.EventBus;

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
        mProgress = (ProgressBar) findViewById(R.id.progress);
        mWebView = (MartWebView) findViewById(R.id.webView);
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
        if (!Kit.isEmpty(url)) {
            mWebView.loadUrl(url);
        }

        mWebView.addJavascriptInterface(new TGH5Call(), "TGCall");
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
        if (UserData.isLogin()) {
            mWebView.loadUrl("javascript:againCheckFollow('" + Token.getToken() + "')");
            mWebView.loadUrl("javascript:jsGetOcShopCartBadgeAn()");
        }
    }

    private class TGH5Call {
        /**
         * 获取Token
         */
        @JavascriptInterface
        public String getToken() {
            String token = Token.getToken();
            return token;
        }

        /**
         * 获取当前设备的唯一标识deviceId
         */
        @JavascriptInterface
        public String getDeviceId() {
            return Kit.getDeviceID(mContext);
        }

        /**
         * 设置Token
         */
        @JavascriptInterface
        public void setToken(String token) {
            if (!Kit.isEmpty(token)) {
                Token.setToken(token);
            }
        }

        /**
         * 获取用户信息
         */
        @JavascriptInterface
        public String getUserInfo() {
            return UserData.getUserData().toJSON();
        }

        /**
         * H5更新数量
         */
        @JavascriptInterface
        public void updateCartsNum() {
            // The bridge runs on its own thread; the event is posted on the main thread, where its
            // subscribers change their views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post("carts_num_update");
                }
            });
        }

        /**
         * H5获取购物车数量
         */
        @JavascriptInterface
        public int getCartsNum() {
            return (int) SPHelper.get("cartsNum",0);
        }

        /**
         * 清除用户数据并跳至登录页面
         */
        @JavascriptInterface
        public void jumpToLogin(){
            // clearUserData posts user_login_out, so it runs on the main thread as well.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UserData.clearUserData();
                }
            });
            Intent intent = new Intent(mContext, com.ralrerio.shop.ui.login.Login.class);
            startActivity(intent);
        }

        /**
         * 跳至购物车
         */
        @JavascriptInterface
        public void jumpToCarts(){
            Intent intent = new Intent(mContext, Settle.class);
            startActivity(intent);
        }

        /**
         * 跳至电话拨打
         */
        @JavascriptInterface
        public void jumpToPhone(String userPhone){
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + userPhone));
            startActivity(intent);
        }

        /**
         * H5判断是否登录
         */
        @JavascriptInterface
        public boolean isLogin(){
            /* 判断是否登录 */
            return UserData.isLogin();
        }

        /**
         * 刷新购物车
         */
        @JavascriptInterface
        public void cartsRefresh(){
        }

        /**
         * H5给App提供创建订单api接口
         */
        @JavascriptInterface
        public void createOrder(String waresShopJSON) {
            if (UserData.isLogin()) {
                MartKit.orderConfirm(mContext,waresShopJSON);
            } else {
                Intent intent = new Intent(mContext, com.ralrerio.shop.ui.login.Login.class);
                startActivity(intent);
            }
        }
    }
}
