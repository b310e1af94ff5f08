/*
 * Follows one cart through the settle and confirm screens. The cart is seeded on the server, a
 * home-tab goods is added through its cart icon, and the settle link of the added dialog opens
 * Settle. There the test raises one line's count, deletes the other line, selects all and settles,
 * checking the server cart after each step and the JSON handed to ConfirmOrder. It ends by
 * submitting and agreeing to pay, after which ConfirmOrder and Settle both finish. cartIcon and
 * row find views by the goods name shown beside them.
 */
package com.ralrerio.shop.ui.settle;

import static com.ralrerio.shop.ui.main.carts.CartsJobsTest.addToCart;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.ui.confirm.ConfirmOrder;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.main.index.IndexFragment;

import java.util.List;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settle screen as the app reaches it, from the "added to cart" dialog of the home tab. */
public class SettleJobsTest extends AppTest {

    /** The cart icon of the home tab's goods with this name, once the sections are shown. */
    private static View cartIcon(View v, String goodsName) {
        // Depth-first search. For an ivCarts icon it climbs to the nearest ancestor that holds a
        // textName view and accepts the icon only if that name matches; any other name returns
        // null at once, so the icon is never compared with a name further up.
        if (v.getId() == R.id.ivCarts) {
            for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
                TextView name = p.findViewById(R.id.textName);
                if (name != null) return goodsName.equals(name.getText().toString()) ? v : null;
            }
        }
        // Children are searched in order and the first match wins; an icon with no named ancestor
        // also falls through to here.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = cartIcon(((ViewGroup) v).getChildAt(i), goodsName);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Only rows the ListView currently has as children are searched; a row without a textName view
     * or no matching row fails the test.
     */
    private static View row(ListView list, String goodsName) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (goodsName.equals(((TextView) row.findViewById(R.id.textName)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + goodsName);
    }

    @Test
    public void settleOpensFromTheAddedDialogChangesCountDeletesAndGoesOnToConfirm() {
        login(MallServer.USER);
        // S100301 is seeded into USER's cart; on the settle screen it is the 五香牛肉干 line, as the
        // count check further down shows.
        addToCart("S100301", "G1003"); // 29.90
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View home = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof IndexFragment) home = f.getView();
        }
        // Copied into an effectively final local so the wait lambdas can use it.
        View index = home;
        waitFor("home goods", () -> cartIcon(index, "原味薯片") != null);
        cartIcon(index, "原味薯片").performClick();
        waitFor("added dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.textSettle) != null);
        // The icon click adds one of SPEC to the server cart before the dialog offers to settle.
        assertEquals(Integer.valueOf(1), server.cart(MallServer.USER).get(MallServer.SPEC));
        ShadowDialog.getLatestDialog().findViewById(R.id.textSettle).performClick();
        Intent toSettle = shadowOf(main).getNextStartedActivity();
        assertEquals(Settle.class.getName(), toSettle.getComponent().getClassName());

        Settle settle = Robolectric.buildActivity(Settle.class, toSettle).setup().get();
        ListView list = settle.findViewById(R.id.listView);
        // Settle loads the cart from the server, so the test waits until both lines are shown.
        waitFor("two lines", () -> list.getChildCount() == 2);
        TextView money = settle.findViewById(R.id.textMoney);

        click(row(list, "五香牛肉干").findViewById(R.id.countAdd));
        waitFor("count 2", () -> ((TextView) row(list, "五香牛肉干").findViewById(R.id.count)).getText().toString().equals("2"));
        assertEquals(Integer.valueOf(2), server.cart(MallServer.USER).get("S100301"));

        click(row(list, "原味薯片").findViewById(R.id.textDelete));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("one line", () -> list.getChildCount() == 1);
        assertFalse(server.cart(MallServer.USER).containsKey(MallServer.SPEC));

        click(settle.findViewById(R.id.cbSelect));
        // One line is left with 2 × 29.90, and with all selected the total reads ￥59.80.
        assertEquals("￥59.80", money.getText().toString());
        click(settle.findViewById(R.id.btnSettle));
        Intent next = shadowOf(settle).getNextStartedActivity();
        assertEquals(ConfirmOrder.class.getName(), next.getComponent().getClassName());
        // Only the selected lines go on, as a JSON array of WaresShop in the cartsShop extra.
        List<WaresShop> settled = JSON.parseArray(next.getStringExtra("cartsShop"), WaresShop.class);
        assertEquals(1, settled.size());
        assertEquals(2, settled.get(0).getNum());

        // once the order is made and its payment has answered, the settle screen closes
        ConfirmOrder confirm = Robolectric.buildActivity(ConfirmOrder.class, next).setup().get();
        waitFor("totals", () -> ((TextView) confirm.findViewById(R.id.textRealPay)).getText().length() > 0);
        click(confirm.findViewById(R.id.submit));
        // Submitting empties the server cart and then asks whether to pay now; the wait needs both
        // and checks the dialog's text, so an older dialog cannot satisfy it.
        waitFor("pay now?", () -> server.cart(MallServer.USER).isEmpty() && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().equals("是否立即支付？"));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("confirm closes", confirm::isFinishing);
        // Settle was built separately, yet paying closes it too, along with the screen that placed
        // the order.
        assertTrue(settle.isFinishing());
    }
}
