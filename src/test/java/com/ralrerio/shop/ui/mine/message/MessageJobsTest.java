/*
 * Robolectric tests of the message screens, each started with an explicit Intent naming it and run
 * through setup. A signed-in user sees three kinds of messages, and a tap on each starts its list
 * screen. The route, cost and notice lists are then checked row by row, and a route row's tap
 * starts RouteView. When the user is signed out, Message starts Login and finishes itself.
 * `login`, `rows`, `row` and `waitFor` come from AppTest and the static import of MineSteps.
 */
package com.ralrerio.shop.ui.mine.message;

import static com.ralrerio.shop.ui.MineSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.account.Login;
import com.ralrerio.shop.ui.route.RouteView;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The other version's message screens, started as a caller would: the kinds, their lists, a route row's logistics. */
public class MessageJobsTest extends AppTest {

    /**
     * Reads the text of the TextView with this id inside a row; the cast throws ClassCastException
     * if the id names some other kind of view.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The Intent names the screen itself, so getIntent() is non-null inside it, as when another
     * screen starts it; setup() runs the lifecycle up to resumed and visible.
     */
    private static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    @Test
    public void theThreeKindsOpenTheirListsAndATappedKindShowsItselfRead() {
        login(MallServer.USER);
        Message message = start(Message.class);
        RecyclerView kinds = rows(message, 3);
        assertEquals("物流消息", text(row(kinds, 0), R.id.messageName));
        assertEquals("2", text(row(kinds, 1), R.id.num));
        // Index i of this array must match row i of the list, so the kinds are expected in the
        // order route, cost, notice.
        Class<?>[] screens = {MessageRoute.class, MessageCost.class, MessageAnno.class};
        for (int i = 0; i < 3; i++) {
            row(kinds, i).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the screen started by its own tap.
            assertEquals(screens[i].getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
            // unlike the main version's, the tapped row also drops its latest text and date
            assertEquals("暂无最新消息", text(row(kinds, i), R.id.info));
            assertEquals("", text(row(kinds, i), R.id.createDate));
            // assertNotEquals VISIBLE lets both INVISIBLE and GONE pass, so the count badge may be
            // hidden either way.
            assertNotEquals(View.VISIBLE, row(kinds, i).findViewById(R.id.num).getVisibility());
        }
    }

    @Test
    public void loggedOutItSendsToTheOtherVersionsLoginAndCloses() {
        // No login comes first here, so the screen starts with nobody signed in.
        Message message = start(Message.class);
        assertEquals(Login.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
        assertTrue(message.isFinishing());
    }

    @Test
    public void routeListShowsEachShipmentAndARowOpensItsLogistics() {
        login(MallServer.USER);
        MessageRoute route = start(MessageRoute.class);
        RecyclerView routes = rows(route, 2);
        // newest first; this version also shows the date and a line on the carrier or the receipt
        assertEquals("运输中", text(row(routes, 0), R.id.routeStatus));
        // The pattern takes a four-digit year and two-digit fields, as in yyyy-MM-dd HH:mm:ss,
        // e.g. 2020-01-02 03:04:05.
        assertTrue(text(row(routes, 0), R.id.createDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The text holds a real line break before the waybill number, which is "XL" followed by
        // one or more digits.
        assertTrue(text(row(routes, 0), R.id.textContent).matches("亲，您的订单已由第三方快递XL快递揽货！\n运单号：XL\\d+"));
        assertEquals("您的订单已签收，祝您购物愉快！", text(row(routes, 1), R.id.textContent));

        row(routes, 1).performClick();
        Intent logistics = shadowOf(route).getNextStartedActivity();
        assertEquals(RouteView.class.getName(), logistics.getComponent().getClassName());
        assertEquals("ZTO", logistics.getStringExtra("companyCode"));
        assertTrue(logistics.getStringExtra("expressNo").startsWith("ZTO"));
        // The row's order number must equal entry 1 of the server's order list for USER, so the
        // list and the server share one order.
        assertEquals(server.orders(MallServer.USER).get(1), logistics.getStringExtra("tradingOrderCode"));
        // RouteView is built from the very intent that was started, so the extras checked above
        // are what it reads.
        RouteView view = Robolectric.buildActivity(RouteView.class, logistics).setup().get();
        waitFor("its logistics", () -> "中通快递".equals(text(view.getWindow().getDecorView(), R.id.company)));
    }

    @Test
    public void costListShowsEachPayment() {
        login(MallServer.USER);
        RecyclerView pays = rows(start(MessageCost.class), 2);
        assertEquals(server.orders(MallServer.USER).get(1), text(row(pays, 1), R.id.tradeOrderNo));
        assertTrue(text(row(pays, 1), R.id.tradeAccount).matches("\u00a5\\d+\\.\\d\\d"));
        assertEquals("支付成功", text(row(pays, 1), R.id.statusDes));
    }

    @Test
    public void annoListShowsEachNoticeWithItsTime() {
        login(MallServer.USER);
        RecyclerView notices = rows(start(MessageAnno.class), 2);
        assertTrue(text(row(notices, 1), R.id.remark).startsWith("欢迎光临"));
        // The same date-and-time pattern as the route list's date.
        assertTrue(text(row(notices, 1), R.id.createDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }
}
