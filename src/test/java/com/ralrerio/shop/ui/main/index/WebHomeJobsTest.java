package com.ralrerio.shop.ui.main.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.library.base.BaseActivity;
import com.android.library.kit.SPHelper;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.settle.Settle;
import com.ralrerio.shop.ui.web.MartWeb;
import com.ralrerio.shop.widget.JsBridge;
import com.ralrerio.shop.widget.MartWebView;

import mall.MallServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The other version's WebFragment (the web home tab), hosted by a BaseActivity as Main hosts its tabs. */
public class WebHomeJobsTest extends AppTest {

    /** A Main-like host: a BaseActivity with its title bar hidden, showing one tab. */
    public static class Host extends BaseActivity {
        @Override
        protected void initView() {
            getTitlebar().hide();
        }

        @Override
        protected void initData() {
        }

        @Override
        protected void initListener() {
        }
    }

    private WebFragment home;

    /** The host outlives the test; a later test's login must not reach its fragment. */
    @After
    public void unregister() {
        if (home != null) EventBus.getDefault().unregister(home);
    }

    @Test
    public void loggedOutThePageLoadsWithTheFreeFreightOfferAndItsBridge() {
        ShadowWebView web = host();
        waitFor("the offer", () -> offers() == 1);
        assertEquals("javascript:isAnFn('show')", web.getLastLoadedUrl());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNull(offer.findViewById(R.id.viewPager));
        click(offer.findViewById(R.id.btnKnow));
        Intent page = shadowOf(home.getActivity()).getNextStartedActivity();
        assertEquals(MartWeb.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/view/freeFreight.html", page.getStringExtra("url"));

        JsBridge bridge = (JsBridge) web.getJavascriptInterface("TGCall");
        assertFalse(bridge.isLogin());
        bridge.jumpToCarts();
        assertEquals(Settle.class.getName(), shadowOf(home.getActivity()).getNextStartedActivity().getComponent().getClassName());

        // a tab taken off its host no longer receives the app's events
        home.getFragmentManager().beginTransaction().remove(home).commitNow();
        assertFalse(EventBus.getDefault().isRegistered(home));
    }

    @Test
    public void aNewUserIsOfferedFreeFreightAndCouponsAnOldOneNeither() {
        login(MallServer.USER2);
        ShadowWebView web = host();
        waitFor("the offers", () -> offers() == 1);
        ViewPager pages = ShadowDialog.getLatestDialog().findViewById(R.id.viewPager);
        assertEquals(2, pages.getAdapter().getCount());
        assertNotNull(pages.findViewById(R.id.textWelfare));
        ShadowDialog.getLatestDialog().dismiss();

        // USER has paid orders and has received every coupon still sent: the tab re-checks on login and offers nothing
        login(MallServer.USER);
        waitFor("the re-check", () -> !(Boolean) SPHelper.get("clickCoupon", true));
        assertEquals("javascript:isAnFn('hide')", web.getLastLoadedUrl());
        assertEquals(1, offers());
    }

    /** The offer dialogs shown so far (each page has a btnKnow). */
    private static long offers() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.btnKnow) != null).count();
    }

    private ShadowWebView host() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        home = (WebFragment) WebFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        idle();
        return shadowOf((MartWebView) home.getView().findViewById(R.id.webView));
    }
}
