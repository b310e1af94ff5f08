package com.ralrerio.shop.ui.area;

import static com.ralrerio.shop.AppTest.idle;
import static com.ralrerio.shop.AppTest.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrerio.shop.AppContext;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.City;
import com.ralrerio.shop.entity.District;
import com.ralrerio.shop.entity.Region;
import com.ralrerio.shop.kit.AddressCitySort;
import com.ralrerio.shop.kit.AddressDistrictSort;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Shared steps of the tests that pick a region: the region tree ready, rows read and tapped by name. */
public final class RegionSteps {

    private RegionSteps() {
    }

    /** Waits until AppContext's thread has lettered and sorted the whole region tree. */
    public static void awaitTree() {
        waitFor("the region tree", () -> {
            List<Region> regions = ((AppContext) RuntimeEnvironment.getApplication()).getRegionList();
            if (regions == null || regions.isEmpty()) return false;
            for (Region region : regions) {
                if (region.getFirstSpell() == null) return false;
                List<City> cities = region.getCities();
                for (int i = 0; i < cities.size(); i++) {
                    List<District> districts = cities.get(i).getDistricts();
                    for (int j = 0; j < districts.size(); j++) {
                        if (districts.get(j).getFirstSpell() == null) return false;
                        if (j > 0 && new AddressDistrictSort().compare(districts.get(j - 1), districts.get(j)) > 0) return false;
                    }
                    if (cities.get(i).getFirstSpell() == null) return false;
                    if (i > 0 && new AddressCitySort().compare(cities.get(i - 1), cities.get(i)) > 0) return false;
                }
            }
            return true;
        });
    }

    /** The rows a region screen shows: letter header (or null when hidden) and name. */
    public static List<String[]> rows(Activity regionSelect) {
        ListView list = regionSelect.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        List<String[]> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView spell = row.findViewById(R.id.textSpell);
            rows.add(new String[]{spell.getVisibility() == View.VISIBLE ? spell.getText().toString() : null,
                    ((TextView) row.findViewById(R.id.textName)).getText().toString()});
        }
        return rows;
    }

    /** Taps, one level after the other, the rows with these names. */
    public static void tap(Activity regionSelect, String... names) {
        ListView list = regionSelect.findViewById(R.id.list);
        for (String name : names) {
            List<String[]> rows = rows(regionSelect);
            int position = -1;
            for (int i = 0; i < rows.size(); i++) if (rows.get(i)[1].equals(name)) position = i;
            assertNotEquals("row " + name, -1, position);
            list.performItemClick(null, position, position);
            idle();
        }
    }

    /**
     * Opens the ui.area.RegionSelect the caller has just started for a result, taps province, city and district, and
     * hands the screen's result back to the caller.
     */
    public static void choose(Activity caller, String province, String city, String district) {
        choose(caller, RegionSelect.class, province, city, district);
    }

    /** The same with the region screen of the given class (the other version's ui.mine.RegionSelect). */
    public static void choose(Activity caller, Class<? extends Activity> screen, String province, String city, String district) {
        awaitTree();
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        Activity select = Robolectric.buildActivity(screen, started.intent).setup().get();
        tap(select, province, city, district);
        assertTrue(select.isFinishing());
        Intent result = shadowOf(select).getResultIntent();
        shadowOf(caller).receiveResult(started.intent, shadowOf(select).getResultCode(), result);
        idle();
    }
}
