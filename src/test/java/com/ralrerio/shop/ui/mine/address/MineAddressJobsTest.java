/*
 * Tests the address list, add and edit screens of this package against the test server, where USER
 * starts with one address in Guangdong. Extra addresses are created through MartRequest by add
 * before a screen loads, so the list opens with rows the server already holds. Position comes from
 * Robolectric's LocationManager shadow: locateAt sets the last known GPS fix that the add screen's
 * locate and nearby actions read. A test that sets no fix sees the failure path, and a later fix
 * changes what the same dialog shows. The two text helpers read a TextView by id, from an activity
 * or from a row view.
 */
package com.ralrerio.shop.ui.mine.address;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Address;
import com.ralrerio.shop.net.Http;
import com.ralrerio.shop.net.MartRequest;
import com.ralrerio.shop.ui.MineSteps;
import com.ralrerio.shop.ui.area.RegionSteps;
import com.ralrerio.shop.ui.mine.RegionSelect;

import java.util.concurrent.atomic.AtomicBoolean;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's address screens, started by intent: the list, adding with the location, editing. */
public class MineAddressJobsTest extends AppTest {

    @Test
    public void listMovesTheDefaultDeletesAndOpensAddAndEdit() {
        login(MallServer.USER);
        // The second address is created before the list screen is built, so the list opens with
        // two rows and the new one second.
        add("李四");
        AddressList list = Robolectric.buildActivity(AddressList.class).setup().get();
        RecyclerView rows = MineSteps.rows(list, 2);
        assertEquals("广东省 深圳市 南山区科技园科苑路15号", text(MineSteps.row(rows, 0), R.id.textAddress));

        // Ticking the second row's default box makes that address the server's first, with
        // ifDefault "0". In this data "0" marks the default.
        click(MineSteps.row(rows, 1).findViewById(R.id.cbDefault));
        waitFor("the new default", () -> "李四".equals(server.addresses(MallServer.USER).get(0).getString("receiveName"))
                && "0".equals(server.addresses(MallServer.USER).get(0).getString("ifDefault")));
        // The redraw keeps the old row order: row 0 still holds the former default, now unchecked
        // and left enabled so it can be chosen again.
        waitFor("the list redrawn", () -> !((CheckBox) MineSteps.row(rows, 0).findViewById(R.id.cbDefault)).isChecked());
        CheckBox old = MineSteps.row(rows, 0).findViewById(R.id.cbDefault);
        assertFalse(old.isChecked());
        assertTrue(old.isEnabled());

        // Delete asks for confirmation first; only the dialog's positive action sends the delete
        // for row 0, the former default.
        click(MineSteps.row(rows, 0).findViewById(R.id.textDelete));
        click(((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE));
        waitFor("deleted", () -> server.addresses(MallServer.USER).size() == 1);
        MineSteps.rows(list, 1);
        // After the reload, the one remaining address is the newly added one, in row 0.
        waitFor("the list reloaded", () -> "李四".equals(text(MineSteps.row(rows, 0), R.id.textName)));

        // The add button opens AddAddress, and that screen stays open after it is set up.
        AddAddress add = MineSteps.open(list, list.findViewById(R.id.add), AddAddress.class);
        assertFalse(add.isFinishing());
        // A row's edit text starts EditAddress with that row's address, whose name is already in
        // the form.
        click(MineSteps.row(rows, 0).findViewById(R.id.textEdit));
        EditAddress edit = MineSteps.start(list, EditAddress.class);
        assertEquals("李四", ((EditText) edit.findViewById(R.id.editName)).getText().toString());
    }

    @Test
    public void addLocatesPicksANearbyAddressAndSaves() {
        login(MallServer.USER);
        // The fix must be in place before the screen is built and before locate is tapped.
        locateAt(22.5432, 113.9471);
        AddAddress add = Robolectric.buildActivity(AddAddress.class).setup().get();
        // This layout has no add button; the address is saved from the title bar's right-hand
        // text.
        assertNull("it saves from the title bar", add.findViewById(R.id.btnAdd));
        ((EditText) add.findViewById(R.id.editName)).setText("王五");
        ((EditText) add.findViewById(R.id.editPhone)).setText("13712345678");
        // Locate fills the region with the three names joined by spaces, and the street field with
        // the whole address run together.
        click(add.findViewById(R.id.location));
        assertEquals("广东省 深圳市 南山区", text(add, R.id.textRegion));
        assertEquals("广东省深圳市南山区科苑路15号", text(add, R.id.editAddress));

        // the tips around the place: those without a street address are left out
        click(add.findViewById(R.id.near));
        // For this fix the dialog lists two tips, because tips with no street address are left
        // out. Tapping the second tip closes the dialog and replaces only the street field.
        Dialog near = ShadowDialog.getLatestDialog();
        ListView tips = near.findViewById(R.id.list);
        assertEquals(View.VISIBLE, tips.getVisibility());
        assertEquals(2, tips.getAdapter().getCount());
        tips.getAdapter().getView(1, null, tips).performClick();
        assertFalse(near.isShowing());
        assertEquals("朗山路28号", text(add, R.id.editAddress));

        // The new address is the server's second, after the seeded one. Its city and area come
        // from the located region and its detail from the chosen tip.
        click(add.getTitlebar().getTextRight());
        waitFor("added", add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JSONObject saved = server.addresses(MallServer.USER).get(1);
        assertEquals("王五", saved.getString("receiveName"));
        assertEquals("深圳市", saved.getString("city"));
        assertEquals("南山区", saved.getString("area"));
        assertEquals("朗山路28号", saved.getString("detailAddress"));
    }

    @Test
    public void editChangesTheRegionAndSaves() {
        login(MallServer.USER);
        // The server's JSON is parsed into an Address and passed under "address", the object the
        // edit screen fills its form from.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), EditAddress.class)
                .putExtra("address", JSON.parseObject(server.addresses(MallServer.USER).get(0).toJSONString(), Address.class));
        EditAddress edit = Robolectric.buildActivity(EditAddress.class, open).setup().get();
        assertEquals("广东省 深圳市 南山区", text(edit, R.id.textRegion));

        // The region row opens this package's RegionSelect, and the new choice replaces the
        // located names in the same space-joined form.
        click(edit.findViewById(R.id.region));
        RegionSteps.choose(edit, RegionSelect.class, "江苏省", "苏州市", "姑苏区");
        assertEquals("江苏省 苏州市 姑苏区", text(edit, R.id.textRegion));
        ((EditText) edit.findViewById(R.id.editAddress)).setText("人民路1000号");

        // Saving finishes the screen, and the server's first address now holds the new province,
        // district and street.
        click(edit.findViewById(R.id.saveAddress));
        waitFor("saved", edit::isFinishing);
        JSONObject saved = server.addresses(MallServer.USER).get(0);
        assertEquals("江苏省", saved.getString("province"));
        assertEquals("姑苏区", saved.getString("area"));
        assertEquals("人民路1000号", saved.getString("detailAddress"));
    }

    @Test
    public void withoutAPositionTheNearbyListSaysSoAndTheFormStays() {
        login(MallServer.USER);
        // No fix is set in this test, so the screen starts without a position.
        AddAddress add = Robolectric.buildActivity(AddAddress.class).setup().get();
        click(add.findViewById(R.id.near));
        Dialog near = ShadowDialog.getLatestDialog();
        // Without a position, the nearby dialog toasts the location failure, shows the result view
        // instead of the progress view, and leaves the region empty.
        assertEquals("定位失败，请检查您的GPS开关或者定位服务是否开启！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, near.findViewById(R.id.result).getVisibility());
        assertEquals(View.GONE, near.findViewById(R.id.progress).getVisibility());
        assertEquals("", text(add, R.id.textRegion));

        // a later position fills the list when the dialog is opened again
        near.dismiss();
        // The same dialog object is shown again: the new fix fills the region, and that dialog's
        // list shows one tip.
        locateAt(30.2701, 120.0702);
        click(add.findViewById(R.id.near));
        assertEquals("浙江省 杭州市 西湖区", text(add, R.id.textRegion));
        assertEquals(View.VISIBLE, near.findViewById(R.id.list).getVisibility());
        assertEquals(1, ((ListView) near.findViewById(R.id.list)).getAdapter().getCount());

        // a fix outside any named area finds no tips: the dialog says so instead of spinning on
        AddAddress other = Robolectric.buildActivity(AddAddress.class).setup().get();
        // A fresh screen with a fix that has no tips still fills the region, but the dialog hides
        // its progress view and shows the result view.
        locateAt(31.2401, 121.4901);
        click(other.findViewById(R.id.near));
        assertEquals("上海市 市辖区 黄浦区", text(other, R.id.textRegion));
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, none.findViewById(R.id.progress).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.result).getVisibility());
    }

    /** The device's last known position, which the AMap stand-in names. */
    private static void locateAt(double latitude, double longitude) {
        // Only the GPS provider's last known location is set; no location updates are delivered.
        Location position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, position);
    }

    /** Adds an address through the app's request, as AddAddress sends it. */
    private static void add(String name) {
        // done is set on success and on failure alike, so the wait ends on either answer and a
        // failed add does not stop the test here. The arguments run district, city, street,
        // province, name, phone.
        AtomicBoolean done = new AtomicBoolean();
        MartRequest.addReceiveAddress("西湖区", "杭州市", "文三路100号", "浙江省", name, "13712345678", new Http.OnHttpListener() {
            public void onSuccess(String result) { done.set(true); }
            public void onFailure(int errorCode, String errorMsg) { done.set(true); }
        });
        waitFor("added", done::get);
    }

    /**
     * Same read as the View overload below, for ids looked up in an activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
