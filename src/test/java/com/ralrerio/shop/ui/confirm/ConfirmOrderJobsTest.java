/*
 * Drives the order-confirm flow end to end against the test mall server. A cart built through the
 * shared cart steps is settled from Main's cart tab into ConfirmOrder, whose address, totals and
 * goods list are checked before an order is submitted and the pay-now dialog is answered. The
 * payment outcome comes from the PayTask test switch. The server's order status ("1" unpaid, "0"
 * paid) is read directly and is moved to paid with server.pay, which stands for the payment
 * notify. Helpers poll with waitFor because answers arrive asynchronously, and they treat the
 * latest shown dialog as a sign of whether requests are still in flight.
 */
package com.ralrerio.shop.ui.confirm;

import static com.ralrerio.shop.ui.main.carts.CartsJobsTest.addToCart;
import static com.ralrerio.shop.ui.main.carts.CartsJobsTest.cartsView;
import static com.ralrerio.shop.ui.main.carts.CartsJobsTest.rows;
import static com.ralrerio.shop.ui.main.carts.CartsJobsTest.showCarts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.address.AddressList;
import com.ralrerio.shop.ui.detailedlist.CartsGoodsDetailedList;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.order.OrderTab;
import com.ralrerio.shop.ui.order.PayResult;
import com.ralrerio.shop.ui.order.fragment.OrderPaymentFragment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mall.MallServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Confirm order from the cart, its address, freight, goods list, the order and its payment and result. */
public class ConfirmOrderJobsTest extends AppTest {

    @After
    public void unpaidAgain() {
        // Resets the PayTask switch after each test, so a test that makes payments succeed cannot
        // make the next test's orders look paid.
        PayTask.setPaidForTest(false);
    }

