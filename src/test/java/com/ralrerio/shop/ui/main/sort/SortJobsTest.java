/*
 * Drives the sort tab inside a Robolectric-built Main against the MallServer. Each test waits for
 * the four type tabs, finds one type's goods page among the tab's child fragments by its "id"
 * argument, and then works that page's RecyclerView and the SwipeToLoadLayout around it. Loads and
 * cart results arrive asynchronously, so every step is awaited with waitFor, and the server is
 * read back to see what an action changed. The tests cover adding to the cart while logged in,
 * paging and refresh, and the refusals when logged out or sold out.
 */
package com.ralrerio.shop.ui.main.sort;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.AddCartsDialog;
import com.ralrerio.shop.entity.Commodity;
import com.ralrerio.shop.ui.login.Login;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.main.index.IndexFragment;
import com.ralrerio.shop.ui.settle.Settle;
import com.ralrerio.shop.ui.web.MartWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The sort tab's type tabs, each type's goods pages, and adding to the cart from them. */
public class SortJobsTest extends AppTest {

    @Test
    public void typesAsTabsGoodsPagesAndAddToCart() {
        // USER2 is logged in before Main is built, so the cart click below adds to the cart
        // instead of opening Login.
        login(MallServer.USER2);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        SortFragment sort = fragment(main, SortFragment.class);
        TabLayout tabs = sort.getView().findViewById(R.id.tabLayout);
        // The tabs fill in only after the type list arrives, so the test waits for all four before
        // it reads their titles in order.
        waitFor("type tabs", () -> tabs.getTabCount() == 4);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("休闲零食", "粮油调味", "酒水饮料", "新鲜水果"), titles);

        RecyclerView list = goodsList(sort, MallServer.TYPE_SNACKS);
        // The wait covers both the ten items of page one and a bound holder at position 0, so the
        // cell lookup below cannot return null before layout.
        waitFor("the first page", () -> goods(list).size() == 10 && list.findViewHolderForAdapterPosition(0) != null);
        View cell = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("原味薯片", ((TextView) cell.findViewById(R.id.textShopName)).getText().toString());
        assertEquals("￥6.50", ((TextView) cell.findViewById(R.id.textPrice)).getText().toString());

