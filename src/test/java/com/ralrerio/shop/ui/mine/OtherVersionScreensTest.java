/*
 * Starts two screens of this package directly with Robolectric and checks them against the rest of
 * the app. The region picker must list the same tree as com.ralrerio.shop.ui.area.RegionSelect and
 * return the chosen province, city and district as an activity result. The card page must show the
 * right buttons for an unbound card and for a bound one. The card test reads its coupons from a
 * loaded VIPCardList adapter, and open builds each card page from one of those Coupon objects, so
 * the page gets data shaped exactly as the list delivers it. strings flattens region rows so that
 * two whole lists compare as one string.
 */
package com.ralrerio.shop.ui.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Coupon;
import com.ralrerio.shop.ui.area.RegionSteps;
import com.ralrerio.shop.ui.mine.discount.BindCard;
import com.ralrerio.shop.ui.discount.VIPCardList;
import com.ralrerio.shop.ui.mine.discount.VIPCardContent;

import java.util.Arrays;
import java.util.List;

import mall.MallServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The two other-version screens kept in the build, started directly (nothing in the app starts them). */
public class OtherVersionScreensTest extends AppTest {

    @Test
    public void keptRegionSelectShowsTheSameTreeAndReturnsTheChoice() {
        // Both pickers are built only after this returns, so neither is set up before the region
        // tree wait has finished.
        RegionSteps.awaitTree();
        com.ralrerio.shop.ui.area.RegionSelect main = Robolectric.buildActivity(com.ralrerio.shop.ui.area.RegionSelect.class).setup().get();
        RegionSelect kept = Robolectric.buildActivity(RegionSelect.class).setup().get();
        // Equal strings mean the same rows in the same order, each row being its index letter and
        // its name.
        assertEquals(strings(RegionSteps.rows(main)), strings(RegionSteps.rows(kept)));

        RegionSteps.tap(kept, "浙江省", "杭州市");
        // After a province and then a city are tapped, the rows are that city's districts, sorted
        // by letter: B, S, X.
        assertEquals("[[B, 滨江区], [S, 上城区], [X, 西湖区]]", strings(RegionSteps.rows(kept)));
        // Tapping a district ends the choice: the picker finishes itself with RESULT_OK and puts
        // all three names in the result intent.
        RegionSteps.tap(kept, "西湖区");
        assertTrue(kept.isFinishing());
        Intent result = shadowOf(kept).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(kept).getResultCode());
        assertEquals("浙江省", result.getStringExtra("provinceName"));
        assertEquals("杭州市", result.getStringExtra("cityName"));
        assertEquals("西湖区", result.getStringExtra("districtName"));
    }

    @Test
    public void keptVIPCardContentShowsAListedCardWithItsActions() {
        // VIPCardList loads the signed-in user's cards, and USER has exactly two, so the wait
        // below ends once both are listed.
        login(MallServer.USER);
        VIPCardList list = Robolectric.buildActivity(VIPCardList.class).setup().get();
        RecyclerView cards = list.findViewById(R.id.swipe_target);
        waitFor("the cards", () -> cards.getAdapter().getItemCount() == 2);
        @SuppressWarnings("unchecked")
        BaseQuickAdapter<Coupon, ?> adapter = (BaseQuickAdapter<Coupon, ?>) cards.getAdapter();

        // the card waiting to be bound: a bind button leading to its own package's BindCard
        VIPCardContent unbound = open(adapter, MallServer.CARD_UNBOUND);
        // A card waiting to be bound shows its name and only the bind button, with unbind GONE
        // rather than just hidden.
        assertEquals("金卡", ((TextView) unbound.findViewById(R.id.couponsName)).getText().toString());
        assertEquals(View.VISIBLE, unbound.findViewById(R.id.bind).getVisibility());
        assertEquals(View.GONE, unbound.findViewById(R.id.unbind).getVisibility());
        // Bind starts the discount package's BindCard and passes the same card under "coupon"; its
        // code surviving the trip shows that.
        click(unbound.findViewById(R.id.bind));
        Intent bind = shadowOf(unbound).getNextStartedActivity();
        assertEquals(BindCard.class.getName(), bind.getComponent().getClassName());
        assertEquals(MallServer.CARD_UNBOUND, ((Coupon) bind.getSerializableExtra("coupon")).getCouponsCode());
        // No binding is done here: the page closes on the "coupons_update" event alone, so
        // whatever posts that string on the default EventBus also closes any open card page.
        EventBus.getDefault().post("coupons_update");
        assertTrue("a bind closes it", unbound.isFinishing());

        // the bound card: unbinding is by phone, and the call starts only with the permission
        VIPCardContent bound = open(adapter, MallServer.CARD_BOUND);
        // The bound card shows the unbind button instead, which opens a dialog with the phone
        // number.
        assertEquals(View.GONE, bound.findViewById(R.id.bind).getVisibility());
        click(bound.findViewById(R.id.unbind));
        // Without CALL_PHONE granted, tapping the number starts nothing and the dialog stays open.
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog.findViewById(R.id.textPhone));
        assertNull(shadowOf(bound).getNextStartedActivity());
        assertTrue(dialog.isShowing());
        // Once the permission is granted, the same tap starts ACTION_CALL with a tel: URI and
        // dismisses the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        click(dialog.findViewById(R.id.textPhone));
        Intent call = shadowOf(bound).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4008001234", call.getDataString());
        assertFalse(dialog.isShowing());
        // The unbind dialog can also be closed with its btnKnow button, without any call being
        // placed.
        click(bound.findViewById(R.id.unbind));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnKnow));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the kept screen with the coupon the main card list holds for this code. */
    private static VIPCardContent open(BaseQuickAdapter<Coupon, ?> adapter, String code) {
        // findFirst().get() throws NoSuchElementException when the list holds no coupon with this
        // code, so a card the server did not send fails the test here.
        Coupon coupon = adapter.getData().stream().filter(c -> code.equals(c.getCouponsCode())).findFirst().get();
        // The page reads its card from the "coupon" extra, the same key BindCard receives it
        // under.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VIPCardContent.class).putExtra("coupon", coupon);
        return Robolectric.buildActivity(VIPCardContent.class, intent).setup().get();
    }

    /**
     * Joins each row's Arrays.toString form inside one pair of brackets; the length > 1 check
     * skips the separator before the first row. For example, rows {B, X} and {S, Y} give "[[B, X],
     * [S, Y]]", and no rows give "[]".
     */
    private static String strings(List<String[]> rows) {
        StringBuilder s = new StringBuilder("[");
        for (String[] row : rows) s.append(s.length() > 1 ? ", " : "").append(Arrays.toString(row));
        return s.append("]").toString();
    }
}
