/*
 * Exercises the followed-goods list from Mine. Follows are made through the app's own request, and
 * the list shows them newest first with description and price. A row opens its goods page, and
 * unfollowing from the row or from elsewhere shrinks the list, which is checked against the
 * server's follow list.
 */
package com.ralrerio.shop.ui.follow;

import static com.ralrerio.shop.ui.MineSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.main.Main;

import java.util.List;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The followed goods from Mine, a row opening its page, unfollow. */
public class FollowJobsTest extends AppTest {

    @Test
    public void followedGoodsAreListedOpenTheirPageAndCanBeUnfollowed() {
        login(MallServer.USER);
        // the goods page follows through the API itself; here the app's own request does it
        Http.OnHttpListener none = new Http.OnHttpListener() {
            public void onSuccess(String result) { }
            public void onFailure(int errorCode, String errorMsg) { }
        };
        for (String code : List.of("G1003", MallServer.GOODS)) {
            int before = server.follows(MallServer.USER).size();
            // The last argument is "0" to follow here and "1" to unfollow further down.
            MartRequest.follow(code, "1", "0", none);
            // Waiting for each follow before the next fixes their order on the server, which the
            // newest-first checks below depend on.
            waitFor("follow " + code, () -> server.follows(MallServer.USER).size() == before + 1);
        }

        Main main = openMine();
        MyFollow follow = open(main, main.findViewById(R.id.reFollow), MyFollow.class);
        RecyclerView list = rows(follow, 2);
        // newest first: the chips, then the beef jerky
        assertEquals("薄脆原味，追剧好伴侣", ((TextView) row(list, 0).findViewById(R.id.textDescribe)).getText().toString());
        assertEquals("￥6.50", ((TextView) row(list, 0).findViewById(R.id.textPrice)).getText().toString());
        assertEquals("￥29.90", ((TextView) row(list, 1).findViewById(R.id.textPrice)).getText().toString());

        row(list, 1).performClick();
        // The row click starts a web screen whose url extra points at the goods page for that
        // goods code.
        assertEquals("http://shop.example/view/goods.html?goodsCode=G1003",
                shadowOf(follow).getNextStartedActivity().getStringExtra("url"));

        click(row(list, 0).findViewById(R.id.ivFollow));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Unfollowing asks for confirmation first; the positive button sends the request, and the
        // row goes away.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor("the row removed", () -> list.getAdapter().getItemCount() == 1);
        assertEquals(List.of("G1003"), server.follows(MallServer.USER));

        // the last one unfollowed on its goods page: a pull empties the list
        MartRequest.follow("G1003", "1", "1", none);
        waitFor("unfollowed", () -> server.follows(MallServer.USER).isEmpty());
        ((SwipeToLoadLayout) follow.findViewById(R.id.swipeToLoadLayout)).setRefreshing(true);
        // A pull reloads from the server; checking the adapter's data rather than its laid-out
        // rows shows the list is truly empty.
        waitFor("the empty list", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
    }
}
