package com.ralrerio.shop.ui.main.index;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.SPHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.dialog.AddCartsDialog;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.settle.Settle;
import com.ralrerio.shop.ui.web.MartWeb;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The home tab of Main against the server stand-in, and its once-a-day free-freight dialog. */
public class IndexJobsTest extends AppTest {

    @Test
    public void homeShowsBannersMenuAndSectionsAndAddsToTheCart() {
        login(MallServer.USER2);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View home = home(main).getView();
        RecyclerView list = home.findViewById(R.id.swipe_target);
        List<JSONObject> sections = sections(list);

        List<String> types = new ArrayList<>();
        for (JSONObject section : sections) types.add(section.getString("type"));
        assertEquals(List.of("新品展示", "热销展示", "特价专区"), types);

        // a user with no order yet: the first-order icon and the dialog
        waitFor("the free-freight dialog", () -> firstOrderDialogs().size() == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.firstOrder).getVisibility());

        // a banner click opens its page
        ViewPager banner = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
        waitFor("banner pages", () -> banner.getChildCount() > 0);
        click(banner.getChildAt(0));
        assertEquals("http://shop.example/view/list.html?sceneId=4", nextWebPage(main));

        // the menu grid: a scene opens its list
        GridView menu = home.findViewById(R.id.gridView);
        waitFor("menu cells", () -> menu.getChildCount() == 4);
        assertEquals("早餐优选", ((TextView) menu.getChildAt(0).findViewById(R.id.goodsTypeName)).getText().toString());
        click(menu.getChildAt(0));
        assertEquals("http://shop.example/view/list.html?sceneId=1", nextWebPage(main));

        // a goods cell of the first section opens its page; its cart icon adds one to the cart
        GridLayout goods = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.gridLayout);
        View first = goods.getChildAt(0);
        assertEquals("原味薯片", ((TextView) first.findViewById(R.id.textName)).getText().toString());
        assertEquals("￥6.50", ((TextView) first.findViewById(R.id.tvPrice)).getText().toString());
        click(first);
        assertEquals("http://shop.example/view/goods.html?goodsCode=" + MallServer.GOODS, nextWebPage(main));

        click(first.findViewById(R.id.ivCarts));
        waitFor("the added dialog", () -> ShadowDialog.getLatestDialog() instanceof AddCartsDialog);
        assertEquals(Map.of(MallServer.SPEC, 1), server.cart(MallServer.USER2));
        // Main's own tab row follows its pager (the sort tab holds a TabLayout of the same id)
        TabLayout tabs = (TabLayout) ((ViewGroup) main.findViewById(R.id.viewPager).getParent()).getChildAt(1);
        TextView badge = tabs.getTabAt(Main.PAGE_CARTS).getCustomView().findViewById(R.id.textCartsNum);
        waitFor("the cart badge", () -> badge.getVisibility() == View.VISIBLE && "1".equals(badge.getText().toString()));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.textSettle));
        assertEquals(Settle.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // (the search entry opens Search: SearchJobsTest starts from it)
    }

    @Test
    public void freeFreightDialogShowsAtMostOnceADayAndOnlyBeforeTheFirstOrder() {
        login(MallServer.USER2);
        Main main = startForFirstOrderAnswer(View.VISIBLE);
        List<Dialog> shown = firstOrderDialogs();
        assertEquals(1, shown.size());
        click(shown.get(0).findViewById(R.id.btnKnow));
        assertEquals("http://shop.example/view/freeFreight.html", nextWebPage(main));
        assertFalse(shown.get(0).isShowing());

        // the same day: the icon, no dialog
        startForFirstOrderAnswer(View.VISIBLE);
        assertEquals(1, firstOrderDialogs().size());

        // a day and a second later: the dialog again
        SPHelper.put("timeStamp", System.currentTimeMillis() / 1000 - 24 * 3600 - 1);
        startForFirstOrderAnswer(View.VISIBLE);
        assertEquals(2, firstOrderDialogs().size());

        // a user with a paid order: no icon and no dialog, however long ago the last one was
        login(MallServer.USER);
        SPHelper.put("timeStamp", 0L);
        startForFirstOrderAnswer(View.GONE);
        assertEquals(2, firstOrderDialogs().size());
    }

    /**
     * Starts Main, then goes to the sort tab and back, so the home tab asks again; the icon is set the other way first,
     * so the answer to that second question shows.
     */
    private static Main startForFirstOrderAnswer(int visibility) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View icon = home(main).getView().findViewById(R.id.firstOrder);
        icon.setVisibility(visibility == View.VISIBLE ? View.GONE : View.VISIBLE);
        ViewPager pages = main.findViewById(R.id.viewPager);
        pages.setCurrentItem(Main.PAGE_SORT);
        pages.setCurrentItem(Main.PAGE_INDEX);
        waitFor("the first-order answer", () -> icon.getVisibility() == visibility);
        return main;
    }

    private static IndexFragment home(Main main) {
        idle();
        return (IndexFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof IndexFragment).findFirst().get();
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> sections(RecyclerView list) {
        waitFor("home sections", () -> ((BaseQuickAdapter<JSONObject, ?>) list.getAdapter()).getData().size() > 0
                && list.findViewHolderForAdapterPosition(1) != null);
        return ((BaseQuickAdapter<JSONObject, ?>) list.getAdapter()).getData();
    }

    private static String nextWebPage(Main main) {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MartWeb.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    private static List<Dialog> firstOrderDialogs() {
        List<Dialog> found = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(R.id.btnKnow) != null) found.add(d);
        }
        return found;
    }
}
