package com.ralrerio.shop.ui.mine;

import static com.ralrerio.shop.ui.MineSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.web.MartWeb;

import java.util.List;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's follow list, started as a caller would: the followed goods, a row's page, unfollow. */
public class MyFollowJobsTest extends AppTest {

    @Test
    public void followedGoodsAreListedOpenTheirPageAndCanBeUnfollowed() {
        login(MallServer.USER);
        for (String code : List.of("G1003", MallServer.GOODS)) {
            follow(code, "0");
        }

        MyFollow follow = Robolectric.buildActivity(MyFollow.class,
                new Intent(RuntimeEnvironment.getApplication(), MyFollow.class)).setup().get();
        RecyclerView list = rows(follow, 2);
        assertEquals("薄脆原味，追剧好伴侣", ((TextView) row(list, 0).findViewById(R.id.textDescribe)).getText().toString());
        // its own price sign; the server sends no activity labels, so their row keeps its place empty
        assertEquals("\u00a56.50", ((TextView) row(list, 0).findViewById(R.id.textPrice)).getText().toString());
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.labelView).getVisibility());

        row(list, 1).performClick();
        Intent page = shadowOf(follow).getNextStartedActivity();
        assertEquals(MartWeb.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.example/view/goods.html?goodsCode=G1003", page.getStringExtra("url"));

        click(row(list, 0).findViewById(R.id.ivFollow));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor("the row removed", () -> list.getAdapter().getItemCount() == 1);
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("G1003"), server.follows(MallServer.USER));

        // unfollowed on its goods page, then a pull: the list comes back empty and its old row goes
        follow("G1003", "1");
        SwipeToLoadLayout refresh = follow.findViewById(R.id.swipeToLoadLayout);
        refresh.setRefreshing(true);
        waitFor("the row cleared", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());

        // followed again, then the session is refused (1003): that pull clears the row too
        follow("G1003", "0");
        refresh.setRefreshing(true);
        waitFor("the row back", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().size() == 1);
        Token.setToken("no-such-token");
        refresh.setRefreshing(true);
        waitFor("the row cleared again", () -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
    }

    /** Follows (status 0) or unfollows (status 1) a goods through the app's request. */
    private void follow(String code, String status) {
        int before = server.follows(MallServer.USER).size();
        MartRequest.follow(code, "1", status, new Http.OnHttpListener() {
            public void onSuccess(String result) { }
            public void onFailure(int errorCode, String errorMsg) { }
        });
        waitFor("follow " + code, () -> server.follows(MallServer.USER).size() != before);
    }
}
