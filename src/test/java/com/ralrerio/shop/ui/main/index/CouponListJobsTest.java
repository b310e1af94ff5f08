/*
 * Runs the CouponList activity first as a guest, then as USER2, using MineSteps' rows and row to
 * wait for and read its RecyclerView. For a guest, the receive button and the title bar's right
 * text both lead to Login. Once logged in, receiving the first coupon shows a success toast, drops
 * it from the list and records it in the server's coupon map, while a second receive from a screen
 * loaded earlier is refused by the server. The right text then opens CouponTabs, whose page with
 * index 0 lists the received coupon.
 */
package com.ralrerio.shop.ui.main.index;

import static com.ralrerio.shop.ui.MineSteps.row;
import static com.ralrerio.shop.ui.MineSteps.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.account.Login;
import com.ralrerio.shop.ui.mine.coupon.CouponFragment;
import com.ralrerio.shop.ui.mine.coupon.CouponTabs;

import java.util.Map;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The coupon centre (other version, started by intent): a coupon received once, then the user's coupons. */
public class CouponListJobsTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Takes the next started activity off the queue, so each call sees a new start; with none
     * started, getComponent is called on null and throws.
     */
    private static String nextScreen(CouponList screen) {
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aCouponIsReceivedOnceAndThenShowsAmongTheUsersCoupons() {
        // a guest sees every running activity; receiving or "my coupons" asks for a login
        CouponList guest = Robolectric.buildActivity(CouponList.class).setup().get();
        RecyclerView guestList = rows(guest, 4);
        click(row(guestList, 0).findViewById(R.id.receive));
        assertEquals(Login.class.getName(), nextScreen(guest));
        click(guest.getTitlebar().getTextRight());
        assertEquals(Login.class.getName(), nextScreen(guest));

        login(MallServer.USER2);
        CouponList centre = Robolectric.buildActivity(CouponList.class).setup().get();
        // A second screen is loaded before the receive, so it still lists the coupon afterwards
        // and can try again.
        CouponList stale = Robolectric.buildActivity(CouponList.class).setup().get();
        RecyclerView list = rows(centre, 4);
        View fullCut = row(list, 0);
        // typeText puts the amount and the condition on two lines, split by a newline.
        assertEquals("\u00a510\n满59元可用", text(fullCut, R.id.typeText));
        assertEquals("自当日起7天内有效", text(fullCut, R.id.time));
        assertEquals("8.5折", text(row(list, 1), R.id.typeText));
        assertEquals("自次日起3天内有效", text(row(list, 1), R.id.time));
        // A fixed-range coupon shows its start and end dates in year-month-day form.
        assertTrue(text(row(list, 2), R.id.time).matches("\\d{4}-\\d\\d-\\d\\d至\\d{4}-\\d\\d-\\d\\d"));

        click(fullCut.findViewById(R.id.receive));
        waitFor("received", () -> "领取成功".equals(ShadowToast.getTextOfLatestToast()));
        // The received coupon leaves the centre's list: four rows become three.
        rows(centre, 3);
        // USER2 now holds exactly the received coupon, with status "NO".
        assertEquals(Map.of("A1001", "NO"), server.coupons(MallServer.USER2));

        // a second receive, from a list loaded before the first: the server's refusal is shown
        click(row(rows(stale, 4), 0).findViewById(R.id.receive));
        waitFor("refused", () -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        // The refusal adds nothing: USER2 still holds one coupon.
        assertEquals(1, server.coupons(MallServer.USER2).size());

        click(centre.getTitlebar().getTextRight());
        Intent toTabs = shadowOf(centre).getNextStartedActivity();
        assertEquals(CouponTabs.class.getName(), toTabs.getComponent().getClassName());
        // The intent from the title bar is passed on, so CouponTabs starts the way the app starts
        // it.
        CouponTabs tabs = Robolectric.buildActivity(CouponTabs.class, toTabs).setup().get();
        idle();
        // The page is chosen by its "index" argument of 0, not by its position among the
        // fragments.
        View unused = tabs.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CouponFragment && f.getArguments().getInt("index") == 0).findFirst().get().getView();
        RecyclerView mine = unused.findViewById(R.id.swipe_target);
        // Waits on the adapter count, because the page fills from the server after it is created.
        waitFor("the received coupon", () -> mine.getAdapter().getItemCount() == 1);
        assertEquals("全场满59元减10元", text(row(mine, 0), R.id.activityName));
    }
}
