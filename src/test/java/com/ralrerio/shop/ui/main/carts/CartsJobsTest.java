/*
 * Tests the cart page inside Main, logging in and filling the server cart through
 * MartRequest.addShoppingCart before the list is read. Its public static helpers do the shared
 * steps: addToCart waits for the server's answer and requires code 1000, showCarts moves away from
 * the cart page and back so it is shown again, and rows waits until the list shows a given number
 * of rows. The tests check that the total counts only checked lines, that count changes and
 * deletes reach the server cart, that off-shelf lines get no checkbox, and that settling passes
 * only checked lines priced above 0.00 to ConfirmOrder as JSON.
 */
package com.ralrerio.shop.ui.main.carts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.confirm.ConfirmOrder;
import com.ralrerio.shop.ui.main.Main;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart tab of Main against the server stand-in. */
public class CartsJobsTest extends AppTest {

    /** Adds one unit of a spec to the logged-in user's cart, as the app's add-to-cart calls do. */
    public static void addToCart(String specCode, String goodsCode) {
        // Success and failure both fill the reference, so the wait ends either way and a failure's
        // text becomes the assertion message.
        AtomicReference<String> answer = new AtomicReference<>();
        MartRequest.addShoppingCart(specCode, "1", goodsCode, "0", new Http.OnHttpListener() {
            public void onSuccess(String result) { answer.set(result); }
            public void onFailure(int errorCode, String describe) { answer.set(describe); }
        });
        waitFor("add to cart", () -> answer.get() != null);
        // Only an answer whose code field is 1000 passes; the raw answer is the message on
        // failure.
        assertEquals(answer.get(), 1000, JSON.parseObject(answer.get()).getIntValue("code"));
    }

