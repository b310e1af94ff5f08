/*
 * Runs the account flows from Main's Mine tab against the test mall server: registering with an
 * SMS code, logging in so that the token, user data and push id are saved, resetting and changing
 * the password, and logging out. Helpers keep Main and the Mine page's view in fields and open
 * each screen from the intent the previous one recorded. Client-side checks are shown to stop bad
 * input before any request, with no shown loading dialog taken as proof that nothing was sent. The
 * code countdown is driven by idling the main looper.
 */
package com.ralrerio.shop.ui.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.main.mine.MineFragment;
import com.ralrerio.shop.ui.modify.ModifyPass;
import com.ralrerio.shop.ui.pass.FindPass;
import com.ralrerio.shop.ui.regist.Regist;
import com.ralrerio.shop.ui.web.MartWeb;

import java.lang.reflect.Field;
import java.time.Duration;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register, login, find password, modify password and logout, each from Main's Mine tab. */
public class AccountJobsTest extends AppTest {

    /**
     * A phone number the server has no account for, used for registering.
     */
    private static final String NEW_PHONE = "13700000001";

    /**
     * Set by openMine; mine is the live view of Mine's fragment inside this Main, so later clicks
     * and visibility checks act on it.
     */
    private Main main;
    private View mine;

    /** The app's start as far as the Mine tab: Main with its Mine page shown. */
    private void openMine() {
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Idling lets Main finish setting up before the pager moves, and again so the Mine
        // fragment exists before its view is looked up.
        idle();
        main.<ViewPager>findViewById(R.id.viewPager).setCurrentItem(Main.PAGE_MINE);
        idle();
        // If more than one MineFragment were listed, the last one's view is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) mine = f.getView();
        }
    }

    /** Clicks a view of the Mine tab and opens the screen it starts. */
    private <T extends Activity> T openFromMine(int id, Class<T> screen) {
        click(mine.findViewById(id));
        return next(main, screen);
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Checking the started screen's class first makes a wrong navigation fail here, rather
        // than as a cast error later.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A finger's tap (down and up) on a view, as the screen would get it; xUtils' click guard is reset first. */
    private static void tap(View view) throws ReflectiveOperationException {
        Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Zeroing the static lastClickTime keeps the next tap from being taken as a repeat of the
        // previous one and dropped.
        last.setLong(null, 0);
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // Down and up land at the view's centre, 50 ms apart, as one tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click handling that the touch events queued.
        idle();
    }

    private static void loginWith(Login login, String phone, String password) {
        type(login, R.id.editPhone, phone);
        type(login, R.id.editPass, password);
        click(login.findViewById(R.id.btnLogin));
    }

    @Test
    public void registerFromLoginCreatesAnAccountThatLogsIn() {
        openMine();
        Login login = openFromMine(R.id.textLogin, Login.class);
        click(login.findViewById(R.id.btnRegist));
        Regist regist = next(login, Regist.class);
        assertNull("no invitation code on this form", regist.findViewById(R.id.editInvitation));

        click(regist.findViewById(R.id.textContract));
        Intent agreement = shadowOf(regist).getNextStartedActivity();
        assertEquals(MartWeb.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://shop.example/view/agreement.html", agreement.getStringExtra("url"));

        type(regist, R.id.editName, "小明");
        type(regist, R.id.editPhone, NEW_PHONE);
        click(regist.findViewById(R.id.btnSend));
        // A label ending in seconds shows that the server accepted the send, so a code now exists
        // for that phone.
        waitFor("the code countdown", () -> text(regist.getWindow().getDecorView(), R.id.textSend).endsWith("秒"));
        type(regist, R.id.editCode, server.lastCode(NEW_PHONE));
        type(regist, R.id.editPass, "abc456");
        click(regist.findViewById(R.id.btnConfirm));
        waitFor("the screen to close", regist::isFinishing);
        assertEquals("小明", server.user(NEW_PHONE).getString("nickName"));
        // Registering only creates the account; logging in is a separate step, done below on the
        // Login screen that is still open.
        assertFalse("registering does not log in", UserData.isLogin());

        loginWith(login, NEW_PHONE, "abc456");
        waitFor("login", UserData::isLogin);
        assertEquals(NEW_PHONE, UserData.getUserData().getLoginUserCode());
    }

    @Test
    public void loginSavesTokenUserAndPushIdAndMineShowsTheUser() {
        // A fixed push id is injected so its arrival on the server can be checked, and finally
        // clears it for later tests.
        JPushInterface.setRegistrationIDForTest("push-4711");
        try {
            openMine();
            assertEquals(View.VISIBLE, mine.findViewById(R.id.textLogin).getVisibility());
            Login login = openFromMine(R.id.textLogin, Login.class);
            click(login.findViewById(R.id.btnForgetPass));
            assertEquals(FindPass.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

            loginWith(login, MallServer.USER, MallServer.PASSWORD);
            waitFor("the screen to close", login::isFinishing);
            assertFalse(Token.getToken().isEmpty());
            assertEquals(MallServer.USER, UserData.getUserData().getLoginUserCode());
            assertEquals(View.GONE, mine.findViewById(R.id.textLogin).getVisibility());
            assertEquals(View.VISIBLE, mine.findViewById(R.id.userDataView).getVisibility());
            // Mine shows the phone with its middle four digits masked.
            assertEquals("138****0000", text(mine, R.id.textPhone));
            assertEquals(server.user(MallServer.USER).getString("nickName"), text(mine, R.id.textName));
            // The push id reaches the server in its own request after login, so it is polled.
            waitFor("the push id on the server", () -> "push-4711".equals(server.channelId(MallServer.USER)));
        } finally {
            JPushInterface.setRegistrationIDForTest(null);
        }
    }

    @Test
    public void findPasswordResetsItAndTheNewOneLogsIn() {
        openMine();
        Login login = openFromMine(R.id.textLogin, Login.class);
        click(login.findViewById(R.id.btnForgetPass));
        FindPass find = next(login, FindPass.class);

        type(find, R.id.editPhone, MallServer.USER);
        click(find.findViewById(R.id.textSend));
        waitFor("the code countdown", () -> text(find.getWindow().getDecorView(), R.id.textSend).endsWith("秒"));
        type(find, R.id.editCode, server.lastCode(MallServer.USER));
        type(find, R.id.editPass, "new456");
        click(find.findViewById(R.id.submit));
        waitFor("the screen to close", find::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());

        // The old password now gets the server's wrong-account toast, and only the new one logs
        // in.
        loginWith(login, MallServer.USER, MallServer.PASSWORD);
        waitFor("the old password refused", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        loginWith(login, MallServer.USER, "new456");
        waitFor("login", UserData::isLogin);
    }

    @Test
    public void modifyPasswordLogsOutAndOpensLogin() {
        login(MallServer.USER);
        openMine();
        ModifyPass modify = openFromMine(R.id.reModify, ModifyPass.class);
        type(modify, R.id.editOldPass, MallServer.PASSWORD);
        type(modify, R.id.editNewPass, "xyz789");
        click(modify.findViewById(R.id.tvConfirm));
        waitFor("the screen to close", modify::isFinishing);
        // A successful change logs the user out, and Mine switches back to its login link.
        assertFalse(UserData.isLogin());
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.textLogin).getVisibility());

        // The modify screen starts Login, so the new password can be tried at once.
        Login login = next(modify, Login.class);
        loginWith(login, MallServer.USER, "xyz789");
        waitFor("login with the new password", UserData::isLogin);
    }

    @Test
    public void logoutFromMineClearsTheUserAndShowsTheLoggedOutView() throws Exception {
        login(MallServer.USER);
        // Kept so the wait below can tell when Main has shown a newer dialog than login's loading
        // one.
        android.app.Dialog loginLoading = ShadowDialog.getLatestDialog();
        openMine();
        waitFor("Main's update dialog, before the logout dialog", () -> ShadowDialog.getLatestDialog() != loginLoading);
        answered(requests());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.reExit).getVisibility());
        click(mine.findViewById(R.id.reExit));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Cancelling the logout dialog must leave the user logged in.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        idle();
        assertTrue("cancel keeps the user", UserData.isLogin());

        click(mine.findViewById(R.id.reExit));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(UserData.isLogin());
        assertEquals(View.VISIBLE, mine.findViewById(R.id.textLogin).getVisibility());
        // Each of these logged-in-only views is hidden after logout.
        for (int id : new int[]{R.id.userDataView, R.id.reExit, R.id.reModify, R.id.reAddress, R.id.vipView, R.id.badge1}) {
            assertEquals(View.GONE, mine.findViewById(id).getVisibility());
        }
        click(mine.findViewById(R.id.reModify));
        assertEquals("logged out, a guarded row opens Login", Login.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** Types the fields (id, text pairs), clicks, and checks the message; nothing may reach the server. */
    private static void refused(Activity a, int button, String message, Object... fields) {
        // Fields come as id and text pairs, typed in order; typed text stays in the fields between
        // calls, so each call adds only what changes. For example, the name typed at the fourth
        // register check remains when the next call makes only the phone valid, which moves the
        // check on to the code.
        for (int i = 0; i < fields.length; i += 2) type(a, (Integer) fields[i], (String) fields[i + 1]);
        click(a.findViewById(button));
        assertEquals(message, ShadowToast.getTextOfLatestToast());
        // A request would show a loading dialog, so no shown dialog means the check stopped the
        // input before the server.
        assertTrue("no request sent", ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void phoneAndPasswordChecksStopBadInputBeforeTheServer() {
        Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
        // Each call fixes the previous problem and meets the next check, so the sequence shows the
        // order of checks on each screen.
        refused(regist, R.id.btnSend, "请输入手机号！");
        refused(regist, R.id.btnSend, "请输入合法的手机号！", R.id.editPhone, "12345678901");
        refused(regist, R.id.btnConfirm, "请输入昵称！");
        refused(regist, R.id.btnConfirm, "请输入合法的手机号！", R.id.editName, "小明", R.id.editPhone, "1370000000");
        refused(regist, R.id.btnConfirm, "请输入验证码！", R.id.editPhone, NEW_PHONE);
        // A five-digit code is refused as incorrect; on the next line six digits pass, which
        // leaves the password, and letters only (abcdef) fail the mix rule.
        refused(regist, R.id.btnConfirm, "验证码不正确！", R.id.editCode, "12345");
        refused(regist, R.id.btnConfirm, "请输入密码！", R.id.editCode, "123456");
        refused(regist, R.id.btnConfirm, "密码必须为六位至十六位数字和字母组合！", R.id.editPass, "abcdef");

        Login login = Robolectric.buildActivity(Login.class).setup().get();
        refused(login, R.id.btnLogin, "请输入合法的手机号！", R.id.editPhone, "23800000000");
        refused(login, R.id.btnLogin, "请输入密码！", R.id.editPhone, MallServer.USER);
        refused(login, R.id.btnLogin, "密码长度不够！", R.id.editPass, "ab123");

        FindPass find = Robolectric.buildActivity(FindPass.class).setup().get();
        refused(find, R.id.textSend, "请输入合法的手机号！", R.id.editPhone, "138000000");
        // Seven digits are refused as a wrong code, just as five are.
        refused(find, R.id.submit, "验证码不正确！", R.id.editPhone, MallServer.USER, R.id.editCode, "1234567");
        refused(find, R.id.submit, "密码必须为六位至十六位数字和字母组合！", R.id.editCode, "123456", R.id.editPass, "123456");

        ModifyPass modify = Robolectric.buildActivity(ModifyPass.class).setup().get();
        refused(modify, R.id.tvConfirm, "密码不得少于六位！", R.id.editOldPass, "ab123");
        // The hyphen breaks the letters-and-digits rule; the last line then makes the old and new
        // passwords both abc123.
        refused(modify, R.id.tvConfirm, "新密码必须为六位至十六位数字和字母组合！", R.id.editOldPass, "abc123", R.id.editNewPass, "abc-123");
        refused(modify, R.id.tvConfirm, "新密码不能和旧密码相同！", R.id.editNewPass, "abc123");
    }

    @Test
    public void codeCountdownLocksTheSendButtonUntilItEnds() throws Exception {
        Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
        View send = regist.findViewById(R.id.btnSend);
        TextView label = regist.findViewById(R.id.textSend);
        type(regist, R.id.editPhone, NEW_PHONE);
        tap(send);
        waitFor("the countdown", () -> label.getText().toString().endsWith("秒"));
        // The label holds the seconds left; it starts near 59, so it reads at least 58 when first
        // seen.
        int left = Integer.parseInt(label.getText().toString().replace("秒", ""));
        assertTrue("about 59 s: " + left, left >= 58);
        // Shown dialogs count the requests so far, one per accepted send.
        int requests = ShadowDialog.getShownDialogs().size();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // Idling 20 s moves the countdown by exactly 20 seconds, so a label that read 59 now reads
        // 39.
        assertEquals((left - 20) + "秒", label.getText().toString());
        tap(send);
        // A tap during the countdown shows no new dialog, so no request was sent.
        assertEquals("a tap during the countdown sends nothing", requests, ShadowDialog.getShownDialogs().size());

        // Forty more seconds make 60 in all, more than the countdown started with, so the label
        // returns to its resend text and the button works again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("重新发送", label.getText().toString());
        tap(send);
        assertEquals("after it, the code can be sent again", requests + 1, ShadowDialog.getShownDialogs().size());
        waitFor("a new countdown", () -> label.getText().toString().endsWith("秒"));
    }

    @Test
    public void serverRefusesAWrongCodeARegisteredPhoneAndAWrongOldPassword() {
        Regist regist = Robolectric.buildActivity(Regist.class).setup().get();
        View root = regist.getWindow().getDecorView();
        type(regist, R.id.editPhone, MallServer.USER);
        click(regist.findViewById(R.id.btnSend));
        waitFor("the refusal", () -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send starts no countdown, and the label keeps its first text.
        assertEquals("no countdown", "获取验证码", text(root, R.id.textSend));

        type(regist, R.id.editPhone, NEW_PHONE);
        click(regist.findViewById(R.id.btnSend));
        waitFor("the countdown", () -> text(root, R.id.textSend).endsWith("秒"));
        // Adding one modulo a million and padding to six digits always gives a different six-digit
        // code: 000123 becomes 000124, and 999999 becomes 000000.
        String wrong = String.format("%06d", (Integer.parseInt(server.lastCode(NEW_PHONE)) + 1) % 1000000);
        type(regist, R.id.editName, "小明");
        type(regist, R.id.editCode, wrong);
        type(regist, R.id.editPass, "abc456");
        click(regist.findViewById(R.id.btnConfirm));
        waitFor("the refusal", () -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(regist.isFinishing());
        // server.user gives null for a phone with no account.
        assertNull("no account made", server.user(NEW_PHONE));

        login(MallServer.USER);
        ModifyPass modify = Robolectric.buildActivity(ModifyPass.class).setup().get();
        type(modify, R.id.editOldPass, "wrong123");
        type(modify, R.id.editNewPass, "xyz789");
        click(modify.findViewById(R.id.tvConfirm));
        // The old password is checked by the server, not on the device, and the refusal keeps the
        // user logged in.
        waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        assertTrue("still logged in", UserData.isLogin());
    }
}
