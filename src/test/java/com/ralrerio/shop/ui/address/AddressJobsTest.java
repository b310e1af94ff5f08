/*
 * Exercises the address screens against the test server. It covers the list reached from the Mine
 * tab, the add and edit forms with region picking through RegionSteps, the single default flag,
 * deletion, and using the list to pick an address for the order confirm screen. Most screens are
 * built from the intent the previous screen queued, so each hop runs as the app launches it.
 * Helpers add an address straight through MartRequest, open ConfirmOrder through
 * MartKit.orderConfirm for one goods, and read RecyclerView rows after letting the main looper
 * run. On the server the default address carries ifDefault "0".
 */
package com.ralrerio.shop.ui.address;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Address;
import com.ralrerio.shop.entity.WaresShop;
import com.ralrerio.shop.kit.MartKit;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.address.add.AddAddress;
import com.ralrerio.shop.ui.address.edit.EditAddress;
import com.ralrerio.shop.ui.area.RegionSteps;
import com.ralrerio.shop.ui.confirm.ConfirmOrder;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.main.mine.MineFragment;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The address list from Mine, adding, editing, the default, deleting, and picking one for an order. */
public class AddressJobsTest extends AppTest {

    @Test
    public void addressesFromMineAreListedAddedEditedAndPickedForAnOrder() {
        // The known user starts with one address, the default, which the first wait and checks
        // rely on.
        login(MallServer.USER);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        click(mine(main).findViewById(R.id.reAddress));
        // The list screen is built from the intent the Mine row queued on Main.
        AddressList list = Robolectric.buildActivity(AddressList.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor("the list", () -> count(list) == 1);
        assertEquals("张三", text(row(list, 0), R.id.textName));
        assertEquals("广东省 深圳市 南山区科技园科苑路15号", text(row(list, 0), R.id.textAddress));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.cbDefault)).isChecked());

        click(list.findViewById(R.id.buttonAdd));
        AddAddress add = Robolectric.buildActivity(AddAddress.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertNull("no locating on this form", add.findViewById(R.id.location));
        ((EditText) add.findViewById(R.id.editName)).setText("李四");
        ((EditText) add.findViewById(R.id.editPhone)).setText("13712345678");
        click(add.findViewById(R.id.layerRegin));
        // choose consumes the region launch the region row queued, taps the three names and hands
        // the result back to the form.
        RegionSteps.choose(add, "江苏省", "苏州市", "姑苏区");
        assertEquals("the region chosen comes back to the form", "江苏省 苏州市 姑苏区", text(add, R.id.textRegion));
        ((EditText) add.findViewById(R.id.editAddress)).setText("人民路1000号");
        click(add.findViewById(R.id.btnAdd));
        waitFor("added", add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        // The new address is second on the server, after the starting one.
        List<JSONObject> saved = server.addresses(MallServer.USER);
        assertEquals(2, saved.size());
        assertEquals("李四", saved.get(1).getString("receiveName"));
        assertEquals("姑苏区", saved.get(1).getString("area"));
        // "1" marks a non-default address, since defaults counts "0" as the default flag; the
        // unchecked box in row 1 agrees.
        assertEquals("1", saved.get(1).getString("ifDefault"));
        // The list is not rebuilt at once when the add screen closes, so its count is waited for.
        waitFor("the list reloaded", () -> count(list) == 2);
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.cbDefault)).isChecked());

        // The edit link of row 1 queues EditAddress for that address.
        click(row(list, 1).findViewById(R.id.textEdit));
        EditAddress edit = Robolectric.buildActivity(EditAddress.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertNull("no nearby addresses on this form", edit.findViewById(R.id.near));
        assertEquals("李四", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
        assertEquals("江苏省 苏州市 姑苏区", text(edit, R.id.textRegion));
        click(edit.findViewById(R.id.layerRegin));
        RegionSteps.choose(edit, "湖南省", "湘潭市", "雨湖区");
        assertEquals("the region chosen comes back to the form", "湖南省 湘潭市 雨湖区", text(edit, R.id.textRegion));
        ((EditText) edit.findViewById(R.id.editAddress)).setText("建设北路18号");
        click(edit.findViewById(R.id.btnAdd));
        waitFor("edited", edit::isFinishing);
        JSONObject edited = server.addresses(MallServer.USER).get(1);
        assertEquals("湘潭市", edited.getString("city"));
        assertEquals("建设北路18号", edited.getString("detailAddress"));
        // The list row joins the district and the detail with no space, while the confirm screen
        // later puts a space between them.
        assertEquals("湖南省 湘潭市 雨湖区建设北路18号", text(row(list, 1), R.id.textAddress));

        // an order's confirm screen starts with the default address; the list picks another one for it
        ConfirmOrder confirm = confirmOrder();
        waitFor("the default address", () -> text(confirm, R.id.textUserInfo).contains("张三"));
        click(confirm.findViewById(R.id.addressView));
        // getNextStartedActivityForResult keeps the request intent so that the result can be
        // delivered back with receiveResult.
        ShadowActivity.IntentForResult started = shadowOf(confirm).getNextStartedActivityForResult();
        AddressList pick = Robolectric.buildActivity(AddressList.class, started.intent).setup().get();
        waitFor("the list", () -> count(pick) == 2);
        // Because the list was started for a result, tapping a row finishes it at once instead of
        // opening anything.
        row(pick, 1).performClick();
        assertTrue(pick.isFinishing());
        // The two activities are built separately, so the pick's result code and intent are handed
        // to the confirm screen by hand.
        shadowOf(confirm).receiveResult(started.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        assertEquals("收货人：李四 13712345678", text(confirm, R.id.textUserInfo));
        assertEquals("湖南省 湘潭市 雨湖区 建设北路18号", text(confirm, R.id.textAddress));
    }

    @Test
    public void oneDefaultAtATimeAndADeletedDefaultIsReplaced() {
        login(MallServer.USER);
        // Two more addresses make three rows, with only the first as default.
        add("李四");
        add("王五");
        AddressList list = Robolectric.buildActivity(AddressList.class).setup().get();
        waitFor("the list", () -> count(list) == 3);
        CheckBox first = row(list, 0).findViewById(R.id.cbDefault);
        assertTrue(first.isChecked());
        assertFalse("the default cannot be unchecked", first.isEnabled());

        // Ticking row 2 makes it the default. The server then lists it first, so index 0 carries
        // ifDefault "0" and the name 王五.
        click(row(list, 2).findViewById(R.id.cbDefault));
        waitFor("the new default", () -> "0".equals(server.addresses(MallServer.USER).get(0).getString("ifDefault"))
                && "王五".equals(server.addresses(MallServer.USER).get(0).getString("receiveName")));
        assertEquals("one default on the server", 1, defaults());
        // the tapped box ticks itself at once; the old default's box clears when the list is redrawn
        waitFor("the boxes", () -> ((CheckBox) row(list, 2).findViewById(R.id.cbDefault)).isChecked()
                && !((CheckBox) row(list, 0).findViewById(R.id.cbDefault)).isChecked());
        assertFalse(((CheckBox) row(list, 1).findViewById(R.id.cbDefault)).isChecked());
        // The new default's box is disabled, like the old one was, so a default cannot be unset by
        // tapping it.
        assertFalse(((CheckBox) row(list, 2).findViewById(R.id.cbDefault)).isEnabled());

        // an open order confirm screen shows the default; deleting it there empties that screen's address
        ConfirmOrder confirm = confirmOrder();
        // This confirm screen shows the new default and stays open while that address is deleted
        // from the list.
        waitFor("the default address", () -> text(confirm, R.id.textUserInfo).contains("王五"));
        click(row(list, 2).findViewById(R.id.textDelete));
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Cancelling the confirmation sends nothing, which the unchanged count of three shows.
        click(ask.getActionButton(DialogAction.NEGATIVE));
        assertEquals(3, server.addresses(MallServer.USER).size());
        click(row(list, 2).findViewById(R.id.textDelete));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        // Both the server count and the list must fall to two before the checks.
        waitFor("deleted", () -> server.addresses(MallServer.USER).size() == 2 && count(list) == 2);
        // The remaining first address is the original one, which is checked again as default in
        // the list.
        assertEquals("张三", server.addresses(MallServer.USER).get(0).getString("receiveName"));
        assertEquals("a deleted default is replaced", 1, defaults());
        waitFor("the list reloaded", () -> ((CheckBox) row(list, 0).findViewById(R.id.cbDefault)).isChecked());
        assertEquals("张三", text(row(list, 0), R.id.textName));
        // The confirm screen that showed the deleted default switches to its no-address view.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.noAddressView).getVisibility());
        assertEquals(View.GONE, confirm.findViewById(R.id.addressView).getVisibility());
    }

    @Test
    public void addAndEditCheckTheirInputBeforeSending() {
        login(MallServer.USER);
        AddAddress add = Robolectric.buildActivity(AddAddress.class).setup().get();
        // Each expect taps Add with one more field filled. It checks that the toast names the next
        // missing or invalid field and that the form stays open.
        expect(add, "请输入收货人姓名！");
        ((EditText) add.findViewById(R.id.editName)).setText("李四");
        expect(add, "请输入联系电话！");
        ((EditText) add.findViewById(R.id.editPhone)).setText("12712345678");
        // An eleven-digit number is refused here, so the phone check tests more than length.
        expect(add, "请输入合法的手机号码！");
        ((EditText) add.findViewById(R.id.editPhone)).setText("13712345678");
        expect(add, "请选择地区！");
        click(add.findViewById(R.id.layerRegin));
        RegionSteps.choose(add, "北京市", "市辖区", "海淀区");
        expect(add, "请输入详细地址！");
        ((EditText) add.findViewById(R.id.editAddress)).setText(" 中关村 ");
        // With its spaces the text is five characters, yet it is refused, so the length counted
        // leaves the spaces out.
        expect(add, "详细地址长度不得少于五位！");
        // None of the refused taps reached the server; the user still has only the starting
        // address.
        assertEquals("nothing sent", 1, server.addresses(MallServer.USER).size());
        ((EditText) add.findViewById(R.id.editAddress)).setText("中关村大街27号");
        click(add.findViewById(R.id.btnAdd));
        waitFor("added", add::isFinishing);
        assertEquals(2, server.addresses(MallServer.USER).size());

        // The edit form gets the server's first address, turned into an Address by a JSON round
        // trip.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditAddress.class)
                .putExtra("address", JSON.parseObject(server.addresses(MallServer.USER).get(0).toJSONString(), Address.class));
        EditAddress edit = Robolectric.buildActivity(EditAddress.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.editPhone)).setText("1371234567");
        // A ten-digit phone is refused, and the server record keeps its number, equal to
        // MallServer.USER.
        expect(edit, "请输入合法的手机号码！");
        assertEquals("nothing sent", MallServer.USER, server.addresses(MallServer.USER).get(0).getString("receivePhone"));
    }

    /**
     * Resetting toasts first stops a toast from an earlier tap from satisfying the check.
     */
    private static void expect(Activity form, String error) {
        ShadowToast.reset();
        click(form.findViewById(R.id.btnAdd));
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    private int defaults() {
        // Counts the user's server addresses whose ifDefault is "0", the default flag.
        return (int) server.addresses(MallServer.USER).stream().filter(a -> "0".equals(a.getString("ifDefault"))).count();
    }

    /** Adds an address through the app's request, as AddAddress sends it. */
    private static void add(String name) {
        // The flag is also set on failure, so the wait ends either way; a failed add shows up only
        // in the later count checks.
        AtomicBoolean done = new AtomicBoolean();
        MartRequest.addReceiveAddress("西湖区", "杭州市", "文三路100号", "浙江省", name, "13712345678", new Http.OnHttpListener() {
            public void onSuccess(String result) { done.set(true); }
            public void onFailure(int errorCode, String errorMsg) { done.set(true); }
        });
        waitFor("added", done::get);
    }

    /** The order confirm screen as the cart opens it, for one goods. */
    private static ConfirmOrder confirmOrder() {
        WaresShop goods = new WaresShop();
        goods.setGoodsCode(MallServer.GOODS);
        goods.setSpecificationCode(MallServer.SPEC);
        goods.setNum(1);
        goods.setSellprice("6.50");
        // orderConfirm starts its screen from the application context, so the intent is read from
        // the application's shadow, not from an activity's.
        MartKit.orderConfirm(RuntimeEnvironment.getApplication(), JSON.toJSONString(Collections.singletonList(goods)));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(ConfirmOrder.class, open).setup().get();
    }

    private static View mine(Main main) {
        // Searches Main's fragments for the Mine tab and returns its root view, failing the test
        // if it is absent.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MineFragment) return fragment.getView();
        }
        throw new AssertionError("no Mine tab");
    }

    private static int count(AddressList list) {
        // The adapter's count includes rows not yet laid out on screen.
        return ((RecyclerView) list.findViewById(R.id.swipe_target)).getAdapter().getItemCount();
    }

    /** The row as laid out on the screen. */
    private static View row(AddressList list, int position) {
        // The main looper runs 100 ms so pending layout and list updates settle. A holder exists
        // only for a laid-out position, hence the null check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView.ViewHolder holder = ((RecyclerView) list.findViewById(R.id.swipe_target)).findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /**
     * This overload and the next read a TextView's text by id, one from an activity and one from a
     * row view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