    /** Shows Main's cart tab (leaving it first if it is showing) and returns its view. */
    public static View showCarts(Main main) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Going to page 0 first makes the move to page 2, the cart page in Main's tab order, a
        // real change even when the cart page is already current.
        pager.setCurrentItem(0);
        pager.setCurrentItem(2);
        idle();
        return cartsView(main);
    }

    public static View cartsView(Main main) {
        // The cart page is found by type, not position; without it the helper fails with an
        // AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CartsFragment) return f.getView();
        }
        throw new AssertionError("no cart tab");
    }

    /** The cart's list once it shows this many rows. */
    public static ListView rows(View carts, int count) {
        ListView list = carts.findViewById(R.id.swipe_target);
        // Counts laid-out child views, not adapter items, and also needs the list to be visible.
        waitFor(count + " rows", () -> list.getVisibility() == View.VISIBLE && list.getChildCount() == count);
        return list;
    }

    /** The row showing this goods name. */
    public static View row(ListView list, String goodsName) {
        // Only laid-out rows are searched, and the goods name must match exactly.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (goodsName.equals(((TextView) row.findViewById(R.id.textName)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + goodsName);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void cartTabListsTheLinesChangesCountDeletesAndSettlesTheCheckedOne() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View carts = showCarts(main);
        // Logged out, the page shows the login prompt and hides the settle bar.
        assertEquals("logged out", View.VISIBLE, carts.findViewById(R.id.textUnlogin).getVisibility());
        assertEquals(View.GONE, carts.findViewById(R.id.reSettle).getVisibility());

        login(MallServer.USER);
        addToCart(MallServer.SPEC, MallServer.GOODS);   // 6.50
        addToCart("S100301", "G1003");                   // 29.90
        // The adds came after the cart page first loaded, so it is shown again to read them.
        carts = showCarts(main);
        ListView list = rows(carts, 2);
        assertEquals(View.GONE, carts.findViewById(R.id.textUnlogin).getVisibility());
        View chips = row(list, "原味薯片");
        assertEquals("￥6.50", text(chips, R.id.textPrice));
        // Nothing is checked yet, so the total is 0.00.
        assertEquals("￥0.00", text(carts, R.id.textMoney));

        click(chips.findViewById(R.id.cbBox));
        // Checking the line adds its 6.50 to the total straight away, with no wait.
        assertEquals("￥6.50", text(carts, R.id.textMoney));

        // The row is looked up again each time, as the list may rebuild its rows after a change.
        click(row(list, "原味薯片").findViewById(R.id.countAdd));
        View bar = carts;
        // 6.50 × 2 = 13.00; the total changes only after the server's answer, so the test waits on
        // the text.
        waitFor("count 2", () -> text(bar, R.id.textMoney).equals("￥13.00"));
        // server.cart maps a spec code to its count.
        assertEquals(Integer.valueOf(2), server.cart(MallServer.USER).get(MallServer.SPEC));
        assertEquals("2", text(row(list, "原味薯片"), R.id.count));

        click(row(list, "五香牛肉干").findViewById(R.id.textDelete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the confirmed delete, the list shrinks to one row and the spec is gone from the
        // server cart.
        rows(carts, 1);
        assertFalse(server.cart(MallServer.USER).containsKey("S100301"));

        click(carts.findViewById(R.id.btnSettle));
        // Settling starts ConfirmOrder at once, with the chosen lines as a JSON array in the
        // "cartsShop" extra.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ConfirmOrder.class.getName(), next.getComponent().getClassName());
        List<WaresShop> settled = JSON.parseArray(next.getStringExtra("cartsShop"), WaresShop.class);
        assertEquals(1, settled.size());
        assertEquals(MallServer.SPEC, settled.get(0).getSpecificationCode());
        // The settled line carries the count of 2 set above.
        assertEquals(2, settled.get(0).getNum());
    }

    @Test
    public void onlyCheckedLinesOnShelfAreTotalledAndAZeroPriceLineIsNotSettled() {
        login(MallServer.USER);
        addToCart(MallServer.SPEC, MallServer.GOODS);   // 6.50, stock cut to 1 below
        addToCart("S100201", "G1002");                   // priced 0.00 below
        addToCart("S100301", "G1003");                   // taken off the shelf below
        // Stock, price and shelf status change after the adds and before Main starts, so the first
        // cart load already sees them.
        server.setStock(MallServer.SPEC, 1);
        server.setPrice("S100201", 0);
        server.setGoodsStatus("G1003", 1);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View carts = showCarts(main);
        ListView list = rows(carts, 3);

        View offShelf = row(list, "五香牛肉干");
        assertEquals("off the shelf: no checkbox", View.INVISIBLE, offShelf.findViewById(R.id.cbBox).getVisibility());
        assertEquals(View.VISIBLE, offShelf.findViewById(R.id.textSellout).getVisibility());
        assertEquals(View.GONE, row(list, "原味薯片").findViewById(R.id.textSellout).getVisibility());

        // select all checks the lines on the shelf only: 6.50 + 0.00, the 29.90 line stays out
        click(carts.findViewById(R.id.cbSelect));
        assertEquals("￥6.50", text(carts, R.id.textMoney));
        // The 0.00 line is checked too, though it adds nothing to the total.
        assertTrue(((android.widget.CheckBox) row(list, "番茄味薯片").findViewById(R.id.cbBox)).isChecked());

        // the server refuses a count above the stock (1008): its words are shown, the count and total stay
        click(row(list, "原味薯片").findViewById(R.id.countAdd));
        // The refusal comes back as a toast carrying the server's message.
        waitFor("refusal shown", () -> "库存不足，仅剩1件".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", text(row(list, "原味薯片"), R.id.count));
        assertEquals(Integer.valueOf(1), server.cart(MallServer.USER).get(MallServer.SPEC));
        assertEquals("￥6.50", text(carts, R.id.textMoney));

        // settling takes the checked 6.50 line, not the 0.00 one
        click(carts.findViewById(R.id.btnSettle));
        // Two lines are checked but one is settled, since the 0.00 line is left out.
        List<WaresShop> settled = JSON.parseArray(shadowOf(main).getNextStartedActivity().getStringExtra("cartsShop"), WaresShop.class);
        assertEquals(1, settled.size());
        assertEquals(MallServer.SPEC, settled.get(0).getSpecificationCode());

        // with only the 0.00 line checked the total is 0.00 and nothing is settled
        click(row(list, "原味薯片").findViewById(R.id.cbBox));
        assertEquals("￥0.00", text(carts, R.id.textMoney));
        click(carts.findViewById(R.id.btnSettle));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("请选择要购买的商品！", ShadowToast.getTextOfLatestToast());
    }
}
