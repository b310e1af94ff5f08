/*
 * Opens the region picker the way the add-address form does, once the region tree is ready. It
 * checks the province rows with their letter headers, the side-bar letter index, the drill down to
 * city and district, and the names returned to the form. A small window makes the list taller than
 * the screen, so jumping to a letter actually scrolls it.
 */
package com.ralrerio.shop.ui.area;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.library.widget.SideBar;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.address.add.AddAddress;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The region screen as the address form opens it: provinces, cities, districts, the letter index, the result. */
public class RegionSelectTest extends AppTest {

    @Test
    @Config(qualifiers = "w320dp-h240dp") // a short window, so the letter index has a list to move
    public void regionsDrillDownWithLetterIndexAndReturnTheChoiceToTheForm() {
        // Without this wait the picker could show regions before their letters and order are set,
        // and the row checks would fail.
        RegionSteps.awaitTree();
        AddAddress form = Robolectric.buildActivity(AddAddress.class).setup().get();
        click(form.findViewById(R.id.layerRegin));
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        RegionSelect select = Robolectric.buildActivity(RegionSelect.class, started.intent).setup().get();
        assertEquals(Arrays.asList("B 北京市", "G 广东省", "H 湖南省", "J 江苏省", "S 上海市", "Z 浙江省"), shown(select));

        ListView list = select.findViewById(R.id.list);
        touchLetter(select, "G");
        // G's group is at position 1, so touching G makes it the first visible row.
        assertEquals(1, list.getFirstVisiblePosition());
        TextView letter = select.findViewById(R.id.textDialog);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("G", letter.getText().toString());
        touchLetter(select, "A");
        assertEquals("no row with A: the list stays", 1, list.getFirstVisiblePosition());

        RegionSteps.tap(select, "广东省");
        assertEquals(Arrays.asList("F 佛山市", "G 广州市", "S 深圳市"), shown(select));
        RegionSteps.tap(select, "佛山市");
        assertEquals("one letter header per group", Arrays.asList("N 南海区", "S 三水区", "- 顺德区"), shown(select));
        RegionSteps.tap(select, "顺德区");
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("广东省", shadowOf(select).getResultIntent().getStringExtra("provinceName"));
        assertEquals("佛山市", shadowOf(select).getResultIntent().getStringExtra("cityName"));
        assertEquals("顺德区", shadowOf(select).getResultIntent().getStringExtra("districtName"));

        // The result is delivered to the form by hand, and the form joins the three names with
        // spaces.
        shadowOf(form).receiveResult(started.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("广东省 佛山市 顺德区", ((TextView) form.findViewById(R.id.textRegion)).getText().toString());
    }

    /** "letter name" per row, "-" where the row shows no letter header. */
    static List<String> shown(Activity select) {
        // A hidden header shows as "-". 三水区 and 顺德区 share S, so the second of them reads "- 顺德区".
        return RegionSteps.rows(select).stream().map(r -> (r[0] == null ? "-" : r[0]) + " " + r[1]).collect(Collectors.toList());
    }

    /** Puts a finger on the side bar at a letter and lets the list lay out. */
    private static void touchLetter(Activity select, String letter) {
        SideBar bar = select.findViewById(R.id.sideBar);
        // The touch lands mid-slot when the bar's height is split into 27 equal slots; for G,
        // index 6, y is height × 6.5 / 27.
        int index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter);
        float y = bar.getHeight() * (index + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        // No ACTION_UP follows, so the overlay letter is checked while the touch is still down.
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0);
        bar.dispatchTouchEvent(down);
        // Running the main looper for 100 ms lets the list scroll and lay out before positions are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
