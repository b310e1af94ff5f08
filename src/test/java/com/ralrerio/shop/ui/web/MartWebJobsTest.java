/*
 * Exercises MartWeb's web page screen without a real page. Web view callbacks are fired through
 * Robolectric's ShadowWebView, and the TGCall JavaScript bridge is called by reflection, some
 * calls on a separate thread as a page would make them. The first test covers a logged-in user,
 * including a cart change the page makes itself with the bridge's token through pagePost. The
 * second shows that the bridge is attached only for the site's own addresses. The third covers a
 * logged-out page and the bridge's logout. openGoodsPage opens the page from the home tab for the
 * first and third tests.
 */
package com.ralrerio.shop.ui.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.confirm.ConfirmOrder;
import com.ralrerio.shop.ui.login.Login;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.main.index.IndexFragment;
import com.ralrerio.shop.ui.settle.Settle;
import com.ralrerio.shop.widget.MartWebView;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** MartWeb opened from the home tab, its web view's callbacks, and the TGCall bridge called as a page calls it. */
public class MartWebJobsTest extends AppTest {

    @Test
    public void pageOpensAndTheBridgeServesALoggedInUser() throws Exception {
        login(MallServer.USER2);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        MartWeb web = openGoodsPage(main);
        MartWebView view = web.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(view);
        // on resume a logged-in user's page is asked to refresh its cart badge
        assertEquals("javascript:jsGetOcShopCartBadgeAn()", shadow.getLastLoadedUrl());

        // the page's title and progress reach the screen
        shadow.getWebChromeClient().onProgressChanged(view, 40);
        // While progress is below 100 the progress bar is visible; at 100 it is hidden.
        assertEquals(View.VISIBLE, web.findViewById(R.id.progress).getVisibility());
        shadow.getWebChromeClient().onReceivedTitle(view, "原味薯片");
        shadow.getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, web.findViewById(R.id.progress).getVisibility());
        // The title the page reports replaces the title bar's text.
        assertEquals("原味薯片", ((TextView) web.getTitlebar().findViewById(R.id.textTitle)).getText().toString());

        // The bridge is whatever object MartWeb registered under TGCall; call reaches its methods
        // by name.
        Object bridge = shadow.getJavascriptInterface("TGCall");
        assertEquals(true, call(bridge, "isLogin"));
        assertEquals(MallServer.USER2, JSON.parseObject((String) call(bridge, "getUserInfo")).getString("loginUserCode"));
        // The result comes back boxed, so assertEquals compares Integer 0 with the returned
        // object.
        assertEquals(0, call(bridge, "getCartsNum"));

        // the page adds to the cart with the app's token, then tells the app; the app asks the server for the count
        String token = (String) call(bridge, "getToken");
        assertEquals(Token.getToken(), token);
        // The page's own POST with that token; for this accepted add, the server returns code
        // 1000.
        assertEquals(1000, pagePost("shoppingCartController/addShoppingCart",
                "{\"specifCode\":\"" + MallServer.SPEC + "\",\"numb\":\"2\",\"goodCode\":\"" + MallServer.GOODS + "\"}", token));
        // The call runs on another thread like a real page call. The app's follow-up request for
        // the count finishes asynchronously, hence the wait; it reads 1 although two pieces were
        // added.
        onBridgeThread(bridge, "updateCartsNum");
        waitFor("the new cart count", () -> Integer.valueOf(1).equals(call(bridge, "getCartsNum")));

        call(bridge, "jumpToCarts");
        assertEquals(Settle.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        // jumpToPhone starts ACTION_CALL with a tel: URI built from the number.
        call(bridge, "jumpToPhone", "4008000000");
        Intent phone = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, phone.getAction());
        assertEquals("tel:4008000000", phone.getDataString());

        String order = "[{\"goodsCode\":\"" + MallServer.GOODS + "\",\"specificationCode\":\"" + MallServer.SPEC + "\",\"num\":1}]";
        // The order JSON reaches ConfirmOrder unchanged in the cartsShop extra.
        call(bridge, "createOrder", order);
        Intent confirm = shadowOf(web).getNextStartedActivity();
        assertEquals(ConfirmOrder.class.getName(), confirm.getComponent().getClassName());
        assertEquals(order, confirm.getStringExtra("cartsShop"));