    /** Selects every line of Main's cart tab and settles: the confirm screen the app opens. */
    private static ConfirmOrder confirmFromCart(Main main, int lines) {
        View carts = showCarts(main);
        // Waiting for exactly this many cart rows before clicking the select box keeps a
        // half-loaded cart from being settled with fewer lines.
        rows(carts, lines);
        click(carts.findViewById(R.id.cbSelect));
        click(carts.findViewById(R.id.btnSettle));
        // The settle click only records a start intent here, so ConfirmOrder is built from the
        // intent Main recorded, which carries the cart selection; the cart tab lives inside Main.
        return Robolectric.buildActivity(ConfirmOrder.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Waits until the screen's requests are answered (its loading dialog is gone). */
    private static void settled() {
        // Relies on the latest dialog being the screen's loading dialog; once it is dismissed, the
        // address, freight and price requests have been answered.
        waitFor("answers", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits for the "pay now?" dialog of a created order. */
    private static MaterialDialog payNowDialog() {
        // Matching on the dialog's content text, not on any showing dialog, keeps a loading dialog
        // that is still open from ending the wait before the order exists.
        waitFor("pay now?", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && ((MaterialDialog) d).getContentView() != null
                    && "是否立即支付？".equals(((MaterialDialog) d).getContentView().getText().toString());
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Searches only the children the list has laid out, comparing the text of textId in each; with
     * no match it raises an AssertionError that names the missing text.
     */
    private static View row(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void confirmShowsDefaultAddressFreightAndGoodsThenCreatesTheOrderAndPaysUnpaid() {
        login(MallServer.USER);
        addToCart(MallServer.SPEC, MallServer.GOODS);
        // The first two adds share one spec and merge into one line of quantity 2, so with the
        // third goods the cart tab shows two lines and the confirm screen counts two kinds.
        addToCart(MallServer.SPEC, MallServer.GOODS);   // 2 × 6.50
        addToCart("S100301", "G1003");                   // 29.90
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ConfirmOrder confirm = confirmFromCart(main, 2);
        // The real-pay field stays empty until the freight and price answers arrive, so its first
        // text marks the totals as ready.
        waitFor("totals", () -> !text(confirm, R.id.textRealPay).isEmpty());
        assertEquals("收货人：张三 " + MallServer.USER, text(confirm, R.id.textUserInfo));
        assertEquals("广东省 深圳市 南山区 科技园科苑路15号", text(confirm, R.id.textAddress));
        assertEquals(View.GONE, confirm.findViewById(R.id.noAddressView).getVisibility());
        assertEquals("共2种", text(confirm, R.id.textTotalCount));
        assertEquals(2, ((LinearLayout) confirm.findViewById(R.id.googsView)).getChildCount());
        // The goods total is 2 × 6.50 + 29.90 = 42.90; with no offer and 10.00 freight, the real
        // pay is 42.90 + 10.00 = 52.90.
        assertEquals("￥42.90", text(confirm, R.id.textGoodsTotal));
        assertEquals("￥0.00", text(confirm, R.id.textCommonOffer));
        assertEquals("not the first paid order, below 99.00", "￥10.00", text(confirm, R.id.textFreight));
        assertEquals("￥52.90", text(confirm, R.id.textRealPay));

        click(confirm.findViewById(R.id.goodsListLayout));
        Intent toList = shadowOf(confirm).getNextStartedActivity();
        assertEquals(CartsGoodsDetailedList.class.getName(), toList.getComponent().getClassName());
        CartsGoodsDetailedList goods = Robolectric.buildActivity(CartsGoodsDetailedList.class, toList).setup().get();
        ListView list = goods.findViewById(R.id.list);
        // The detailed list fills from its own request, so its row count is polled rather than
        // read at once.
        waitFor("goods rows", () -> list.getChildCount() == 2);
        View chips = row(list, R.id.goodsName, "原味薯片");
        assertEquals("数量：x2", ((TextView) chips.findViewById(R.id.num)).getText().toString());
        assertEquals("￥13.00", ((TextView) chips.findViewById(R.id.totalMoney)).getText().toString());

        // Taking the order list before submit lets the test prove that exactly one order was
        // created; the new order is then read from the head of the list.
        List<String> before = server.orders(MallServer.USER);
        click(confirm.findViewById(R.id.submit));
        MaterialDialog payNow = payNowDialog();
        List<String> after = server.orders(MallServer.USER);
        assertEquals(before.size() + 1, after.size());
        String orderNO = after.get(0);
        assertEquals("1", server.orderStatus(orderNO));
        assertTrue("its cart lines are gone", server.cart(MallServer.USER).isEmpty());

        // Counting toasts before the pay click shows that an unpaid attempt closes the screen
        // without any success toast.
        int toasts = ShadowToast.shownToastCount();
        payNow.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("confirm closes", confirm::isFinishing);
        assertEquals("no word of success", toasts, ShadowToast.shownToastCount());
        assertEquals("still unpaid", "1", server.orderStatus(orderNO));
        TextView empty = cartsView(main).findViewById(R.id.textMsg);
        // After the order, Main's cart tab reloads, and the emptied cart shows its empty-message
        // view.
        waitFor("the cart tab reloaded", () -> empty.getVisibility() == View.VISIBLE);
        assertEquals("购物车还是空的，去逛逛吧", empty.getText().toString());
    }

    @Test
    @Config(qualifiers = "h800dp") // room for both goods rows of the result screen
    public void paidAndUnpaidOutcomesAreShownApart() {
        login(MallServer.USER);
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        // paid from the confirm screen: its toast; Alipay's notify reaches the server
        addToCart(MallServer.SPEC, MallServer.GOODS);
        ConfirmOrder confirm = confirmFromCart(main, 1);
        settled();
        // Set before submit, so the pay task started from the pay-now dialog reports success.
        PayTask.setPaidForTest(true);
        click(confirm.findViewById(R.id.submit));
        payNowDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("confirm closes", confirm::isFinishing);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        String paid = server.orders(MallServer.USER).get(0);
        // The app's success toast does not change server state; server.pay stands for the notify
        // and moves the order from "1" to "0".
        server.pay(paid);
        assertEquals("0", server.orderStatus(paid));

        // an unpaid order, paid again from the "awaiting payment" tab: the result screen says so
        PayTask.setPaidForTest(false);
        // The goods total here is 29.90 + 6.50 = 36.40, below 99.00, and this user already has a
        // paid order, so 10.00 freight applies, as checked on the result screen.
        addToCart("S100301", "G1003");
        addToCart(MallServer.SPEC, MallServer.GOODS);
        confirm = confirmFromCart(main, 2);
        settled();
        click(confirm.findViewById(R.id.submit));
        payNowDialog().getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("confirm closes", confirm::isFinishing);
        String unpaid = server.orders(MallServer.USER).get(0);
        assertEquals("1", server.orderStatus(unpaid));

        // Extra type 1 opens OrderTab on its awaiting-payment page, which holds the
        // OrderPaymentFragment that payFromTab searches for.
        OrderTab tab = Robolectric.buildActivity(OrderTab.class, new Intent().putExtra("type", 1)).setup().get();
        PayResult failed = payFromTab(tab);
        assertEquals(View.VISIBLE, failed.findViewById(R.id.failureView).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.successView).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.orderNOView).getVisibility());
        assertEquals(View.GONE, failed.findViewById(R.id.payTimeView).getVisibility());
        assertEquals("29.90 + 6.50 + 10.00 freight", "￥46.40", text(failed, R.id.tradingAmount));
        ListView goods = failed.findViewById(R.id.list);
        waitFor("both goods shown", () -> goods.getChildCount() == 2);
        // Paying from the tab with the switch off leaves the server status unpaid, which matches
        // the failure view.
        assertEquals("1", server.orderStatus(unpaid));

        PayTask.setPaidForTest(true);
        PayResult done = payFromTab(tab);
        // The notify is again played by server.pay after the app reports success; the success view
        // and order number come from the app's own result.
        server.pay(unpaid);
        assertEquals(View.VISIBLE, done.findViewById(R.id.successView).getVisibility());
        assertEquals(View.GONE, done.findViewById(R.id.failureView).getVisibility());
        assertEquals(unpaid, text(done, R.id.orderNO));
        assertEquals("￥46.40", text(done, R.id.tradingAmount));
        assertEquals("0", server.orderStatus(unpaid));
    }

    /** "去支付" on the one row of the awaiting-payment tab, then the result screen it opens. */
    private static PayResult payFromTab(OrderTab tab) {
        View page = null;
        // If more than one OrderPaymentFragment were listed, the last one's view is used.
        for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
            if (f instanceof OrderPaymentFragment) page = f.getView();
        }
        RecyclerView orders = page.findViewById(R.id.swipe_target);
        waitFor("one unpaid order", () -> orders.getChildCount() == 1);
        click(orders.getChildAt(0).findViewById(R.id.toPay));
        payNowDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Each getNextStartedActivity call consumes the recorded intent, so the holder keeps the
        // one the polling lambda found for the checks after the wait.
        AtomicReference<Intent> next = new AtomicReference<>();
        waitFor("result screen", () -> {
            next.set(shadowOf(tab).getNextStartedActivity());
            return next.get() != null;
        });
        assertEquals(PayResult.class.getName(), next.get().getComponent().getClassName());
        return Robolectric.buildActivity(PayResult.class, next.get()).setup().get();
    }

    @Test
    public void noAddressAPickedOneAndTheOrderCreatedOnlyOnce() {
        // USER2 starts with no address and no paid order, which gives both the no-address state
        // here and the zero freight later.
        login(MallServer.USER2);
        addToCart(MallServer.SPEC, MallServer.GOODS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ConfirmOrder confirm = confirmFromCart(main, 1);
        settled();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.noAddressView).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.addressView).getVisibility());
        // With no address, submit stops at a toast and sends no order, as the empty order list
        // confirms.
        click(confirm.findViewById(R.id.submit));
        assertEquals("请添加收获地址！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders(MallServer.USER2).isEmpty());

        addAddress("李四");
        addAddress("王五");
        click(confirm.findViewById(R.id.addTextView));
        // The address picker is started for a result; the intent kept here is passed back later
        // with the picker's result intent.
        Intent toPick = shadowOf(confirm).getNextStartedActivityForResult().intent;
        assertEquals(AddressList.class.getName(), toPick.getComponent().getClassName());
        AddressList pick = Robolectric.buildActivity(AddressList.class, toPick).setup().get();
        RecyclerView addresses = pick.findViewById(R.id.swipe_target);
        waitFor("two addresses", () -> addresses.getChildCount() == 2);
        click(row(addresses, R.id.textName, "王五"));
        assertTrue(pick.isFinishing());
        // receiveResult hands the picked address to ConfirmOrder as its onActivityResult, since
        // results are not routed between separately built activities.
        shadowOf(confirm).receiveResult(toPick, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("收货人：王五 " + MallServer.USER2, text(confirm, R.id.textUserInfo));
        waitFor("totals", () -> !text(confirm, R.id.textRealPay).isEmpty());
        assertEquals("a first order: no freight", "￥0.00", text(confirm, R.id.textFreight));
        // With zero freight, the real pay equals the single 6.50 line.
        assertEquals("￥6.50", text(confirm, R.id.textRealPay));

        click(confirm.findViewById(R.id.submit));
        // The negative button still closes the confirm screen; the order already exists, and the
        // cart lines it used are gone.
        payNowDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(1, server.orders(MallServer.USER2).size());
        assertTrue(server.cart(MallServer.USER2).isEmpty());

        // the same lines once more (a stale confirm screen): priced nowhere, ordered nowhere
        ConfirmOrder again = Robolectric.buildActivity(ConfirmOrder.class, confirm.getIntent()).setup().get();
        waitFor("freight refused", () -> "购物车中没有该商品".equals(ShadowToast.getTextOfLatestToast()));
        // Because the refusal text equals the toast already shown, only a rise in the toast count
        // proves the submit got its own answer.
        int toasts = ShadowToast.shownToastCount();
        click(again.findViewById(R.id.submit));
        waitFor("order refused", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("购物车中没有该商品", ShadowToast.getTextOfLatestToast());
        assertEquals(1, server.orders(MallServer.USER2).size());
    }

    /** Adds an address for the logged-in user, as the app's add-address screen sends it. */
    private static void addAddress(String name) {
        // Filled by either callback, so the wait also ends on failure; the assertion then shows
        // the failure text as its message.
        AtomicReference<String> answer = new AtomicReference<>();
        // The region, city, street and province are fixed and the address always goes to USER2;
        // only the receiver name varies between calls.
        MartRequest.addReceiveAddress("西湖区", "杭州市", "文三路100号", "浙江省", name, MallServer.USER2, new Http.OnHttpListener() {
            public void onSuccess(String result) { answer.set(result); }
            public void onFailure(int errorCode, String describe) { answer.set(describe); }
        });
        waitFor("address added", () -> answer.get() != null);
        // A code of 1000 in the JSON answer is taken as success.
        assertEquals(answer.get(), 1000, JSON.parseObject(answer.get()).getIntValue("code"));
    }
}