        click(cell);
        assertEquals(MartWeb.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The sort cell's cart icon has the id ivCars, not the home tab's ivCarts. The add is
        // checked on the server's cart for USER2, which must hold exactly one of SPEC.
        click(cell.findViewById(R.id.ivCars));
        waitFor("the added dialog", () -> ShadowDialog.getLatestDialog() instanceof AddCartsDialog);
        assertEquals(Map.of(MallServer.SPEC, 1), server.cart(MallServer.USER2));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.textSettle));
        assertEquals(Settle.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pagingEndsOnAShortPageAndRefreshStartsAgain() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        SortFragment sort = fragment(main, SortFragment.class);
        TabLayout tabs = sort.getView().findViewById(R.id.tabLayout);
        waitFor("type tabs", () -> tabs.getTabCount() == 4);

        // 12 snacks: a full page of 10, then a short one of 2 that ends paging
        RecyclerView snacks = goodsList(sort, MallServer.TYPE_SNACKS);
        // The list's parent is the SwipeToLoadLayout, so paging is driven by setting its loading
        // and refreshing flags and waiting for the page to clear them.
        SwipeToLoadLayout swipe = (SwipeToLoadLayout) snacks.getParent();
        waitFor("the first page", () -> goods(snacks).size() == 10 && !swipe.isRefreshing());
        // Worked case: 12 snacks in pages of 10 give page one with 10 items and page two with 2.
        // Because 2 is less than 10, paging ends.
        swipe.setLoadingMore(true);
        waitFor("the second page", () -> !swipe.isLoadingMore());
        assertEquals(12, goods(snacks).size());
        // Index 11 holds the twelfth and last item, G1012, so page two was appended after page one
        // rather than swapped in.
        assertEquals("G1012", goods(snacks).get(11).getGoodsNO());
        swipe.setLoadingMore(true);
        // Once paging has ended, setLoadingMore(true) is refused at once, so the flag reads false
        // with no wait.
        assertFalse("no load after a short page", swipe.isLoadingMore());

        // a refresh asks for page one again and replaces the list
        swipe.setRefreshing(true);
        // The refresh asks for page one again, so the 12 items drop back to 10 instead of growing.
        waitFor("the refreshed page", () -> !swipe.isRefreshing());
        assertEquals(10, goods(snacks).size());

        // 4 goods of type 2: the next page is empty and ends paging
        RecyclerView grain = goodsList(sort, 2);
        SwipeToLoadLayout grainSwipe = (SwipeToLoadLayout) grain.getParent();
        // Type 2 has 4 goods, fewer than a full page. Its waits pass whether or not a load runs,
        // so the checks that matter are that the list stays at 4 and that a further load is
        // refused.
        waitFor("type 2", () -> goods(grain).size() == 4 && !grainSwipe.isRefreshing());
        grainSwipe.setLoadingMore(true);
        waitFor("the empty page", () -> !grainSwipe.isLoadingMore());
        assertEquals(4, goods(grain).size());
        grainSwipe.setLoadingMore(true);
        assertFalse(grainSwipe.isLoadingMore());

        // every goods of type 2 taken off the shelf: a pull empties the page
        for (Commodity c : goods(grain)) server.setGoodsStatus(c.getGoodsNO(), 1);
        // The server sets status 1 on each of the four goods. After the pull the list is empty,
        // which shows that refresh replaces the data rather than keeping the old rows.
        grainSwipe.setRefreshing(true);
        waitFor("the emptied page", () -> goods(grain).isEmpty() && !grainSwipe.isRefreshing());
    }

    @Test
    public void addToCartIsRefusedLoggedOutAndWhenSoldOut() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        idle();
        // Clearing the activities already recorded as started makes each getNextStartedActivity
        // below return the one that its own click started.
        shadowOf(main).clearNextStartedActivities();
        SortFragment sort = fragment(main, SortFragment.class);
        waitFor("type tabs", () -> ((TabLayout) sort.getView().findViewById(R.id.tabLayout)).getTabCount() == 4);
        RecyclerView snacks = goodsList(sort, MallServer.TYPE_SNACKS);
        waitFor("the first page", () -> snacks.findViewHolderForAdapterPosition(0) != null);
        View sortCart = snacks.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivCars);

        // The home tab's first goods cell sits in the section holder at adapter position 1.
        RecyclerView sections = fragment(main, IndexFragment.class).getView().findViewById(R.id.swipe_target);
        waitFor("home sections", () -> sections.findViewHolderForAdapterPosition(1) != null);
        View homeCart = ((GridLayout) sections.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gridLayout))
                .getChildAt(0).findViewById(R.id.ivCarts);

        // logged out: both cart icons open Login instead
        for (View cart : List.of(sortCart, homeCart)) {
            // Each pass consumes one started activity, so both icons must each start Login.
            click(cart);
            assertEquals(Login.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddCartsDialog);

        // logged in, but the goods sold out: the server's message, nothing added
        login(MallServer.USER2);
        // Stock 0 for SPEC makes the server refuse the add. ShadowToast.reset sets the latest
        // toast to null, so the wait below passes only on the new refusal.
        server.setStock(MallServer.SPEC, 0);
        ShadowToast.reset();
        click(sortCart);
        waitFor("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("商品已售罄", ShadowToast.getTextOfLatestToast());
        assertTrue(server.cart(MallServer.USER2).isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof AddCartsDialog);
    }

    /**
     * Idles first so that pending fragment transactions have run. findFirst().get() throws if no
     * fragment of that type is attached.
     */
    private static <T extends Fragment> T fragment(Main main, Class<T> type) {
        idle();
        return type.cast(main.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get());
    }

    /** The goods list of the sort tab's page for this type. */
    private static RecyclerView goodsList(SortFragment sort, int type) {
        // Each sort page is a child fragment that carries its type as the string argument "id", so
        // type 1 matches "1".
        idle();
        for (Fragment page : sort.getChildFragmentManager().getFragments()) {
            if (String.valueOf(type).equals(page.getArguments().getString("id"))) {
                return page.getView().findViewById(R.id.swipe_target);
            }
        }
        // Reached when no page for the type exists yet; the test then fails with the type named.
        throw new AssertionError("no page for type " + type);
    }

    @SuppressWarnings("unchecked")
    private static List<Commodity> goods(RecyclerView list) {
        // Reads the adapter's backing data list, so sizes count loaded goods rather than laid-out
        // views.
        return ((BaseQuickAdapter<Commodity, ?>) list.getAdapter()).getData();
    }
}
