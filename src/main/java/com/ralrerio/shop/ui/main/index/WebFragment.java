/*
 * Hosts the main index page in a web view whose address comes from the server, and decides which
 * promotional dialog to show over it. fetchAppUrl gets the address and loadUrl opens it. For a
 * logged-in user, a chain then runs: checkFirstOrder writes the show and free flags, checkCoupons
 * writes clickCoupon and coupon, and showPromoDialog reads them back from SPHelper. A logged-out
 * user skips the chain, with show and free forced on. Because the flags live in SPHelper storage
 * rather than fields, they outlast the fragment, and two stored timestamps limit each dialog to
 * once a day.
 */
package com.ralrerio.shop.ui.main.index;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.base.BaseActivity;
import com.android.library.base.BaseFragment;
import com.android.library.kit.Kit;
import com.android.library.kit.SPHelper;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.DialogHelper;
import com.ralrerio.shop.model.Coupon;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.widget.JsBridge;
import com.ralrerio.shop.widget.MartWebView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class WebFragment extends BaseFragment implements MartWebView.OnWebViewListener {

    /**
     * currentUrl holds the last non-empty address; a network-available event reloads it when set
     * and refetches the address otherwise. urlLoaded keeps setUserVisibleHint from acting before a
     * page has been opened.
     */
    private String currentUrl;
    private boolean urlLoaded;

    /**
     * Assigned by findView in initView. setUserVisibleHint null-checks it because a fragment can
     * receive that callback before its view exists.
     */
    private MartWebView webView;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_main_index_web;
    }

    public static Fragment newInstance() {
        return new WebFragment();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        // Receives the string events handled in onEventMainThread. Paired with unregister in
        // onDestroyView, as this runs again each time the view is made.
        EventBus.getDefault().register(this);
        webView = findView(R.id.webView);
        // Exposes JsBridge to page scripts under the name TGCall. Calls in the other direction go
        // through the javascript: URLs loaded below.
        webView.addSiteJavascriptInterface(new JsBridge(mActivity), "TGCall");
        webView.setOnWebViewListener(this);
    }

    private void loadUrl(String url) {
        // A null or empty address is ignored, which leaves urlLoaded false.
        if (!Kit.isEmpty(url)) {
            currentUrl = url;
            urlLoaded = true;
            webView.loadUrl(url);

            // The order and coupon checks need the login user code. A logged-out user instead gets
            // show and free forced on and an immediate dialog decision from the stored flags,
            // while a logged-in user goes through the request chain that ends in showPromoDialog.
            if (UserData.isLogin()) {
                checkFirstOrder();
            } else {
                SPHelper.put("show", true);
                SPHelper.put("free", true);
                if (webView != null) {
                    webView.loadUrl("javascript:isAnFn('show')");
                }
                showPromoDialog();
            }
        }
    }

    @Override
    protected void initData() {
        fetchAppUrl();
    }

    private void fetchAppUrl() {

        ((BaseActivity) mActivity).showLoadingView();
        // Both callbacks hide the loading view. A code other than 1001 loads nothing and shows no
        // message.
        MartRequest.appURL(new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                ((BaseActivity) mActivity).hideLoadingView();

                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        String index = jsonObject.getString("messageBody");
                        loadUrl(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                ((BaseActivity) mActivity).hideLoadingView();
                Kit.toast("\u9996\u9875\u52a0\u8f7d\u5931\u8d25\uff01");
            }
        });
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String action) {
        if (action.equals("net_isavailable")) {
            if (!Kit.isEmpty(currentUrl)) {
                webView.reload();
            } else {
                fetchAppUrl();
            }
        } else if (action.equals("user_login_in")) {
            checkFirstOrder();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint() && urlLoaded) {
            if (UserData.isLogin()) {
                checkFirstOrder();
            } else {
                SPHelper.put("show", true);
                SPHelper.put("free", true);
                if (webView != null) {
                    webView.loadUrl("javascript:isAnFn('show')");
                }
            }
        }
    }

    @Override
    public void onTitle(String title) {

    }

    @Override
    public void onProgress(int newProgress) {
        // Keeps the activity's loading view up until the page reports full progress.
        if (newProgress == 100) {
            ((BaseActivity) mActivity).hideLoadingView();
        } else {
            ((BaseActivity) mActivity).showLoadingView();
        }
    }

    /**
     * A messageBody of 0 turns show on and uses the daily timestamp to decide free; any other
     * value turns both off and hides the page element. A code other than 1001 writes nothing, so
     * earlier stored flags stay. checkCoupons runs after success, a parse error or a failure
     * alike.
     */
    private void checkFirstOrder() {
        MartRequest.firstOrder(UserData.getUserData().getLoginUserCode(), new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        int _code = jsonObject.getIntValue("messageBody");
                        if (_code == 0) {
                            // Times are in seconds, and a last of 0 (never stored) lets the first
                            // check pass. With last at 1000, a call at now 87400 fails because
                            // 87400 > 87400 is false, while one at 87401 passes.
                            long now = System.currentTimeMillis() / 1000;
                            long last = (long) SPHelper.get("timeStamp", 0l);
                            webView.loadUrl("javascript:isAnFn('show')");
                            SPHelper.put("show", true);
                            // the free-shipping dialog is offered at most once a day
                            if (now > (last + 86400)) {
                                SPHelper.put("timeStamp", now);
                                SPHelper.put("free", true);
                            } else {
                                SPHelper.put("free", false);
                            }
                        } else {
                            SPHelper.put("show", false);
                            SPHelper.put("free", false);
                            webView.loadUrl("javascript:isAnFn('hide')");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                checkCoupons();
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                checkCoupons();
            }
        });
    }

    private void checkCoupons() {
        // Sets clickCoupon and coupon, and also chooses show or hide for the page element: show
        // when coupons exist, otherwise the stored show flag, or the stored free flag when the
        // code is not 1001.
        MartRequest.registerActivity(1, new Http.OnHttpListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JSON.parseObject(response);
                    if (jsonObject.getIntValue("code") == 1001) {
                        List<Coupon> coupons = JSON.parseArray(jsonObject.getJSONArray("messageBody").toJSONString(), Coupon.class);
                        if (!Kit.isEmpty(coupons)) {
                            long now = System.currentTimeMillis() / 1000;
                            long last = (long) SPHelper.get("timeStampCoupon", 0l);
                            SPHelper.put("clickCoupon", true);
                            // the coupon dialog is offered at most once a day
                            if (now > (last + 86400)) {
                                SPHelper.put("timeStampCoupon", now);
                                SPHelper.put("coupon", true);
                            } else {
                                SPHelper.put("coupon", false);
                            }
                            webView.loadUrl("javascript:isAnFn('show')");
                        } else {
                            SPHelper.put("clickCoupon", false);
                            boolean show = (boolean) SPHelper.get("show", false);
                            if (show) {
                                webView.loadUrl("javascript:isAnFn('show')");
                            } else {
                                webView.loadUrl("javascript:isAnFn('hide')");
                            }
                            SPHelper.put("coupon", false);
                        }
                    } else {
                        boolean free = (boolean) SPHelper.get("free", false);
                        if (free) {
                            webView.loadUrl("javascript:isAnFn('show')");
                        } else {
                            webView.loadUrl("javascript:isAnFn('hide')");
                        }
                        SPHelper.put("coupon", false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This runs after the flags are written, and also after a parse error or a failed
                // request, in which case it uses the stored flags.
                showPromoDialog();
            }

            @Override
            public void onFailure(int errorCode, String describe) {
                showPromoDialog();
            }
        });
    }

    /**
     * Shows at most one dialog, in priority order: free with coupon gives the pager dialog, free
     * with show gives the free-shipping dialog, and coupon alone gives showWelfareDialog. For free
     * true, coupon false and show true, the second branch is chosen. With free true and both
     * others false, nothing is shown.
     */
    private void showPromoDialog() {
        boolean free = (boolean) SPHelper.get("free", false);
        boolean coupon = (boolean) SPHelper.get("coupon", false);
        boolean show = (boolean) SPHelper.get("show", false);
        if (free && coupon) {
            DialogHelper.showViewPagerDialog(mActivity);
        } else if (free && show) {
            DialogHelper.showMailFreeDialog(mActivity);
        } else if (coupon) {
            DialogHelper.showWelfareDialog(mActivity);
        }
    }
}
