/*
 * Drives Welcome through Robolectric to check the first-run guide and the preference it stores.
 * The guide tests read the started intent from the shadow and the "firstIn" value from SPHelper.
 * The tree test polls AppContext's region tree until every region, city and district carries an
 * initial, and the cities and districts are in order. It polls because the tree is filled in on
 * another thread after it is handed out.
 */
package com.ralrerio.shop;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.android.library.kit.SPHelper;
import com.ralrerio.shop.entity.City;
import com.ralrerio.shop.entity.District;
import com.ralrerio.shop.entity.Region;
import com.ralrerio.shop.ui.Welcome;
import com.ralrerio.shop.ui.main.Main;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The start: AppContext's region tree, Welcome's guide on the first run, straight to Main afterwards. */
public class StartTest extends AppTest {

    @Test
    public void firstRunShowsGuideThenStartLandsOnMainAndFlagHolds() {
        // Fresh run: firstIn is unset, so Welcome stays open and shows the guide instead of
        // finishing.
        ActivityController<Welcome> first = Robolectric.buildActivity(Welcome.class).setup();
        Welcome welcome = first.get();
        ViewPager pager = welcome.findViewById(R.id.viewPager);
        assertEquals("three guide pages", 3, pager.getAdapter().getCount());
        assertFalse(welcome.isFinishing());

        // Moves to the last of the three pages and idles before btnStart is clicked.
        pager.setCurrentItem(2);
        idle();
        click(welcome.findViewById(R.id.btnStart));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());
        // The default true is what an absent key would return, so reading false proves that
        // Welcome wrote the flag.
        assertEquals(false, SPHelper.get("firstIn", true));

        // A second Welcome in the same test sees the stored flag, starts Main and finishes at
        // once.
        Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
        assertEquals(Main.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue("no guide on the next start", again.isFinishing());
    }

    @Test
    public void skipAlsoEndsTheGuide() {
        Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
        // Skipping from the first page stores the same flag that finishing the guide does.
        click(welcome.findViewById(R.id.skipTv));
        assertEquals(Main.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, SPHelper.get("firstIn", true));
    }

    @Test
    public void regionTreeIsParsedLetteredAndSorted() {
        // The application Robolectric built is the app's AppContext, which holds the tree.
        AppContext app = (AppContext) RuntimeEnvironment.getApplication();
        // the tree is handed out before its thread has lettered and sorted it: wait until it is whole
        waitFor("a lettered, sorted region tree", () -> letteredAndSorted(app.getRegionList()));
        // Looked up by name; get() fails the test if the region is missing.
        Region beijing = app.getRegionList().stream().filter(r -> r.getName().equals("北京市")).findFirst().get();
        assertEquals("B", beijing.getFirstSpell());
    }

    private static boolean letteredAndSorted(List<Region> regions) {
        // A null or empty list counts as not ready yet, so waitFor keeps polling.
        if (regions == null || regions.isEmpty()) return false;
        for (Region region : regions) {
            // An initial must be a single capital letter or "#".
            if (region.getFirstSpell() == null || !region.getFirstSpell().matches("[A-Z#]")) return false;
            List<City> cities = region.getCities();
            for (int i = 0; i < cities.size(); i++) {
                City city = cities.get(i);
                if (city.getFirstSpell() == null) return false;
                // Each city must not sort before the one ahead of it by key, so equal keys pass.
                if (i > 0 && key(cities.get(i - 1).getFirstSpell(), cities.get(i - 1).getPinYin()).compareTo(key(city.getFirstSpell(), city.getPinYin())) > 0) return false;
                List<District> districts = city.getDistricts();
                for (int j = 0; j < districts.size(); j++) {
                    if (districts.get(j).getFirstSpell() == null) return false;
                    // At j = 0, a and b are both the first district, so the comparison gives 0 and
                    // passes. From j = 1 on, each district is compared with the one before it.
                    District a = districts.get(j - (j > 0 ? 1 : 0)), b = districts.get(j);
                    if (key(a.getFirstSpell(), a.getPinYin()).compareTo(key(b.getFirstSpell(), b.getPinYin())) > 0) return false;
                }
            }
        }
        return true;
    }

    /** letter groups A..Z, then "#", each by pinyin */
    private static String key(String firstSpell, String pinyin) {
        // "#" becomes "~", which sorts after "Z" in ASCII: key("#", "abc") is "~abc", which
        // follows key("Z", "zhang"), "Zzhang".
        return ("#".equals(firstSpell) ? "~" : firstSpell) + pinyin;
    }
}