        // a token the page hands over is kept; an empty one is not
        call(bridge, "setToken", "");
        assertEquals(token, Token.getToken());
        call(bridge, "setToken", "from-the-page");
        assertEquals("from-the-page", Token.getToken());
    }

    @Test
    public void onlyTheSitesOwnPagesGetTheBridgeAndTheToken() {
        login(MallServer.USER2);
        String away = "http://elsewhere.example/page.html";
        MartWeb web = Robolectric.buildActivity(MartWeb.class, new Intent().putExtra("url", away)).setup().get();
        MartWebView view = web.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(view);
        assertNull(shadow.getJavascriptInterface("TGCall"));
        // The last loaded URL is still the address itself, so no javascript: call was made on
        // resume.
        assertEquals("no token handed to the page on resume", away, shadow.getLastLoadedUrl());

        // a link into the site brings the bridge, a link out of it takes it off
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "http://shop.example/view/goods.html?goodsCode=" + MallServer.GOODS));
        assertNotNull(shadow.getJavascriptInterface("TGCall"));
        assertFalse(shadow.getWebViewClient().shouldOverrideUrlLoading(view, away));
        assertNull(shadow.getJavascriptInterface("TGCall"));
    }

    @Test
    public void loggedOutPageIsSentToLoginAndJumpToLoginEndsTheSession() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        MartWeb web = openGoodsPage(main);
        Object bridge = shadowOf((MartWebView) web.findViewById(R.id.webView)).getJavascriptInterface("TGCall");
        assertEquals(false, call(bridge, "isLogin"));
        // Creating an order while logged out sends the user to Login instead of ConfirmOrder.
        call(bridge, "createOrder", "[]");
        assertEquals(Login.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());

        login(MallServer.USER2);
        // The same bridge now reports true, so it reads the login state at each call.
        assertEquals(true, call(bridge, "isLogin"));
        // jumpToLogin clears the login, which the still-open Main shows through its login text,
        // and opens Login.
        onBridgeThread(bridge, "jumpToLogin");
        assertFalse(UserData.isLogin());
        assertEquals("Mine shows the logged-out user", View.VISIBLE, main.findViewById(R.id.textLogin).getVisibility());
        assertEquals(Login.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    /** Clicks the first goods of the home tab's first section and opens the page it starts. */
    private static MartWeb openGoodsPage(Main main) {
        idle();
        IndexFragment home = (IndexFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IndexFragment).findFirst().get();
        RecyclerView sections = home.getView().findViewById(R.id.swipe_target);
        // The home sections load asynchronously, so the wait runs until position 1 has a view
        // holder to click into.
        waitFor("home sections", () -> sections.findViewHolderForAdapterPosition(1) != null);
        // Clears what Main started earlier, so the next started activity is the goods page.
        shadowOf(main).clearNextStartedActivities();
        click(((GridLayout) sections.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gridLayout)).getChildAt(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Only create runs at first. That lets the URL loaded at creation be checked before
        // resume, which for a logged-in user loads a javascript: call over it.
        ActivityController<MartWeb> web = Robolectric.buildActivity(MartWeb.class, intent).create();
        assertEquals(intent.getStringExtra("url"), shadowOf((MartWebView) web.get().findViewById(R.id.webView)).getLastLoadedUrl());
        return web.start().postCreate(null).resume().visible().get();
    }

    /** Calls the bridge on a thread of its own, as the web view does, then lets the main thread run. */
    private static void onBridgeThread(Object bridge, String name) throws InterruptedException {
        // join waits for the bridge call, and idle then runs what it posted to the main thread, so
        // its effects exist before the next assertion.
        Thread page = new Thread(() -> call(bridge, name));
        page.start();
        page.join();
        idle();
    }

    /** Calls a @JavascriptInterface method of the bridge as the page does. */
    private static Object call(Object bridge, String name, String... args) {
        try {
            // Every parameter type is String, as the page passes arguments; a name with other
            // parameter types is not found and the test fails with an AssertionError.
            Class<?>[] types = new Class<?>[args.length];
            java.util.Arrays.fill(types, String.class);
            Method method = bridge.getClass().getMethod(name, types);
            // setAccessible lets the call through even when the bridge's class is not public.
            method.setAccessible(true);
            // Returns the method's result boxed, or null for a void method.
            return method.invoke(bridge, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A call the page makes to the mall API itself, with the token it got from the bridge. */
    private static int pagePost(String path, String json, String token) throws IOException {
        // The page talks to the API host directly and sends the bridge's token in a tokens header.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.mall.example/mall/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        c.setRequestProperty("tokens", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // Only the code field of the JSON reply is returned; an error status makes getInputStream
        // throw instead.
        return JSON.parseObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getIntValue("code");
    }
}
