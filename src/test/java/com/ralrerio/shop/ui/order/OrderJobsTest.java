/*
 * Robolectric tests of the order screens, driven the way a user drives them. A tap is followed by
 * `next`, which takes the intent the screen started, copies it through a Parcel and builds the
 * target activity, so every extra must survive parcelling. Orders and returns are seeded through
 * `server`, a MallServer from AppTest, or through the app's own MartRequest calls wrapped by
 * `call`, as in `newOrder` and `applyReturn`. Asynchronous replies are awaited with `waitFor`,
 * `idle` and `answered`, and `answer` taps the positive button of a confirm dialog. The server's
 * version is set to (1, 1) before each test, and PayTask's paid flag is reset after each one.
 */
package com.ralrerio.shop.ui.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.AddressDialog;
import com.ralrerio.shop.entity.CustomerOrder;
import com.ralrerio.shop.entity.Order;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.backgoods.BackGoods;
import com.ralrerio.shop.ui.backgoods.BackGoodsResult;
import com.ralrerio.shop.ui.customer.CustomerDetails;
import com.ralrerio.shop.ui.customer.CustomerService;
import com.ralrerio.shop.ui.detailedlist.OrderGoodsDetailedList;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.main.index.WebHomeJobsTest;
import com.ralrerio.shop.ui.main.mine.MineFragment;
import com.ralrerio.shop.ui.route.RouteView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicReference;

import mall.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The order tabs and their row actions, order details, comments with pictures, returns and after-sales,
 * logistics and Mine's order badges, each opened the way the app opens it and run against the server stand-in.
 */
public class OrderJobsTest extends AppTest {

