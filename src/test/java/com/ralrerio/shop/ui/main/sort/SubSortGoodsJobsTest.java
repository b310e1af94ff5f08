/*
 * Hosts a SubSortFragment for one goods type in a plain FragmentActivity and exercises its list.
 * It checks the first page and the labels on a cell, load-more and refresh through the
 * SwipeToLoadLayout, and the cart icon. Logged in, the icon adds to the cart and its dialog leads
 * to Settle; logged out, it opens the account Login. Counts come from the adapter's getItemCount,
 * and each step that waits on the server is awaited with waitFor.
 */
package com.ralrerio.shop.ui.main.sort;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.AddCartsDialog;
import com.ralrerio.shop.ui.account.Login;
import com.ralrerio.shop.ui.settle.Settle;

import java.util.Map;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The other version's SubSortFragment (not sub/SubSortFragment), hosted as a caller would host it. */
public class SubSortGoodsJobsTest extends AppTest {

    @Test
    public void aTypesGoodsPageByPageAndAddToCartThroughTheDialog() {
        // USER2 must be logged in before the page is built, so that the cart click adds to the
        // cart rather than opening Login.
        login(MallServer.USER2);
        SubSortFragment page = host(MallServer.TYPE_SNACKS);
        RecyclerView list = page.getView().findViewById(R.id.swipe_target);
        SwipeToLoadLayout swipe = page.getView().findViewById(R.id.swipeToLoadLayout);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        View cell = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("原味薯片", ((TextView) cell.findViewById(R.id.textShopName)).getText().toString());
        // The price here uses the halfwidth yen sign, unlike the fullwidth one that SortJobsTest
        // expects on the sort tab's cell.
        assertEquals("¥6.50", ((TextView) cell.findViewById(R.id.textPrice)).getText().toString());
        assertEquals("新品", ((TextView) ((LinearLayout) cell.findViewById(R.id.labelView)).getChildAt(0)).getText().toString());

        swipe.setLoadingMore(true);
        waitFor("the second page", () -> !swipe.isLoadingMore());
        // Page one's 10 items plus page two's 2 make 12.
        assertEquals(12, list.getAdapter().getItemCount());
        swipe.setRefreshing(true);
        waitFor("the refreshed page", () -> !swipe.isRefreshing());
        // Refresh reloads page one and replaces the list, bringing it back to 10.
        assertEquals(10, list.getAdapter().getItemCount());

        // The holder is looked up again because the refresh rebound the list.
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCars));
        waitFor("the added dialog", () -> ShadowDialog.getLatestDialog() instanceof AddCartsDialog);
        assertEquals(Map.of(MallServer.SPEC, 1), server.cart(MallServer.USER2));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.textSettle));
        assertEquals(Settle.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagingEndsOnlyOnAnEmptyPageAndLoggedOutTheCartOpensTheAccountLogin() {
        SubSortFragment page = host(MallServer.TYPE_SNACKS);
        RecyclerView list = page.getView().findViewById(R.id.swipe_target);
        SwipeToLoadLayout swipe = page.getView().findViewById(R.id.swipeToLoadLayout);
        waitFor("the first page", () -> list.getAdapter().getItemCount() == 10 && !swipe.isRefreshing());
        // unlike the main twin, a short page (2 of 10) does not end paging: the next, empty one does
        swipe.setLoadingMore(true);
        waitFor("the short page", () -> !swipe.isLoadingMore());
        swipe.setLoadingMore(true);
        // Right after the short page, load-more is still accepted, so the flag stays true until
        // the empty page comes back.
        assertTrue(swipe.isLoadingMore());
        waitFor("the empty page", () -> !swipe.isLoadingMore());
        swipe.setLoadingMore(true);
        // After the empty page, load-more is refused at once. The list still holds 12, because the
        // empty page added nothing.
        assertFalse(swipe.isLoadingMore());
        assertEquals(12, list.getAdapter().getItemCount());

        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCars));
        // Logged out, the cart icon opens Login from the account package, and nothing reaches the
        // server's cart.
        assertEquals(Login.class.getName(), shadowOf(page.getActivity()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(server.cart(MallServer.USER2).isEmpty());
    }

    private static SubSortFragment host(int type) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubSortFragment page = SubSortFragment.newInstance(String.valueOf(type));
        // commitNow attaches the page synchronously, and idle then lets its first load run before
        // the test reads its views. The type is passed as a string, the form the page's "id"
        // argument holds.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        idle();
        return page;
    }
}
