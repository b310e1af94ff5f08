/*
 * Checks the search screen. A keyword with matches leads to MartWeb on the server's results page,
 * and a keyword with none shows the server's message. An empty keyword is stopped by the app
 * before any page opens. Results arrive asynchronously, so each server-backed check waits for its
 * toast or started activity.
 */
package com.ralrerio.shop.ui.search;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.main.index.IndexFragment;
import com.ralrerio.shop.ui.web.MartWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The search screen, opened from the home tab; a match opens the results page, the rest is refused. */
public class SearchJobsTest extends AppTest {

    @Test
    public void aMatchingKeywordOpensItsResultsPage() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // idle lets Main finish its startup work before the home fragment is looked up.
        idle();
        IndexFragment home = (IndexFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IndexFragment).findFirst().get();
        // Clears the activities Main started while setting up, so the next one read is the one the
        // search box opens.
        shadowOf(main).clearNextStartedActivities();
        click(home.getView().findViewById(R.id.textSearch));
        Search search = Robolectric.buildActivity(Search.class, shadowOf(main).getNextStartedActivity()).setup().get();

        ((EditText) search.findViewById(R.id.editSearch)).setText("薯片");
        click(search.findViewById(R.id.btnSearch));
        // The answer comes from the server, so the started activity is only peeked at until it
        // appears, then taken.
        waitFor("the results page", () -> shadowOf(search).peekNextStartedActivity() != null);
        Intent page = shadowOf(search).getNextStartedActivity();
        assertEquals(MartWeb.class.getName(), page.getComponent().getClassName());
        // The keyword goes into the name parameter percent-encoded as UTF-8.
        assertEquals("http://shop.example/view/search.html?name=%E8%96%AF%E7%89%87", page.getStringExtra("url"));
    }

    @Test
    public void noMatchShowsTheServersMessageAndAnEmptyKeywordIsRefused() {
        Search search = Robolectric.buildActivity(Search.class).setup().get();
        EditText keyword = search.findViewById(R.id.editSearch);

        keyword.setText("榴莲");
        click(search.findViewById(R.id.btnSearch));
        waitFor("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("没有找到与“榴莲”相关的商品", ShadowToast.getTextOfLatestToast());

        keyword.setText("");
        click(search.findViewById(R.id.btnSearch));
        // refused by the app itself (the server's own refusal reads "请输入商品名称")
        assertEquals("请输入商品名称！", ShadowToast.getTextOfLatestToast());
        // The refused keyword started no activity.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
