/*
 * Covers the card list, the card page and binding in this package against the test server. USER
 * starts with two cards, one waiting to be bound and one bound; USER2 has none, and CARD_FREE
 * belongs to nobody yet. bind is the binding path shared by the tests: it types the card number,
 * asks for the SMS code, reads the code the server recorded for that phone, types it and binds. It
 * then waits for the screen to finish and checks the card's status on the server. The countdown
 * test moves the main looper's clock by hand to time the resend button.
 */
package com.ralrerio.shop.ui.mine.discount;

import static com.ralrerio.shop.ui.MineSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Coupon;
import com.ralrerio.shop.ui.qrcode.ZxingScan;
import com.uuzuche.lib_zxing.activity.CaptureFragment;

import java.time.Duration;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's card list and binding, started by intent. */
public class MineVIPCardJobsTest extends AppTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsTheCardsOpensOneAndReloadsAfterABind() {
        login(MallServer.USER);
        VIPCardList cards = Robolectric.buildActivity(VIPCardList.class).setup().get();
        RecyclerView list = rows(cards, 2);
        // The card waiting to be bound shows a prompt where its number would be, while the bound
        // card shows its code.
        assertEquals("请先绑定贵宾卡", text(row(list, 0), R.id.couponsCode));
        assertEquals(MallServer.CARD_BOUND, text(row(list, 1), R.id.couponsCode));

        // Clicking the unbound card's row opens its card page, which shows that card's name.
        row(list, 0).performClick();
        VIPCardContent content = start(cards, VIPCardContent.class);
        assertEquals("金卡", text(content.getWindow().getDecorView(), R.id.couponsName));
        // The page's bind button opens BindCard carrying the same card under "coupon".
        BindCard bind = open(content, content.findViewById(R.id.bind), BindCard.class);
        assertEquals(MallServer.CARD_UNBOUND, ((Coupon) bind.getIntent().getSerializableExtra("coupon")).getCouponsCode());

        // bound there: the card's page closes and the list reloads
        bind(bind, MallServer.USER, MallServer.CARD_UNBOUND);
        // Binding also closes the card page. The still-open list reloads, so row 0 shows the newly
        // bound card's code and a yyyy-MM-dd style creation date.
        assertTrue(content.isFinishing());
        waitFor("the reloaded list", () -> MallServer.CARD_UNBOUND.equals(text(row(list, 0), R.id.couponsCode)));
        assertTrue(text(row(list, 0), R.id.createDate).matches("\\d{4}-\\d\\d-\\d\\d"));
    }

    @Test
    public void bindTakesTheScannedNumberAndTheSmsCode() {
        login(MallServer.USER);
        VIPCardList cards = Robolectric.buildActivity(VIPCardList.class).setup().get();
        RecyclerView list = rows(cards, 2);
        BaseQuickAdapter<?, ?> listed = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // USER2, with no card yet, pulls the list: USER's rows go and the empty view shows
        login(MallServer.USER2);
        // After USER2's pull the data list is empty while getItemCount is 1: the adapter's empty
        // view counts as one item.
        SwipeToLoadLayout pull = cards.findViewById(R.id.swipeToLoadLayout);
        pull.setRefreshing(true);
        waitFor("no card yet: the empty view", () -> listed.getData().isEmpty() && listed.getItemCount() == 1);
        // This BindCard gets no card extra; its number comes from the scanner.
        BindCard bind = Robolectric.buildActivity(BindCard.class).setup().get();
        // Tapping the number field starts the scanner for a result. The capture fragment's
        // callback is fed the card code directly, and the scan's result code and intent are handed
        // back through receiveResult, which puts the code in editNo.
        click(bind.findViewById(R.id.sqEdit));
        ShadowActivity.IntentForResult toScan = shadowOf(bind).getNextStartedActivityForResult();
        ZxingScan scan = Robolectric.buildActivity(ZxingScan.class, toScan.intent).setup().get();
        CaptureFragment capture = (CaptureFragment) scan.getSupportFragmentManager().findFragmentById(R.id.container);
        capture.getAnalyzeCallback().onAnalyzeSuccess(null, MallServer.CARD_FREE);
        shadowOf(bind).receiveResult(toScan.intent, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(MallServer.CARD_FREE, text(bind.getWindow().getDecorView(), R.id.editNo));

        bind(bind, MallServer.USER2, MallServer.CARD_FREE);
        assertEquals("绑定成功！", ShadowToast.getTextOfLatestToast());
        // The server now names USER2 as the card's owner, and the list that was left open shows
        // this single card.
        assertEquals(MallServer.USER2, server.cardOwner(MallServer.CARD_FREE));
        waitFor("the first card listed", () -> listed.getData().size() == 1);
        assertEquals(MallServer.CARD_FREE, text(row(list, 0), R.id.couponsCode));

        // USER's pull puts the unbound card in the bound card's row: no dates left
        login(MallServer.USER);
        // Pulling as USER again puts the unbound card into the row that showed the other card.
        // Both date fields end empty, so a card without dates clears the dates left by the
        // previous one.
        pull.setRefreshing(true);
        waitFor("USER's cards", () -> "请先绑定贵宾卡".equals(text(row(list, 0), R.id.couponsCode)));
        assertEquals("", text(row(list, 0), R.id.createDate) + text(row(list, 0), R.id.endDate));
    }

    @Test
    public void noCodeIsSentBeforeTheCardNumberAndTheCountdownStartsASecondLate() throws Exception {
        login(MallServer.USER2);
        BindCard bind = Robolectric.buildActivity(BindCard.class, new Intent(RuntimeEnvironment.getApplication(), BindCard.class)).setup().get();
        Button btnCode = bind.findViewById(R.id.btnCode);
        click(btnCode);
        // With no card number, the code button only shows the scan prompt and the server records
        // no code for this phone.
        assertEquals("请扫描卡片背面的条形码！", ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode(MallServer.USER2));

        ((EditText) bind.findViewById(R.id.editNo)).setText(MallServer.CARD_FREE);
        click(btnCode);
        // The wait also needs the latest dialog closed, so the request has finished before the
        // button is checked.
        waitFor("the code sent", () -> server.lastCode(MallServer.USER2) != null && !ShadowDialog.getLatestDialog().isShowing());
        answered(requests());
        // The countdown does not start with the answer: one second later the button is disabled
        // and shows 120. At a total of 120 seconds it is still disabled; at 121 it is enabled
        // again with the plain resend text.
        assertTrue("no countdown yet", btnCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(btnCode.isEnabled());
        assertEquals("重新发送(120)", btnCode.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertFalse("120 s in all", btnCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送", btnCode.getText().toString());
        assertTrue(btnCode.isEnabled());
    }

    /** Asks for the code with the card number on the screen, types it and binds; the screen closes. */
    private void bind(BindCard bind, String phone, String card) {
        ((EditText) bind.findViewById(R.id.editNo)).setText(card);
        // The code is asked for after the number is typed. The wait ends once the server holds a
        // code for this phone, and that code is typed next.
        click(bind.findViewById(R.id.btnCode));
        waitFor("the code sent", () -> server.lastCode(phone) != null);
        ((EditText) bind.findViewById(R.id.editCode)).setText(server.lastCode(phone));
        click(bind.findViewById(R.id.btnBind));
        waitFor("bound", bind::isFinishing);
        // After the screen finishes, the server must report status 0 for the card, its bound
        // state.
        assertEquals(0, server.cardStatus(card));
    }
}