    /**
     * Each test gets a fresh directory, removed afterwards; `picture` writes into it, and a
     * "gone.png" resolved against its root is never created.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    @Before
    public void noUpdatePrompt() {
        server.setVersion(1, 1);
    }

    @After
    public void unpaid() {
        // Without this reset, a test that sets the flag to true would make later tests' payments
        // succeed, because the flag is set on PayTask itself.
        PayTask.setPaidForTest(false);
    }

    // ------------------------------------------------------------------ order tabs and row actions

    @Test
    public void payingAgainFromThePaymentTabShowsThePaidResult() {
        login(MallServer.USER);
        String no = newOrder();
        OrderTab tab = tabs(mine(), R.id.llItem1);
        // Entry llItem1 opens the tabs with the payment page already current.
        assertEquals(OrderTab.PAGE_PAYMENT, pager(tab).getCurrentItem());
        View row = row(page(tab, OrderTab.PAGE_PAYMENT), no);
        assertEquals("待付款", text(row, R.id.status));

        // The flag has to be set before the tap, because the payment started by the tap reads it.
        PayTask.setPaidForTest(true);
        click(row.findViewById(R.id.toPay));
        answer("是否立即支付？");
        waitFor("the pay result", () -> shadowOf(tab).peekNextStartedActivity() != null);
        // The order is paid on the server only after both tabs finish their reload, so the 待发货 row
        // checked below comes from the reload that `show` starts.
        waitFor("the tabs reloaded", () -> !swipe(tab, OrderTab.PAGE_PAYMENT).isRefreshing() && !swipe(tab, OrderTab.PAGE_DELIVER).isRefreshing());
        server.pay(no); // Alipay's notify to the mall server
        PayResult result = next(tab);
        assertTrue(result.findViewById(R.id.successView).isShown());
        assertEquals(no, text(result, R.id.orderNO));
        // 16.50 is the total that newOrder sends, with the freight included.
        assertEquals("￥16.50", text(result, R.id.tradingAmount));

        // back on the tabs, the paid order has moved from 待付款 to 待发货
        assertEquals("待发货", text(row(show(tab, OrderTab.PAGE_DELIVER), no), R.id.status));
        assertTrue(orders(show(tab, OrderTab.PAGE_PAYMENT)).isEmpty());
    }

    @Test
    public void receiptTabConfirmsAndCompletedOrdersAreBoughtAgain() {
        login(MallServer.USER);
        List<String> seeded = server.orders(MallServer.USER);
        // Seeded orders for USER: entry 0 is in the receipt tab and entry 1 in the completed tab,
        // as the rest of the test uses them.
        String shipped = seeded.get(0), done = seeded.get(1);
        Main main = mine();
        OrderTab tab = tabs(main, R.id.llItem3);
        RecyclerView receipt = page(tab, OrderTab.PAGE_RECEIPT);
        click(row(receipt, shipped).findViewById(R.id.confirmReceipt));
        answer("是否确认收货？");
        // This polls the server's status rather than the screen, so the check does not rely on the
        // UI updating.
        waitFor("the order received", () -> "4".equals(server.orderStatus(shipped)));
        waitFor("the 待收货 tab reloaded empty", () -> orders(receipt).isEmpty());

        View row = row(show(tab, OrderTab.PAGE_OVER), done);
        click(row.findViewById(R.id.multiRight));
        // On a completed row, multiRight starts the goods list, and this order has two goods.
        OrderGoodsDetailedList goods = next(tab);
        assertEquals(2, ((ListView) goods.findViewById(R.id.list)).getCount());

        click(row.findViewById(R.id.buyAgain));
        waitFor("the cart filled", () -> server.cart(MallServer.USER).size() == 2);
        waitFor("the tabs closed for the cart", tab::isFinishing);
        // Buying again fills the cart, closes the tabs and moves Main's pager to item 2; goods
        // S100301 ends with quantity 2.
        assertEquals("the cart tab", 2, pager(main).getCurrentItem());
        assertEquals(Integer.valueOf(2), server.cart(MallServer.USER).get("S100301"));
    }

    @Test
    public void rowsAndDetailsOfferTheActionsOfTheirStatus() {
        login(MallServer.USER);
        List<String> seeded = server.orders(MallServer.USER);
        String shipped = seeded.get(0), done = seeded.get(1);
        String closed = newOrder();
        // Moving the order back by the full time-to-live leaves it past its expiry, so the lists
        // show it closed.
        server.backdate(closed, MallServer.ORDER_TTL_SECONDS);
        String paid = newOrder();
        server.pay(paid);
        String unpaid = newOrder();
        OrderTab tab = tabs(mine(), R.id.textAllOrder);
        RecyclerView all = page(tab, OrderTab.PAGE_ALL);
        waitFor("the orders", () -> orders(all).size() == 5);
        // The list is newest first: the three new orders in reverse order of creation, then the
        // two seeded ones.
        assertEquals(Arrays.asList(unpaid, paid, closed, shipped, done), orders(all));

        // `actions` gives the status text and then each visible row button in brackets; the closed
        // row shows neither a status nor a button, so it yields "".
        assertEquals("待付款 [去付款]", actions(row(all, unpaid)));
        assertEquals("待发货", actions(row(all, paid)));
        assertEquals("", actions(row(all, closed)));
        assertEquals("待收货 [查看物流] [确认收货]", actions(row(all, shipped)));
        assertEquals("已完成 [评价] [再次购买]", actions(row(all, done)));

        // `details` always includes the status text, so the closed order still yields "已关闭" with
        // no buttons after it.
        assertEquals("待付款 [取消订单] [去支付]", details(tab, all, unpaid));
        assertEquals("待发货 [申请退款]", details(tab, all, paid));
        assertEquals("已关闭", details(tab, all, closed));
        assertEquals("待收货 [申请退货] [再次购买]", details(tab, all, shipped));
        assertEquals("已完成 [删除订单] [申请退货] [再次购买]", details(tab, all, done));

        // once shipped and reloaded, the row that showed a paid order offers what a shipped one offers
        server.ship(paid, "xl");
        // The server changes alone do not reach the screen; a pull-down refresh reloads the list,
        // and the same row must then show the shipped order's buttons.
        refresh(tab, OrderTab.PAGE_ALL);
        waitFor("the reloaded row", () -> "待收货".equals(text(row(all, paid), R.id.status)));
        assertEquals("待收货 [查看物流] [确认收货]", actions(row(all, paid)));
    }

    @Test
    public void loadingMoreStopsAtTheFirstEmptyPage() {
        login(MallServer.USER);
        // With the two seeded orders, which are not unpaid, 11 unpaid orders give a full first
        // page of 10 and a second page of 1.
        for (int i = 0; i < 11; i++) newOrder();
        OrderTab tab = tabs(mine(), R.id.llItem1);
        RecyclerView payment = page(tab, OrderTab.PAGE_PAYMENT);
        SwipeToLoadLayout swipe = swipe(tab, OrderTab.PAGE_PAYMENT);
        waitFor("the first page", () -> orders(payment).size() == 10);

        // Calling setLoadingMore(true) starts the layout's load-more, just as a pull-up does.
        swipe.setLoadingMore(true);
        waitFor("the second page", () -> orders(payment).size() == 11 && !swipe.isLoadingMore());
        swipe.setLoadingMore(true);
        waitFor("the empty third page", () -> !swipe.isLoadingMore());
        // The 11 new orders are the first 11 entries of server.orders, newest first, and the empty
        // third page removes none of them.
        assertEquals("rows kept", server.orders(MallServer.USER).subList(0, 11), orders(payment));
        swipe.setLoadingMore(true);
        // The load-more state is checked at once: after an empty page, setting it does not start a
        // load, so the flag reads false.
        assertFalse("no load after the empty page", swipe.isLoadingMore());

        // a refresh starts over from the first page
        swipe.setRefreshing(true);
        // After the refresh, paging starts over, so a later load-more fetches page two again and
        // shows 11 rows.
        waitFor("the first page again", () -> orders(payment).size() == 10 && !swipe.isRefreshing());
        swipe.setLoadingMore(true);
        waitFor("its second page", () -> orders(payment).size() == 11 && !swipe.isLoadingMore());
    }

    // ------------------------------------------------------------------ order details

    @Test
    public void detailsPayCancelAndDeleteTheOrder() {
        login(MallServer.USER);
        String shipped = server.orders(MallServer.USER).get(0), done = server.orders(MallServer.USER).get(1);
        String no = newOrder();
        OrderTab tab = tabs(mine(), R.id.textAllOrder);
        RecyclerView all = page(tab, OrderTab.PAGE_ALL);
        click(row(all, no));
        OrderInfo info = next(tab);
        assertEquals(no, text(info, R.id.orderNO));
        // Details show amounts with the 元 suffix; freight is 10.00 out of the 16.50 total.
        assertEquals("16.50元", text(info, R.id.tradingAmount));
        assertEquals("10.00元", text(info, R.id.expressCostTotal));
        // Advancing the main looper by one second lets the countdown tick at least once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After about a second of a two-hour window, the text shows 01:5x:xx; the message argument
        // prints the actual text if the match fails.
        assertTrue(text(info, R.id.countDown), text(info, R.id.countDown).matches("该订单在01:5\\d:\\d\\d后关闭"));
        // A second details screen is built from the same intent and then destroyed; two more
        // seconds must leave its last text unchanged, so a destroyed screen stops counting.
        ActivityController<OrderInfo> left = Robolectric.buildActivity(OrderInfo.class, info.getIntent()).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String shown = text(left.get(), R.id.countDown);
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("details left stop counting down", shown, text(left.get(), R.id.countDown));

        // the stand-in answers unpaid: the result screen says so and the order stays unpaid
        click(info.findViewById(R.id.btnRight));
        answer("是否立即支付？");
        waitFor("the pay result", () -> shadowOf(info).peekNextStartedActivity() != null);
        PayResult result = next(info);
        assertTrue(result.findViewById(R.id.failureView).isShown());
        assertFalse(result.findViewById(R.id.successView).isShown());
        assertTrue(info.isFinishing());
        // The order keeps the status "1" that newOrder gave it.
        assertEquals("1", server.orderStatus(no));

        click(row(all, no));
        OrderInfo again = next(tab);
        click(again.findViewById(R.id.btnLeft));
        answer("是否取消该订单？");
        waitFor("the order cancelled", () -> "2".equals(server.orderStatus(no)));
        waitFor("the details closed", again::isFinishing);

        // the other two are received and deleted elsewhere: the completed order is the last one
        assertEquals(1000, call(l -> MartRequest.confirmReceipt(shipped, l)));
        for (String other : List.of(no, shipped)) assertEquals(1000, call(l -> MartRequest.deleteMyOrders(other, l)));
        click(row(all, done));
        OrderInfo completed = next(tab);
        // getMaxLines of 1 confirms the total is kept to a single line while three buttons are
        // shown.
        assertEquals("beside three buttons the total keeps to one line", 1, ((TextView) completed.findViewById(R.id.tradingAmount2)).getMaxLines());
        click(completed.findViewById(R.id.btnLeft));
        answer("是否删除该订单？");
        waitFor("the order deleted", () -> !server.orders(MallServer.USER).contains(done));
        waitFor("the details closed", completed::isFinishing);
        refresh(tab, OrderTab.PAGE_ALL);
        // The deletion empties the list only after a refresh, so refresh runs before the check.
        assertTrue("a pull shows 全部 empty", orders(all).isEmpty());
    }

    @Test
    public void theServerRefusesActionsTheOrderNoLongerAllows() {
        login(MallServer.USER);
        String late = newOrder();
        String no = newOrder();
        OrderTab tab = tabs(mine(), R.id.llItem1);
        RecyclerView payment = page(tab, OrderTab.PAGE_PAYMENT);
        click(row(payment, no));
        OrderInfo info = next(tab);

        // The details screen was opened before the payment, so it still offers the unpaid buttons
        // and both taps reach the server.
        server.pay(no); // paid meanwhile, e.g. on another device
        click(info.findViewById(R.id.btnRight));
        waitFor("the refusal", () -> "订单已支付".equals(ShadowToast.getTextOfLatestToast()));
        click(info.findViewById(R.id.btnLeft));
        answer("是否取消该订单？");
        waitFor("the refusal", () -> "该订单不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // A refused cancel leaves the server status "0" set by the payment, and the details stay
        // open.
        assertEquals("0", server.orderStatus(no));
        assertFalse(info.isFinishing());

        // an unpaid order past its two hours is closed: its payment is refused and it leaves 待付款
        server.backdate(late, MallServer.ORDER_TTL_SECONDS);
        click(row(payment, late));
        OrderInfo expired = next(tab);
        click(expired.findViewById(R.id.btnRight));
        waitFor("the refusal", () -> "订单已失效".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", server.orderStatus(late));
        // Without a refresh, the tab would still show the expired order.
        refresh(tab, OrderTab.PAGE_PAYMENT);
        assertTrue(orders(payment).isEmpty());
    }

    // ------------------------------------------------------------------ comment with pictures

    @Test
    public void commentWithPicturesFromTheList() throws Exception {
        login(MallServer.USER);
        String shipped = server.orders(MallServer.USER).get(0);
        OrderTab tab = tabs(mine(), R.id.textAllOrder);
        RecyclerView all = page(tab, OrderTab.PAGE_ALL);
        // The comment button of a received order appears only after receipt is confirmed and the
        // list is refreshed.
        click(row(all, shipped).findViewById(R.id.confirmReceipt));
        answer("是否确认收货？");
        waitFor("the order received", () -> "4".equals(server.orderStatus(shipped)));
        refresh(tab, OrderTab.PAGE_ALL);
        waitFor("the completed row", () -> "评价".equals(text(row(all, shipped), R.id.comment)));

        click(row(all, shipped).findViewById(R.id.comment));
        OrderComment comment = next(tab);
        ((EditText) comment.findViewById(R.id.editComment)).setText("水很好喝");
        // Two 4×4 PNGs of different colours, and a path that is never written, so uploading it
        // fails.
        File a = picture("a.png", 0xff336699), b = picture("b.png", 0xff993366), gone = new File(files.getRoot(), "gone.png");
        ViewGroup pictures = comment.findViewById(R.id.picView);
        // A tap on the first tile's picture starts the picker; `pick` then delivers the three
        // files in order, so they become tiles 0, 1 and 2.
        click(pictures.getChildAt(0).findViewById(R.id.goodsPic));
        pick(comment, a, b, gone);
        click(comment.getTitlebar().getTextRight());
        // All queued requests finish before the toast is read, so the upload failure has already
        // been reported.
        answered(requests());
        assertEquals("图片上传失败！", ShadowToast.getTextOfLatestToast());
        // Tile 2 holds gone.png, since tiles follow the order the files were picked.
        click(pictures.getChildAt(2).findViewById(R.id.closePic)); // the picture that is gone
        assertEquals("two pictures and the add tile", 3, pictures.getChildCount());
        click(comment.getTitlebar().getTextRight());
        waitFor("the comment result", () -> shadowOf(comment).peekNextStartedActivity() != null);

        // The review must carry the order number, the typed text, ifOne 0 for a first comment, and
        // two picture URLs.
        JSONObject review = server.reviews().get(0);
        assertEquals(shipped, review.getString("tradingOrderCode"));
        assertEquals("水很好喝", review.getString("content"));
        assertEquals(0, review.getIntValue("ifOne"));
        List<String> urls = review.getJSONArray("picUrl").toJavaList(String.class);
        assertEquals(2, urls.size());
        List<String> got = new ArrayList<>();
        // Arrays.toString turns each byte array into a string, so `contains` compares contents
        // rather than array identity; the order of the URLs is not assumed.
        for (String url : urls) got.add(Arrays.toString(download(url)));
        assertTrue(got.contains(Arrays.toString(Files.readAllBytes(a.toPath()))));
        assertTrue(got.contains(Arrays.toString(Files.readAllBytes(b.toPath()))));

        CommentResult done = next(comment);
        click(done.findViewById(R.id.text_OK));
        assertTrue(done.isFinishing());
        // Closing the result screen leaves the row offering a follow-up comment.
        waitFor("the row offering a follow-up", () -> "追加评价".equals(text(row(all, shipped), R.id.comment)));
    }

    @Test
    public void aCommentNeedsWordsOrPicturesAndEndsWithTheFollowUp() {
        login(MallServer.USER);
        String done = server.orders(MallServer.USER).get(1);
        OrderTab tab = tabs(mine(), R.id.llItem5);
        RecyclerView over = page(tab, OrderTab.PAGE_OVER);
        // The order has two goods, so the row's comment button starts the details screen with a
        // comment button for each goods.
        click(row(over, done).findViewById(R.id.comment)); // two goods: the details, with a comment button per goods
        OrderInfo info = next(tab);
        ListView goods = info.findViewById(R.id.list);
        assertEquals("both goods shown", 2, goods.getChildCount());
        assertEquals("评价", commentButton(goods, 0));

        click(goods.getChildAt(0).findViewById(R.id.comment));
        OrderComment first = next(info);
        click(first.getTitlebar().getTextRight());
        // An empty comment is refused with a toast before anything is sent, so the server has no
        // review.
        assertEquals("请输入评论！", ShadowToast.getTextOfLatestToast());
        assertTrue(server.reviews().isEmpty());
        ((EditText) first.findViewById(R.id.editComment)).setText("米很香");
        click(first.getTitlebar().getTextRight());
        waitFor("the result", () -> shadowOf(first).peekNextStartedActivity() != null);
        click(next(first).findViewById(R.id.text_OK));
        waitFor("a follow-up offered", () -> "追加评价".equals(commentButton(goods, 0)));

        click(goods.getChildAt(0).findViewById(R.id.comment));
        OrderComment followUp = next(info);
        ((EditText) followUp.findViewById(R.id.editComment)).setText("吃完了，再来一袋");
        click(followUp.getTitlebar().getTextRight());
        waitFor("the result", () -> shadowOf(followUp).peekNextStartedActivity() != null);
        // The follow-up is the second review stored and carries ifOne 1.
        assertEquals(1, server.reviews().get(1).getIntValue("ifOne"));
        click(next(followUp).findViewById(R.id.text_OK));
        // After the follow-up, `commentButton` returns null because the button is no longer
        // visible for that goods.
        waitFor("no more comments on that goods", () -> commentButton(goods, 0) == null);
        assertEquals("the other goods still open", "评价", commentButton(goods, 1));
    }

    // ------------------------------------------------------------------ returns and after-sales

    @Test
    public void returnWithPicturesGivesItsNumber() throws Exception {
        login(MallServer.USER);
        String done = server.orders(MallServer.USER).get(1);
        OrderTab tab = tabs(mine(), R.id.llItem5);
        click(row(page(tab, OrderTab.PAGE_OVER), done));
        OrderInfo info = next(tab);
        // On the details screen of a completed order, btnCenter is the return button.
        click(info.findViewById(R.id.btnCenter)); // 申请退货
        BackGoods back = next(info);
        click(back.findViewById(R.id.submitReturn));
        assertEquals("请输入退货原因！", ShadowToast.getTextOfLatestToast());
        ((EditText) back.findViewById(R.id.editReason)).setText("包装破损");
        ViewGroup pictures = back.findViewById(R.id.picView);
        click(pictures.getChildAt(0).findViewById(R.id.goodsPic));
        // Tile 0 holds c.png and tile 1 holds the missing file, whose upload fails.
        pick(back, picture("c.png", 0xff669933), new File(files.getRoot(), "gone.png"));
        // one upload fails while the other runs on (the stand-in answers under its own lock): submit again
        ThreadPoolExecutor requests = requests();
        answered(requests);
        // The executor's completed-task count before the submit is the baseline for waiting on the
        // two upload-policy replies below.
        long ran = requests.getCompletedTaskCount();
        click(back.findViewById(R.id.submitReturn));
        while (requests.getCompletedTaskCount() < ran + 2) Thread.sleep(10); // both upload policies answered, not yet read
        // Holding the server's monitor blocks any reply given under that lock, so the second
        // submit is made while the first submit's other upload is still pending.
        synchronized (server) {
            waitFor("the failed upload", () -> "图片上传失败！".equals(ShadowToast.getTextOfLatestToast()));
            click(back.findViewById(R.id.submitReturn));
        }
        answered(requests);
        // No return exists after both submits, so a failed picture stops the whole application.
        assertTrue("nothing applied while a picture fails", server.returns(MallServer.USER).isEmpty());
        // Tile 1 is the missing file; removing it lets the next submit upload only c.png.
        click(pictures.getChildAt(1).findViewById(R.id.closePic));
        click(back.findViewById(R.id.submitReturn));
        waitFor("the result", () -> shadowOf(back).peekNextStartedActivity() != null);

        List<String> returns = server.returns(MallServer.USER);
        assertEquals(1, returns.size());
        assertEquals("未处理", server.returnStatus(returns.get(0)));
        assertTrue("the details closed", info.isFinishing());
        BackGoodsResult result = next(back);
        assertEquals(returns.get(0), text(result, R.id.backNo));
        assertEquals(done, text(result, R.id.orderNO));
        assertEquals("包装破损", text(result, R.id.reason));
        // The result screen labels a return with "退货编号：" and shows its number, the order number
        // and the reason.
        assertEquals("退货编号：", text(result, R.id.typeName));
    }

    @Test
    public void afterSalesListCancelsClosesAndShowsTheReturnAddress() {
        login(MallServer.USER);
        String done = server.orders(MallServer.USER).get(1);
        String paid = newOrder();
        server.pay(paid);
        // Type 1 is a return on the completed order and type 2 a refund on the paid one, as
        // applyReturn's comment gives them.
        String goodsReturn = applyReturn(done, 1);
        String refund = applyReturn(paid, 2);
        Main main = mine();
        click(main.findViewById(R.id.llItem4));
        CustomerService service = next(main);
        RecyclerView list = service.findViewById(R.id.swipe_target);
        View returnRow = record(list, goodsReturn);
        assertEquals("退货编号：" + goodsReturn, text(returnRow, R.id.returnCode));
        assertEquals("等待审核", text(returnRow, R.id.statusNote));
        assertTrue(returnRow.findViewById(R.id.cancelApply).isShown());
        View refundRow = record(list, refund);
        assertEquals("退款编号：" + refund, text(refundRow, R.id.returnCode));
        // The refund row under review does not show btnView.
        assertFalse("a refund under review can't be cancelled", refundRow.findViewById(R.id.btnView).isShown());
        // both fit one page: a pull-up finds the next page empty, and later pull-ups send nothing
        SwipeToLoadLayout swipe = swipe(service);
        // Both records fit one page, so the first pull-up gets an empty page and the next one
        // starts no load.
        swipe.setLoadingMore(true);
        waitFor("the empty next page", () -> !swipe.isLoadingMore());
        swipe.setLoadingMore(true);
        assertFalse("no load after the empty page", swipe.isLoadingMore());

        click(record(list, goodsReturn).findViewById(R.id.backAddress));
        // The return-address button shows an AddressDialog, and textKnow dismisses it.
        assertTrue(ShadowDialog.getLatestDialog() instanceof AddressDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.textKnow).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(record(list, goodsReturn).findViewById(R.id.cancelApply));
        waitFor("the return cancelled", () -> "取消".equals(server.returnStatus(goodsReturn)));
        // After the cancel, the row's note changes once the list holds the cancelled record.
        waitFor("the row", () -> "该订单已被取消".equals(text(record(list, goodsReturn), R.id.statusNote)));

        // a refused refund is closed from its details
        server.setReturnStatus(refund, 6);
        swipe(service).setRefreshing(true);
        waitFor("the refused refund", () -> "退款被拒绝".equals(text(record(list, refund), R.id.statusNote)));
        click(record(list, refund));
        CustomerDetails details = next(service);
        assertEquals("退款", text(details, R.id.typeName));
        // The refund amount includes the freight: 16.50 in total, of which 10.00 is freight.
        assertEquals("￥16.50(包含运费：￥10.00)", text(details, R.id.backMoney));
        assertFalse(details.findViewById(R.id.cancelApply).isShown());
        click(details.findViewById(R.id.closeOrder));
        waitFor("the refund closed", () -> "关闭".equals(server.returnStatus(refund)));
        waitFor("the details closed", details::isFinishing);
        assertEquals("售后订单已关闭", text(record(list, refund), R.id.statusNote));
    }

    @Test
    public void refundOncePerOrderAndAFinishedRefundIsConfirmed() {
        login(MallServer.USER);
        String paid = newOrder();
        server.pay(paid);
        Main main = mine();
        OrderTab tab = tabs(main, R.id.llItem2);
        click(row(page(tab, OrderTab.PAGE_DELIVER), paid));
        OrderInfo info = next(tab);
        click(info.findViewById(R.id.btnCenter)); // 申请退款
        BackGoods refund = next(info);
        // A refund screen hides the picture container, unlike a return.
        assertFalse("no pictures for a refund", refund.findViewById(R.id.picContainer).isShown());
        ((EditText) refund.findViewById(R.id.editReason)).setText("不想要了");
        click(refund.findViewById(R.id.submitReturn));
        waitFor("the result", () -> shadowOf(refund).peekNextStartedActivity() != null);
        assertEquals("退款编号：", text(next(refund), R.id.typeName));
        String code = server.returns(MallServer.USER).get(0);

        // one after-sales at a time per order
        BackGoods again = open(new Intent(refund.getIntent()));
        ((EditText) again.findViewById(R.id.editReason)).setText("再申请一次");
        click(again.findViewById(R.id.submitReturn));
        waitFor("the refusal", () -> "该订单已申请售后".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.returns(MallServer.USER).size());
        // This order has only its number and amount, so the refund amount can come only from the
        // trading amount, shown as (退款金额￥16.50).
        Order bare = new Order(); // an order that came without its goods
        bare.setOrderNO(paid);
        bare.setTradingAmount("16.50");
        assertEquals("(退款金额￥16.50)", text(open(new Intent(refund.getIntent()).putExtra("order", bare)), R.id.backMoney));

        // the refund paid out closes the order; the record then only offers its confirmation
        server.setReturnStatus(code, 3);
        assertEquals("2", server.orderStatus(paid));
        click(main.findViewById(R.id.llItem4));
        CustomerService service = next(main);
        View row = record(service.findViewById(R.id.swipe_target), code);
        assertEquals("退款成功", text(row, R.id.statusNote));
        assertEquals("原味薯片", text(row, R.id.goodsName));
        assertEquals("￥16.50", text(row, R.id.backMoney));
        assertFalse(row.findViewById(R.id.cancelApply).isShown());
        click(row.findViewById(R.id.confirmOver));
        waitFor("the record closed", () -> "关闭".equals(server.returnStatus(code)));

        // a record listed without its goods shows none, in the row that showed one
        service.refreshSuccess(JSON.parseArray("[{\"returnCode\":\"R1\",\"typeName\":\"退款\",\"status\":\"关闭\"}]", CustomerOrder.class));
        assertFalse(record(service.findViewById(R.id.swipe_target), "R1").findViewById(R.id.singleLayout).isShown());
    }

    // ------------------------------------------------------------------ logistics

    @Test
    public void routeOfBothCarrierShapesNewestFirst() {
        login(MallServer.USER);
        String xl = server.orders(MallServer.USER).get(0);
        // One event added to a seeded order's route puts it above the pickup event.
        server.addRoute(xl, "快件已到达【杭州转运中心】");
        String zto = newOrder();
        server.pay(zto);
        // `ship` returns the express number, which the route screen must then show.
        String ztoNo = server.ship(zto, "ZTO");
        server.addRoute(zto, "快件已到达【上海转运中心】");
        OrderTab tab = tabs(mine(), R.id.llItem3);
        RecyclerView receipt = page(tab, OrderTab.PAGE_RECEIPT);

        click(row(receipt, xl).findViewById(R.id.logistics));
        RouteView route = next(tab);
        // The route screen fills its fields after a reply, so the test waits for the express
        // number first.
        waitFor("the xl route", () -> !text(route, R.id.expressNO).isEmpty());
        assertEquals("XL快递", text(route, R.id.company));
        assertEquals("运输中", text(route, R.id.status));
        assertTrue(text(route, R.id.expressNO).startsWith("XL"));
        // Events are listed newest first: the added event, then the pickup event.
        assertEquals(Arrays.asList("快件已到达【杭州转运中心】", "商家已发货，XL快递已揽收"), routeTexts(route));

        click(row(receipt, zto).findViewById(R.id.logistics));
        RouteView other = next(tab);
        waitFor("the ZTO route", () -> !text(other, R.id.company).isEmpty());
        assertEquals("中通快递", text(other, R.id.company));
        assertEquals(ztoNo, text(other, R.id.expressNO));
        assertEquals(Arrays.asList("快件已到达【上海转运中心】", "商家已发货，中通快递已揽收"), routeTexts(other));
    }

    // ------------------------------------------------------------------ Mine's order badges

    @Test
    public void mineBadgesCountTheOrdersAndOpenTheirPages() {
        login(MallServer.USER);
        // The controller is kept so pause and resume can simulate coming back to Main.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        pager(main).setCurrentItem(3);
        waitFor("the counts", () -> "1".equals(badge(main, R.id.badge3)));
        assertNull(badge(main, R.id.badge1));
        assertNull(badge(main, R.id.badge2));
        assertNull(badge(main, R.id.badge4));
        // With only the seeded orders, badges 3 and 5 show 1, and the other badges are hidden, so
        // `badge` returns null.
        assertEquals("1", badge(main, R.id.badge5));

        String unpaid = newOrder();
        String paid = newOrder();
        server.pay(paid);
        // The refund on the paid order gives badge 4 its 1, while badge 2 still counts the paid
        // order.
        applyReturn(paid, 2);
        newOrder();
        controller.pause().resume(); // coming back to Main asks again
        // After the resume, the two unpaid orders show as 2 on badge 1.
        waitFor("the new counts", () -> "2".equals(badge(main, R.id.badge1)));
        assertEquals("1", badge(main, R.id.badge2));
        assertEquals("1", badge(main, R.id.badge3));
        assertEquals("1", badge(main, R.id.badge4));

        int[] items = {R.id.llItem1, R.id.llItem2, R.id.llItem3, R.id.llItem5};
        int[] pages = {OrderTab.PAGE_PAYMENT, OrderTab.PAGE_DELIVER, OrderTab.PAGE_RECEIPT, OrderTab.PAGE_OVER};
        // Each entry must start OrderTab with the matching page in its "type" extra, and
        // getNextStartedActivity removes each intent as it is read.
        for (int i = 0; i < items.length; i++) {
            click(main.findViewById(items[i]));
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(OrderTab.class.getName(), intent.getComponent().getClassName());
            assertEquals(pages[i], intent.getIntExtra("type", -1));
        }
        click(main.findViewById(R.id.llItem4));
        assertEquals(CustomerService.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        OrderTab tab = tabs(main, R.id.llItem1);
        // The newest order and `unpaid` are the unpaid ones; the paid order between them is left
        // out of 待付款.
        List<String> unpaidOnes = Arrays.asList(server.orders(MallServer.USER).get(0), unpaid);
        waitFor("the 待付款 tab", () -> unpaidOnes.equals(orders(page(tab, OrderTab.PAGE_PAYMENT))));
    }

    @Test
    public void badgesShowUpTo99AndThen99Plus() {
        login(MallServer.USER);
        // 99 unpaid orders show as "99"; the 100th turns the badge into "99+".
        for (int i = 0; i < 99; i++) newOrder();
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        pager(main).setCurrentItem(3);
        waitFor("99", () -> "99".equals(badge(main, R.id.badge1)));
        newOrder();
        controller.pause().resume();
        waitFor("99+", () -> "99+".equals(badge(main, R.id.badge1)));
        // The seeded order in the receipt tab still counts 1 on its own badge.
        assertEquals("1", badge(main, R.id.badge3));
    }

    @Test
    public void mineAsTheFirstVisiblePageFillsItsViews() {
        login(MallServer.USER);
        // as a pager shows its first page: visible before the page is created
        ActivityController<WebHomeJobsTest.Host> controller = Robolectric.buildActivity(WebHomeJobsTest.Host.class).setup();
        WebHomeJobsTest.Host host = controller.get();
        Fragment mine = MineFragment.newInstance();
        // The visible hint is set before the fragment is added, so it is already visible when it
        // is created.
        mine.setUserVisibleHint(true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, mine).commitNow();
        waitFor("the counts and the VIP row", () -> "1".equals(badge(host, R.id.badge3)) && host.findViewById(R.id.vipView).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, host.findViewById(R.id.userDataView).getVisibility());
        // Destroying the host ends the fragment with it, after the counts and the VIP row have
        // filled in.
        controller.destroy();
    }

    // ------------------------------------------------------------------ steps

    /** A new unpaid order of USER's: one GOODS at SPEC (16.50 with the freight), through the app's createOrder call. */
    private String newOrder() {
        WaresShop item = new WaresShop();
        item.setGoodsCode(MallServer.GOODS);
        item.setSpecificationCode(MallServer.SPEC);
        item.setNum(1);
        // The first address of USER on the server is used; its id is stored as a string, so it is
        // parsed.
        Integer address = Integer.valueOf(server.addresses(MallServer.USER).get(0).getString("id"));
        // 1001 is the reply code this call returns; the amount 1650 corresponds to the 16.50
        // total.
        assertEquals(1001, call(l -> MartRequest.createOrder(address, 1650, null, Collections.singletonList(item), l)));
        // Entry 0 of the server's order list is the newest order, which is the one just created.
        return server.orders(MallServer.USER).get(0);
    }

