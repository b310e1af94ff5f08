/*
 * Opens the coupon tabs screen as USER and checks each tab's list: three unused coupons, one used
 * and one expired. tab finds a tab's fragment by the "index" argument each fragment carries, then
 * waits until its RecyclerView shows the expected count, so rows are read only after that tab has
 * loaded. The unused tab also shows that a row's explanation stays hidden until its explain button
 * is tapped, and what a coupon with no explanation shows. A final pull as a user with no coupons
 * empties that tab.
 */
package com.ralrerio.shop.ui.mine.coupon;

import static com.ralrerio.shop.ui.MineSteps.row;
import static org.junit.Assert.*;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The user's coupons by state (other version, started by intent): unused, used and expired tabs. */
public class CouponTabsJobsTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The list of the tab at this index once it shows this many rows. */
    private static RecyclerView tab(CouponTabs tabs, int index, int count) {
        // Goes through every fragment the activity's support manager holds and takes the first
        // whose "index" argument matches. A fragment with no arguments would throw
        // NullPointerException here.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("index") != index) continue;
            RecyclerView list = f.getView().findViewById(R.id.swipe_target);
            waitFor(count + " coupons", () -> list.getAdapter().getItemCount() == count);
            return list;
        }
        // Reached only when no fragment carries this index, so the failure names the tab that was
        // asked for.
        throw new AssertionError("no tab " + index);
    }

    @Test
    public void eachTabShowsTheUsersCouponsInThatState() {
        login(MallServer.USER);
        CouponTabs tabs = Robolectric.buildActivity(CouponTabs.class).setup().get();
        idle();
        TabLayout tabLayout = tabs.findViewById(R.id.tabLayout);
        // Tabs are counted from 0, so the third tab, index 2, is the expired one.
        assertEquals("已过期", tabLayout.getTabAt(2).getText().toString());

        RecyclerView unused = tab(tabs, 0, 3);
        View drinks = row(unused, 0);
        // An amount coupon shows the currency sign and the amount. An unused coupon hides its
        // status image, and this row layout has no status view at all.
        assertEquals("\u00a55", text(drinks, R.id.typeText));
        assertEquals(View.GONE, drinks.findViewById(R.id.imageStatus).getVisibility());
        assertNull("no card stamp", drinks.findViewById(R.id.status));
        assertEquals(View.GONE, drinks.findViewById(R.id.contentView).getVisibility());
        // Explain expands only its own row's content. A coupon with no explanation shows the
        // fallback text instead of an empty field.
        click(drinks.findViewById(R.id.explain));
        assertEquals(View.VISIBLE, row(unused, 0).findViewById(R.id.contentView).getVisibility());
        assertEquals("仅限酒水饮料类商品", text(row(unused, 0), R.id.content));
        assertEquals("暂无说明", text(row(unused, 1), R.id.content));

        View used = row(tab(tabs, 1, 1), 0);
        // A discount coupon shows its rate rather than an amount, and a used coupon shows its
        // status image.
        assertEquals("8.5折", text(used, R.id.typeText));
        assertEquals(View.VISIBLE, used.findViewById(R.id.imageStatus).getVisibility());
        View expired = row(tab(tabs, 2, 1), 0);
        assertEquals("全场满100元减20元", text(expired, R.id.activityName));
        assertEquals(View.VISIBLE, expired.findViewById(R.id.imageStatus).getVisibility());

        // signed in as a user with no coupons, a pull gets an empty page: the old rows go
        login(MallServer.USER2);
        ((SwipeToLoadLayout) unused.getParent()).setRefreshing(true);
        // The RecyclerView's parent is the SwipeToLoadLayout, so setting it refreshing starts the
        // pull. The adapter's data list, not its item count, must end up empty.
        waitFor("the rows cleared", () -> ((BaseQuickAdapter<?, ?>) unused.getAdapter()).getData().isEmpty());
    }
}
