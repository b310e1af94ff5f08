/*
 * Exercises the Main activity against the test server: each of the four tabs shows its page
 * fragment, a "jump_to_carts" event moves to the cart page, the cart badge follows the server's
 * count and the cartsNum rules, and a version dialog shows only when the server reports a newer
 * version. Each test sets the server version before starting Main, since Main asks for it while
 * starting. With 0 as the second argument to setVersion, declining the dialog finishes Main.
 * Dialogs are picked out by title, because other dialogs can be showing at the same time.
 */
package com.ralrerio.shop.ui.main;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.main.carts.CartsFragment;
import com.ralrerio.shop.ui.main.index.IndexFragment;
import com.ralrerio.shop.ui.main.mine.MineFragment;
import com.ralrerio.shop.ui.main.sort.SortFragment;

import mall.MallServer;

import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Main's four tabs, the cart badge and the version dialog. */
public class MainTest extends AppTest {

    /**
     * Builds and fully sets up Main, then idles so work posted during startup has run before views
     * are read.
     */
    private static Main start() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        return main;
    }

    private static TextView badge(Main main) {
        // The badge sits inside the cart tab's custom view, found through Main.PAGE_CARTS.
        return main.tabLayout.getTabAt(Main.PAGE_CARTS).getCustomView().findViewById(R.id.textCartsNum);
    }

    @Test
    public void fourTabsOpenTheirPages() {
        server.setVersion(1, 1);
        Main main = start();
        // the sort page holds a TabLayout of its own: Main's views are taken from its fields
        ViewPager pager = main.viewPager;
        TabLayout tabs = main.tabLayout;
        String[] titles = main.getResources().getStringArray(R.array.main_tabs);
        Class<?>[] pages = {IndexFragment.class, SortFragment.class, CartsFragment.class, MineFragment.class};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < pages.length; i++) {
            tabs.getTabAt(i).select();
            idle();
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tabText)).getText().toString());
            // Fragments are taken by index from the fragment manager, which relies on them being
            // added in tab order.
            Fragment page = main.getSupportFragmentManager().getFragments().get(i);
            // A page counts only if it has the expected type and has created its view.
            assertTrue(pages[i].getSimpleName(), pages[i].isInstance(page) && page.getView() != null);
        }
        // "jump_to_carts" brings the cart page forward
        tabs.getTabAt(0).select();
        EventBus.getDefault().post("jump_to_carts");
        // The check follows the post without waiting, so the page switch has to happen during the
        // post.
        assertEquals(Main.PAGE_CARTS, pager.getCurrentItem());
    }

    @Test
    public void cartBadgeFollowsTheServerCount() {
        server.setVersion(1, 1);
        Main main = start();
        assertEquals("logged out: no badge", View.GONE, badge(main).getVisibility());

        // The add must succeed before the count event is posted, or the refresh could read the
        // cart before the new line is in.
        login(MallServer.USER2);
        AtomicBoolean added = new AtomicBoolean();
        MartRequest.addShoppingCart(MallServer.SPEC, "1", MallServer.GOODS, "6.50", new Http.OnHttpListener() {
            public void onSuccess(String result) { added.set(true); }
            public void onFailure(int errorCode, String errorMsg) { }
        });
        waitFor("added", added::get);
        // Posting "carts_num_update" makes Main read the count again; the badge turns visible
        // asynchronously.
        EventBus.getDefault().post("carts_num_update");
        waitFor("badge", () -> badge(main).getVisibility() == View.VISIBLE);
        assertEquals("1", badge(main).getText().toString());

        // the badge's rule: 1..99 as is, above that "99+", nothing at 0
        main.cartsNum(99);
        assertEquals("99", badge(main).getText().toString());
        // 100 is the first value shown as "99+".
        main.cartsNum(100);
        assertEquals("99+", badge(main).getText().toString());
        main.cartsNum(0);
        assertEquals(View.GONE, badge(main).getVisibility());
    }

    /** the version dialog; a logged-out start also shows the home page's first-order dialog */
    private static MaterialDialog versionDialog() {
        // Polls until the dialog shows, then looks it up once more to return it.
        waitFor("version dialog", () -> shownVersionDialog() != null);
        return shownVersionDialog();
    }

    private static MaterialDialog shownVersionDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs fail isShowing, and dialogs with any other title are skipped.
            if (dialog instanceof MaterialDialog && dialog.isShowing()
                    && "版本更新".equals(((MaterialDialog) dialog).getTitleView().getText().toString())) return (MaterialDialog) dialog;
        }
        return null;
    }

    @Test
    public void versionDialogForcedClosesMainWhenDeclinedOptionalDoesNot() {
        // Version 2 prompts while version 1 does not; a second argument of 1 makes the update
        // optional.
        server.setVersion(2, 1);
        Main optional = start();
        MaterialDialog dialog = versionDialog();
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(dialog.isShowing());
        // Declining the optional update leaves Main running.
        assertFalse(optional.isFinishing());

        server.setVersion(2, 0);
        Main forced = start();
        MaterialDialog forcedDialog = versionDialog();
        // The second Main shows its own dialog, not the one already dismissed.
        assertNotSame(dialog, forcedDialog);
        forcedDialog.getActionButton(DialogAction.NEGATIVE).performClick();
        // With a second argument of 0, declining finishes Main.
        assertTrue(forced.isFinishing());
    }

    @Test
    public void noDialogWhenTheServerVersionIsNotNewer() {
        server.setVersion(1, 0);
        Main main = start();
        // the version request goes out before the home page's own: once the home data is in and a second has
        // passed, its answer has come
        waitFor("home data", () -> ((RecyclerView) main.findViewById(R.id.swipe_target)).getAdapter().getItemCount() > 1);
        long end = System.currentTimeMillis() + 1000;
        waitFor("a second", () -> System.currentTimeMillis() > end);
        // Null means that no shown dialog carries the version title.
        assertNull(shownVersionDialog());
    }
}