    /** An after-sales application of USER's (1 return, 2 refund) through the app's call; its number. */
    private String applyReturn(String orderNO, int type) {
        assertEquals(1001, call(l -> MartRequest.returnProduct(orderNO, type, "不想要了", null, l)));
        // Entry 0 of the returns list is the newest application.
        return server.returns(MallServer.USER).get(0);
    }

    /**
     * A single-method interface, so `call` can take a lambda that sends any MartRequest with the
     * listener it is given.
     */
    private interface Request {
        void send(Http.OnHttpListener listener);
    }

    /** Sends a request of the app's and answers the code of the reply. */
    private static int call(Request request) {
        AtomicReference<String> answer = new AtomicReference<>();
        request.send(new Http.OnHttpListener() {
            @Override public void onSuccess(String result) { answer.set(result); }
            // A failure is turned into a JSON with its error code, so both paths are parsed the
            // same way below.
            @Override public void onFailure(int errorCode, String errorMsg) { answer.set("{\"code\":" + errorCode + "}"); }
        });
        // The wait ends on whichever listener method sets the answer first.
        waitFor("the answer", () -> answer.get() != null);
        return JSON.parseObject(answer.get()).getIntValue("code");
    }

    /** Main on Mine's page. */
    private static Main mine() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Page 3 of Main's pager is Mine; idling lets the page be created before the caller looks
        // up its views.
        pager(main).setCurrentItem(3);
        idle();
        return main;
    }

    /** Taps an entry of Mine's order row and opens the order tabs it starts. */
    private static OrderTab tabs(Main main, int item) {
        click(main.findViewById(item));
        // The entry's click starts OrderTab, and `next` builds it.
        return next(main);
    }

    private static ViewPager pager(Activity activity) {
        return activity.findViewById(R.id.viewPager);
    }

    private static View pageView(OrderTab tab, int page) {
        // The tag follows the "android:switcher:<viewId>:<position>" form that
        // FragmentPagerAdapter gives its pages; before a page's fragment exists, the lookup
        // returns null and getView throws.
        return tab.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView();
    }

    private static RecyclerView page(OrderTab tab, int page) {
        return pageView(tab, page).findViewById(R.id.swipe_target);
    }

    private static SwipeToLoadLayout swipe(OrderTab tab, int page) {
        return pageView(tab, page).findViewById(R.id.swipeToLoadLayout);
    }

    private static SwipeToLoadLayout swipe(Activity activity) {
        return activity.findViewById(R.id.swipeToLoadLayout);
    }

    /** Shows a tab, which reloads it, and waits for the answer. */
    private static RecyclerView show(OrderTab tab, int page) {
        pager(tab).setCurrentItem(page);
        idle();
        // Showing a page starts its reload, so the wait is on the refresh flag going false.
        waitFor("the reload", () -> !swipe(tab, page).isRefreshing());
        return page(tab, page);
    }

    /** Pulls a tab's list down to reload it and waits for the answer. */
    private static void refresh(OrderTab tab, int page) {
        SwipeToLoadLayout swipe = swipe(tab, page);
        swipe.setRefreshing(true);
        waitFor("the reload", () -> !swipe.isRefreshing());
    }

    private static List<String> orders(RecyclerView list) {
        List<String> numbers = new ArrayList<>();
        // The row order is read from the adapter's data, not from the views, so rows scrolled out
        // of view are included.
        for (Order order : ((OrderAdapter) list.getAdapter()).getData()) numbers.add(order.getOrderNO());
        return numbers;
    }

    /** The row of an order, scrolled into view (waits until the list holds it). */
    private static View row(RecyclerView list, String orderNO) {
        waitFor("order " + orderNO + " listed", () -> orders(list).contains(orderNO));
        // The position is looked up again after the wait, because the list may have reloaded
        // meanwhile.
        return shown(list, orders(list).indexOf(orderNO));
    }

    /** The row of an after-sales record, scrolled into view. */
    private static View record(RecyclerView list, String returnCode) {
        waitFor("record " + returnCode + " listed", () -> codes(list).contains(returnCode));
        return shown(list, codes(list).indexOf(returnCode));
    }

    private static List<String> codes(RecyclerView list) {
        List<String> codes = new ArrayList<>();
        // Each item is cast to CustomerOrder, so this is only used on the after-sales list.
        for (Object o : ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()) codes.add(((CustomerOrder) o).getReturnCode());
        return codes;
    }

    private static View shown(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Scrolling takes effect only after the looper runs, so idle comes before the holder
        // lookup.
        idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // findViewHolderForAdapterPosition returns null if the row was not laid out, and the
        // assertion reports that position.
        assertNotNull("row " + position + " laid out", holder);
        return holder.itemView;
    }

    /** The status mark and the buttons a row shows, e.g. "待收货 [查看物流] [确认收货]". */
    private static String actions(View row) {
        // The status text is included only when it is shown, e.g. a closed row yields "".
        StringBuilder shown = new StringBuilder(row.findViewById(R.id.status).isShown() ? text(row, R.id.status) : "");
        for (int id : new int[]{R.id.logistics, R.id.confirmReceipt, R.id.toPay, R.id.comment, R.id.buyAgain}) {
            if (row.findViewById(id).isShown()) shown.append(" [").append(text(row, id)).append(']');
        }
        // trim removes the leading space left when the status is hidden and a button follows.
        return shown.toString().trim();
    }

    /** Opens an order's details from its row: the status and the buttons shown, e.g. "待发货 [申请退款]". */
    private static String details(OrderTab tab, RecyclerView list, String orderNO) {
        click(row(list, orderNO));
        OrderInfo info = next(tab);
        // Unlike `actions`, the status is always read, visible or not.
        StringBuilder shown = new StringBuilder(text(info, R.id.status));
        for (int id : new int[]{R.id.btnLeft, R.id.btnCenter, R.id.btnRight}) {
            if (info.findViewById(id).isShown()) shown.append(" [").append(text(info, id)).append(']');
        }
        // The details are finished so the next click on the list starts a fresh screen from the
        // tab.
        info.finish();
        return shown.toString();
    }

    /** The comment button of a goods row shown in the details (null when hidden). */
    private static String commentButton(ListView goods, int position) {
        // Idling first lets a reload of the goods list finish, so row `position` reflects it.
        idle();
        TextView button = goods.getChildAt(position).findViewById(R.id.comment);
        return button.getVisibility() == View.VISIBLE ? button.getText().toString() : null;
    }

    /** The route events the screen shows, top to bottom. */
    private static List<String> routeTexts(RouteView route) {
        ListView list = route.findViewById(R.id.routeList);
        List<String> texts = new ArrayList<>();
        // Only laid-out children are read, so a long route would list just the rows on screen.
        for (int i = 0; i < list.getChildCount(); i++) texts.add(text(list.getChildAt(i), R.id.text_info_item_kuaijian));
        return texts;
    }

    /** A badge's text, or null while it is hidden. */
    private static String badge(Activity main, int id) {
        TextView badge = main.findViewById(id);
        // Only VISIBLE counts; INVISIBLE and GONE both give null.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the confirm dialog with this text and taps its positive button. */
    private static void answer(String content) {
        // contentEquals compares the text by characters, since the dialog's text is a CharSequence
        // and not necessarily a String.
        waitFor("the dialog " + content, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && content.contentEquals(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Idling lets the confirmed action start its request before the caller waits on it.
        idle();
    }

    /** Opens the screen an activity started last, as the system would. */
    private static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // A tap that started nothing fails here rather than with a NullPointerException later.
        assertNotNull("a screen started", intent);
        return open(intent);
    }

    /** Opens a screen with a copy of the intent passed through a Parcel, as between screens of a device. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing and reading the intent back through a Parcel copies only its parcelable
        // contents, so an extra that cannot be parcelled fails here as it would on a device.
        intent.writeToParcel(parcel, 0);
        // The read must start at position 0; after writing, the position is at the end of the
        // data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        try {
            // The class is loaded from the component's name, so the intent must name an explicit
            // component; an unknown name becomes an AssertionError.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, copy).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private File picture(String name, int color) throws Exception {
        // A solid 4×4 ARGB bitmap; the colour makes each file's bytes differ.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = files.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The whole body is read in one go; the stream is closed by the try-with-resources.
            return in.readAllBytes();
        }
    }
}
