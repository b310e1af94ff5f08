/*
 * Tests the coupon chooser, opened with the goods list and the current coupon id in its intent.
 * cart fetches the logged-in user's cart lines through MartRequest, so the chooser gets real
 * WaresShop lines. One test picks a coupon, checks it comes back, and reopens with its id to see
 * it checked; the title bar's right action then returns no coupon. The other checks which coupons
 * are offered for two different carts.
 */
package com.ralrerio.shop.ui.confirm;

import static com.ralrerio.shop.ui.MineSteps.row;
import static com.ralrerio.shop.ui.MineSteps.rows;
import static com.ralrerio.shop.ui.main.carts.CartsJobsTest.addToCart;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.model.Coupon;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Choosing a coupon for the goods of an order (other version, started by intent as a confirm screen would). */
public class ChooseCouponJobsTest extends AppTest {

    /** The user's cart lines, as the cart hands them on. */
    private static ArrayList<WaresShop> cart() {
        // Both callbacks store a value, so the wait also ends on failure; the parse below then
        // sees the failure message instead of a cart.
        AtomicReference<String> answer = new AtomicReference<>();
        MartRequest.selectCarts(null, 1, new Http.OnHttpListener() {
            public void onSuccess(String result) { answer.set(result); }
            public void onFailure(int errorCode, String describe) { answer.set(describe); }
        });
        waitFor("the cart", () -> answer.get() != null);
        // The cart lines are under messageBody; the copy gives the ArrayList type that open takes.
        return new ArrayList<>(JSON.parseObject(answer.get()).getJSONArray("messageBody").toJavaList(WaresShop.class));
    }

    private static ChooseCoupon open(ArrayList<WaresShop> goods, int myActivityId) {
        // In these tests an id of 0 leaves every row unchecked, and a coupon's own id checks its
        // row.
        Intent intent = new Intent().putExtra("goodsList", goods).putExtra("myActivityId", myActivityId);
        return Robolectric.buildActivity(ChooseCoupon.class, intent).setup().get();
    }

    private static String describe(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.activityName)).getText().toString();
    }

    @Test
    public void theChosenCouponIsHandedBackAndShowsCheckedNextTime() {
        login(MallServer.USER);
        addToCart(MallServer.SPEC, MallServer.GOODS);
        ArrayList<WaresShop> goods = cart();

        ChooseCoupon choose = open(goods, 0);
        RecyclerView list = rows(choose, 1);
        assertEquals("无门槛包邮", describe(list, 0));
        assertFalse(((CheckBox) row(list, 0).findViewById(R.id.checkbox)).isChecked());
        // Tapping the row finishes the chooser at once with RESULT_OK and the Coupon as a
        // serializable extra.
        click(row(list, 0));
        assertTrue(choose.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        Coupon chosen = (Coupon) shadowOf(choose).getResultIntent().getSerializableExtra("coupon");
        assertEquals("包邮券", chosen.getTypeName());

        // opened again with that choice: it is checked; "取消使用" hands back no coupon
        ChooseCoupon again = open(goods, Integer.parseInt(chosen.getMyActivityId()));
        // The id taken from the chosen coupon marks its row as checked.
        assertTrue(((CheckBox) row(rows(again, 1), 0).findViewById(R.id.checkbox)).isChecked());
        // The title bar's right text also returns RESULT_OK but with no coupon extra, so the
        // caller can tell clearing from picking.
        click(again.getTitlebar().getTextRight());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertFalse(shadowOf(again).getResultIntent().hasExtra("coupon"));
    }

    @Test
    public void onlyUnusedCouponsInForceWhoseGoodsReachTheirThresholdAreOffered() {
        login(MallServer.USER);
        addToCart("S100501", "G1005");
        addToCart("S300301", "G3003");
        // 89.00 of snacks and 4.50 of drinks: the 59.00 threshold is reached and the drinks coupon applies;
        // the used 8.5折 and the expired 满100减20 are not offered
        RecyclerView list = rows(open(cart(), 0), 3);
        // 89.00 + 4.50 = 93.50, over the 59.00 threshold, so three coupons are offered, with the
        // threshold coupon first and the drinks coupon third.
        assertEquals("全场满59元减10元", describe(list, 0));
        assertEquals("酒水饮料立减5元", describe(list, 2));

        // the drinks alone: under the threshold
        RecyclerView drinks = rows(open(new ArrayList<>(cart().subList(0, 1)), 0), 2);
        // The first cart line is the drinks alone; 4.50 is under 59.00, so the threshold coupon
        // drops out and two remain.
        assertEquals("无门槛包邮", describe(drinks, 0));
        assertEquals("酒水饮料立减5元", describe(drinks, 1));
    }
}
