/*
 * Checks the VIP card screens reached from Mine: the VIP row's visibility for the logged-in user,
 * the card list rows, a card's page, and the bind screen with its SMS code countdown, QR scan and
 * code check. Server state (card status, owner, last SMS code) is read from the test mall server,
 * where status 1 marks an unbound card and 0 a bound one. Rows are polled because the lists reload
 * asynchronously after binding, switching users or a pull to refresh.
 */
package com.ralrerio.shop.ui.discount;

import static com.ralrerio.shop.ui.MineSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.qrcode.ZxingScan;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.time.Duration;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Mine's VIP row, the card list, a card's page and binding it with the SMS code. */
public class VIPCardJobsTest extends AppTest {

    /**
     * Reads a TextView's text under any root, used for list rows and whole screens alike.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void anUnboundCardIsBoundWithTheSmsCodeAndThenShowsItsDatesAndCode() {
        login(MallServer.USER);
        Main main = openMine();
        waitFor("the VIP row", () -> main.findViewById(R.id.vipView).getVisibility() == View.VISIBLE);

        VIPCardList cards = open(main, main.findViewById(R.id.reDiscountCard), VIPCardList.class);
        // USER owns two cards: row 0 is unbound and row 1 is bound.
        RecyclerView list = rows(cards, 2);
        // the unbound card asks to be bound and shows no dates; the bound one shows its code and dates
        assertEquals("请先绑定贵宾卡", text(row(list, 0), R.id.couponsCode));
        assertEquals("", text(row(list, 0), R.id.createDate));
        assertEquals(MallServer.CARD_BOUND, text(row(list, 1), R.id.couponsCode));
        assertTrue(text(row(list, 1), R.id.endDate).matches("\\d{4}-\\d\\d-\\d\\d"));

        row(list, 0).performClick();
        // Clicking a row starts VIPCardContent, and start builds it from the intent the list
        // recorded.
        VIPCardContent content = start(cards, VIPCardContent.class);
        assertEquals("金卡", text(content.getWindow().getDecorView(), R.id.couponsName));
        // An unbound card's page hides its unbind action.
        assertEquals(View.GONE, content.findViewById(R.id.unbind).getVisibility());

        BindCard bind = open(content, content.findViewById(R.id.bind), BindCard.class);
        Button btnCode = bind.findViewById(R.id.btnCode);
        click(btnCode);
        waitFor("the code sent", () -> server.lastCode(MallServer.USER) != null && !btnCode.isEnabled());
        // The first tick may already have passed when the label is read, so either 119 or 118
        // seconds left is accepted.
        assertTrue(btnCode.getText().toString().matches("重新发送\\(11[89]\\)"));
        // the 119 s countdown runs out: the code may be sent again
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals("重新发送", btnCode.getText().toString());
        assertTrue(btnCode.isEnabled());

        Button btnBind = bind.findViewById(R.id.btnBind);
        ((EditText) bind.findViewById(R.id.editNo)).setText(MallServer.CARD_UNBOUND);
        ((EditText) bind.findViewById(R.id.editCode)).setText(server.lastCode(MallServer.USER));
        // Bind turns on only once a number and a full code are both entered; in the other test a
        // five-digit code keeps it off.
        assertTrue(btnBind.isEnabled());
        click(btnBind);
        // A successful bind finishes BindCard and also the card page that opened it.
        waitFor("bound", bind::isFinishing);
        assertEquals(0, server.cardStatus(MallServer.CARD_UNBOUND));
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        assertTrue("the card's page closes", content.isFinishing());

        // the list reloads: the card now shows its code and dates
        waitFor("the reloaded list", () -> MallServer.CARD_UNBOUND.equals(text(row(list, 0), R.id.couponsCode)));
        assertTrue(text(row(list, 0), R.id.createDate).matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void theVipRowFollowsTheUsersCardsAndAWrongCodeIsRefused() {
        login(MallServer.USER);
        Main main = openMine();
        View vipRow = main.findViewById(R.id.vipView);
        waitFor("the VIP row", () -> vipRow.getVisibility() == View.VISIBLE);
        VIPCardList cards = open(main, main.findViewById(R.id.reDiscountCard), VIPCardList.class);
        RecyclerView list = rows(cards, 2);
        // The adapter is kept so its data can be checked after a login change, without relying on
        // laid-out rows.
        BaseQuickAdapter<?, ?> listed = (BaseQuickAdapter<?, ?>) list.getAdapter();
        login(MallServer.USER2);
        // Logging in as USER2, who has no card, makes Mine hide the VIP row without the screen
        // being reopened.
        waitFor("no card, no VIP row", () -> vipRow.getVisibility() == View.GONE);
        // a pull on the list, now with no card: the old rows go
        SwipeToLoadLayout pull = cards.findViewById(R.id.swipeToLoadLayout);
        pull.setRefreshing(true);
        waitFor("the rows cleared", () -> listed.getData().isEmpty());

        Intent intent = new Intent(main, BindCard.class);
        // BindCard is built directly here, not from the card list.
        BindCard bind = Robolectric.buildActivity(BindCard.class, intent).setup().get();
        // the card number brought back from the scan screen
        click(bind.findViewById(R.id.qrScan));
        Intent toScan = shadowOf(bind).getNextStartedActivity();
        ZxingScan scan = Robolectric.buildActivity(ZxingScan.class, toScan).setup().get();
        CaptureFragment capture = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.container);
        // Feeding a result straight into the capture fragment's callback stands in for decoding a
        // camera frame, and the scan screen then sets its result.
        capture.getAnalyzeCallback().onAnalyzeSuccess(null, MallServer.CARD_FREE);
        // The scan screen's result code and intent are handed back by hand, since results are not
        // routed between separately built activities.
        shadowOf(bind).receiveResult(toScan, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(MallServer.CARD_FREE, ((TextView) bind.findViewById(R.id.editNo)).getText().toString());

        click(bind.findViewById(R.id.btnCode));
        waitFor("the code sent", () -> server.lastCode(MallServer.USER2) != null);
        String code = server.lastCode(MallServer.USER2);
        EditText editCode = bind.findViewById(R.id.editCode);
        Button btnBind = bind.findViewById(R.id.btnBind);
        // Dropping the first digit leaves five digits, which is too short for bind to be enabled.
        editCode.setText(code.substring(1));
        assertFalse("five digits", btnBind.isEnabled());

        // Swapping the first digit for 1 or 9, whichever differs, gives a wrong code of the right
        // length; for a code starting with 9, the test types 1 followed by the rest.
        editCode.setText((code.charAt(0) == '9' ? "1" : "9") + code.substring(1));
        click(btnBind);
        waitFor("refused", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
        // The refused bind leaves the card at status 1, unbound.
        assertEquals(1, server.cardStatus(MallServer.CARD_FREE));

        editCode.setText(code);
        click(btnBind);
        waitFor("bound", bind::isFinishing);
        assertEquals(MallServer.USER2, server.cardOwner(MallServer.CARD_FREE));
        // back on Mine, shown again: now a VIP
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Moving away from Mine and back shows it again, which makes it reload the VIP state.
        pager.setCurrentItem(0);
        pager.setCurrentItem(3);
        waitFor("the VIP row", () -> vipRow.getVisibility() == View.VISIBLE);

        // the list reloaded with the bound card; USER's pull puts the unbound card in that row: no dates left
        waitFor("the bound card listed", () -> listed.getData().size() == 1);
        assertEquals(MallServer.CARD_FREE, text(row(list, 0), R.id.couponsCode));
        login(MallServer.USER);
        pull.setRefreshing(true);
        waitFor("USER's cards", () -> "请先绑定贵宾卡".equals(text(row(list, 0), R.id.couponsCode)));
        // Joining both dates and expecting an empty string shows that neither date is left over
        // from the bound card this row held before.
        assertEquals("", text(row(list, 0), R.id.createDate) + text(row(list, 0), R.id.endDate));
    }
}
