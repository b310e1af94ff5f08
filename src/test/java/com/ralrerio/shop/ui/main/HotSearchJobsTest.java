/*
 * Drives the Search activity through Robolectric against the test server set up in AppTest. Hot
 * terms set on the server come back as tags, and a search from a tag or from typed text must start
 * MartWeb with a results URL and the keyword. Typed searches build a history list that can be
 * trimmed row by row or cleared, while a tag search leaves the "historySearch" preference empty.
 * The results helper consumes the started activity, so each search needs one call to it before the
 * next.
 */
package com.ralrerio.shop.ui.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.library.kit.SPHelper;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.web.MartWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The other version's search screen, started as a caller would: hot terms as tags, the history, the results. */
public class HotSearchJobsTest extends AppTest {

    @Test
    public void hotTermsShowAsTagsAndATagOpensItsResults() {
        server.setHotSearches("薯片", "大米");
        Search search = Robolectric.buildActivity(Search.class).setup().get();
        TagContainerLayout tags = search.findViewById(R.id.tagView);
        // The tags load asynchronously, so the test waits for both server terms before reading the
        // second one.
        waitFor("the hot terms", () -> tags.getChildCount() == 2);
        assertEquals(View.VISIBLE, search.findViewById(R.id.hotSearchView).getVisibility());
        assertEquals("大米", ((TextView) tags.getChildAt(1)).getText().toString());

        click(tags.getChildAt(1));
        Intent page = results(search);
        // The keyword reaches the name query parameter percent-encoded as UTF-8.
        assertEquals("http://shop.example/view/search.html?name=%E5%A4%A7%E7%B1%B3", page.getStringExtra("url"));
        assertEquals("大米", page.getStringExtra("keyword"));
        assertEquals("a tag's search is not kept", "", SPHelper.get("historySearch", ""));
    }

    @Test
    public void typedSearchesAreKeptNewestFirstDeletedAndCleared() {
        ActivityController<Search> controller = Robolectric.buildActivity(Search.class).setup();
        Search search = controller.get();
        // Four searches with one repeat give three entries; the delete check below shows the
        // repeat does not move its term, so the order is the last new term, then 橙汁, then 薯片.
        for (String keyword : new String[]{"薯片", "橙汁", "薯片", "大米"}) {
            ((EditText) search.findViewById(R.id.editSearch)).setText(keyword);
            click(search.findViewById(R.id.btnSearch));
            // Consuming each started MartWeb here keeps the next wait from seeing an earlier
            // intent.
            results(search);
        }
        // Pausing and resuming lets the screen load the history again before it is read.
        controller.pause().resume();
        ListView history = search.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, search.findViewById(R.id.historyView).getVisibility());
        assertEquals(3, history.getCount());
        assertEquals("大米", history.getItemAtPosition(0));

        // a row's delete keeps the others newest first
        history.getAdapter().getView(1, null, history).findViewById(R.id.delete).performClick();
        assertEquals("大米", history.getItemAtPosition(0));
        assertEquals("薯片", history.getItemAtPosition(1));

        click(search.findViewById(R.id.deleteAll));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, history.getCount());
        controller.pause().resume();
        // With nothing kept, the history section is hidden after the next resume.
        assertEquals(View.GONE, search.findViewById(R.id.historyView).getVisibility());
    }

    private static Intent results(Search search) {
        // The start can come later, so it is polled with peek, which leaves it queued, then
        // removed with getNextStartedActivity.
        waitFor("the results page", () -> shadowOf(search).peekNextStartedActivity() != null);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(MartWeb.class.getName(), page.getComponent().getClassName());
        return page;
    }
}
