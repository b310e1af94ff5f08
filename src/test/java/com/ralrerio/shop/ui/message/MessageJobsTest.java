/*
 * Checks the message screens against the server's data for USER. The screens are Mine's badge on
 * Main, the Message list of three kinds with each kind's latest text and unread count, and the
 * route, trade and notice screens that each kind opens. The first test walks every kind, then
 * checks that the badge goes once all are read and that a user with no orders sees empty lists.
 * The second test shows that reading one kind clears only that kind's count, and that a new notice
 * brings a count back.
 */
package com.ralrerio.shop.ui.message;

import static com.ralrerio.shop.ui.MineSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.route.RouteView;

import java.util.List;

import mall.MallServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The message kinds with their latest text and unread count, their three screens, and Mine's badge. */
public class MessageJobsTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A kind's unread count is shown only while its num view is visible.
     */
    private static boolean unreadShown(View row) {
        return row.findViewById(R.id.num).getVisibility() == View.VISIBLE;
    }

    @Test
    public void theThreeKindsOpenTheirScreensAndReadingThemClearsTheBadge() {
        login(MallServer.USER);
        Main main = openMine();
        // USER starts with unread messages, so the badge must show before Message is opened.
        waitFor("the message badge", () -> main.findViewById(R.id.badgeMsg).getVisibility() == View.VISIBLE);

        Message message = open(main, main.findViewById(R.id.ivMessage), Message.class);
        RecyclerView kinds = rows(message, 3);
        assertEquals(List.of("物流消息", "交易消息", "系统通知"),
                List.of(text(row(kinds, 0), R.id.messageName), text(row(kinds, 1), R.id.messageName), text(row(kinds, 2), R.id.messageName)));
        assertTrue(text(row(kinds, 0), R.id.info).contains("已发货，XL快递"));
        assertTrue(text(row(kinds, 2), R.id.info).startsWith("系统将于每周一"));
        // Each of the three kinds starts with 2 unread.
        for (int i = 0; i < 3; i++) assertEquals("2", text(row(kinds, i), R.id.num));

        // logistics: the newest shipment first, one goods with its name, two goods as pictures; a row opens its route
        row(kinds, 0).performClick();
        // The count hides on the click itself, before the route screen is read.
        assertFalse(unreadShown(row(kinds, 0)));
        MessageRoute route = start(message, MessageRoute.class);
        RecyclerView routes = rows(route, 2);
        // Row 0 is the newest shipment and holds one goods, shown by name. Row 1 holds two goods,
        // shown as a total.
        assertEquals("天然矿泉水", text(row(routes, 0), R.id.goodsName));
        assertEquals("运输中", text(row(routes, 0), R.id.routeStatus));
        assertEquals("共2种", text(row(routes, 1), R.id.totalNum));
        assertEquals("已签收", text(row(routes, 1), R.id.routeStatus));
        row(routes, 1).performClick();
        Intent toRoute = shadowOf(route).getNextStartedActivity();
        assertEquals(RouteView.class.getName(), toRoute.getComponent().getClassName());
        assertEquals("ZTO", toRoute.getStringExtra("companyCode"));
        String orderNO = toRoute.getStringExtra("tradingOrderCode");
        // The route for row 1 carries the courier code and USER's second order on the server. The
        // same order number is then looked for in row 1 of the trade screen.
        assertEquals(server.orders(MallServer.USER).get(1), orderNO);

        row(kinds, 1).performClick();
        MessageCost cost = start(message, MessageCost.class);
        RecyclerView pays = rows(cost, 2);
        assertEquals(orderNO, text(row(pays, 1), R.id.tradeOrderNo));
        // The amount must be a yen figure with exactly two decimals.
        assertTrue(text(row(pays, 1), R.id.tradeAccount).matches("￥\\d+\\.\\d\\d"));

        row(kinds, 2).performClick();
        MessageAnno anno = start(message, MessageAnno.class);
        RecyclerView notices = rows(anno, 2);
        assertTrue(text(row(notices, 1), R.id.remark).startsWith("欢迎光临"));
        assertTrue(text(row(notices, 1), R.id.createDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // back on Main (its resume asks for the counts again): nothing unread, no badge
        EventBus.getDefault().post("order_num_update");
        // The test relies on the posted event to make Main ask for the counts again. With all
        // three kinds read, the badge goes.
        waitFor("the badge gone", () -> main.findViewById(R.id.badgeMsg).getVisibility() == View.GONE);

        // a user with no orders: the logistics and trade screens open to the empty view
        login(MallServer.USER2);
        for (Class<? extends Activity> kind : List.of(MessageRoute.class, MessageCost.class)) {
            // With no orders, each screen shows one row but holds no data, so that row is the
            // adapter's empty view.
            RecyclerView empty = rows(Robolectric.buildActivity(kind).setup().get(), 1);
            assertTrue(((BaseQuickAdapter<?, ?>) empty.getAdapter()).getData().isEmpty());
        }
    }

    @Test
    public void readingAKindClearsOnlyItsUnreadCountUntilSomethingNewArrives() {
        login(MallServer.USER);
        // Opening the notice screen marks the notices read; the screen is left running.
        rows(Robolectric.buildActivity(MessageAnno.class).setup().get(), 2);

        RecyclerView kinds = rows(Robolectric.buildActivity(Message.class).setup().get(), 3);
        assertTrue(unreadShown(row(kinds, 0)));
        assertTrue(unreadShown(row(kinds, 1)));
        // Only the notice kind lost its count, while logistics and trade stay unread.
        assertFalse(unreadShown(row(kinds, 2)));

        // A new notice raises that kind's count to 1 and becomes its latest text. A fresh Message
        // is built to read the counts again.
        server.addNotice("新功能上线");
        kinds = rows(Robolectric.buildActivity(Message.class).setup().get(), 3);
        assertEquals("1", text(row(kinds, 2), R.id.num));
        assertEquals("新功能上线", text(row(kinds, 2), R.id.info));
    }
}
