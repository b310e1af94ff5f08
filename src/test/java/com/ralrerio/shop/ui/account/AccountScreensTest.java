/*
 * Tests the login, registration, password-recovery and password-change screens, each built by
 * Robolectric from an explicit intent. Helpers fill EditTexts by id and read the class of the next
 * started activity. sendCode asks for a code, then copies the code the server recorded for that
 * phone into the code field once the send label counts down. loginWith waits until the screen
 * closes and UserData reports a login, so any test that logs in changes that shared user state.
 */
package com.ralrerio.shop.ui.account;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.entity.Token;
import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.web.MartWeb;

import mall.MallServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's account screens (ui/account), each started by intent as a caller would. */
public class AccountScreensTest extends AppTest {

    /**
     * The phone the registration tests register with; server.user and server.invitationCode are
     * later looked up by it.
     */
    private static final String NEW_PHONE = "13700000002";

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // when the helper returns.
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Consumes the next queued launch, so two calls read two successive launches; with none
     * queued, getNextStartedActivity returns null and this call throws.
     */
    private static String started(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Sends for a code and waits for the countdown on the send label. */
    private void sendCode(Activity a, String phone) {
        TextView send = a.findViewById(R.id.textSend);
        type(a, R.id.editPhone, phone);
        click(send);
        // The wait needs both the seconds suffix and a disabled label before the code is read.
        // Reading server.lastCode earlier would race the send request.
        waitFor("the code countdown", () -> send.getText().toString().endsWith("秒") && !send.isEnabled());
        type(a, R.id.editCode, server.lastCode(phone));
    }

    private static void loginWith(Login login, String phone, String password) {
        type(login, R.id.editPhone, phone);
        type(login, R.id.editPass, password);
        click(login.findViewById(R.id.btnLogin));
        // Both conditions are needed, since the screen closing alone does not show that UserData
        // holds a login.
        waitFor("login", () -> login.isFinishing() && UserData.isLogin());
    }

    @Test
    public void loginSavesTokenUserAndPushIdAndLinksToRegistAndFindPass() {
        // The JPush registration id is set so the login has one to send; the finally block clears
        // it so later tests start with none.
        JPushInterface.setRegistrationIDForTest("push-0815");
        try {
            Login login = open(Login.class);
            ImageView logo = login.findViewById(R.id.logo);
            waitFor("the logo (mipmap/app_logo)", () -> logo.getDrawable() != null);
            // The register and forgot-password links each queue their screen, and started consumes
            // them in turn.
            click(login.findViewById(R.id.textRegist));
            assertEquals(Regist.class.getName(), started(login));
            click(login.findViewById(R.id.textForget));
            assertEquals(FindPass.class.getName(), started(login));

            loginWith(login, MallServer.USER, MallServer.PASSWORD);
            assertFalse(Token.getToken().isEmpty());
            assertEquals(MallServer.USER, UserData.getUserData().getLoginUserCode());
            // The push id is waited for separately after the login wait, not asserted at once.
            waitFor("the push id on the server", () -> "push-0815".equals(server.channelId(MallServer.USER)));
        } finally {
            JPushInterface.setRegistrationIDForTest(null);
        }
    }

    @Test
    public void registSendsACodeCountsDownAndRegistersWithTheInvitationCode() {
        Regist regist = open(Regist.class);
        click(regist.findViewById(R.id.textContract));
        Intent agreement = shadowOf(regist).getNextStartedActivity();
        assertEquals(MartWeb.class.getName(), agreement.getComponent().getClassName());
        assertEquals("http://shop.example/view/agreement.html", agreement.getStringExtra("url"));

        type(regist, R.id.editName, "小红");
        sendCode(regist, NEW_PHONE);
        type(regist, R.id.editPass, "abc456");
        type(regist, R.id.editInvitation, "AB123");
        click(regist.findViewById(R.id.btnConfirm));
        waitFor("the screen to close", regist::isFinishing);
        assertEquals("小红", server.user(NEW_PHONE).getString("nickName"));
        assertEquals("AB123", server.invitationCode(NEW_PHONE));
        assertFalse("registering does not log in", UserData.isLogin());
    }

    @Test
    public void invitationCodeIsOptionalButHasFiveOrSixCharacters() {
        Regist regist = open(Regist.class);
        type(regist, R.id.editName, "小红");
        sendCode(regist, NEW_PHONE);
        type(regist, R.id.editPass, "abc456");
        // The count of shown dialogs before the rejected attempts. An equal count afterwards means
        // neither the 4-character nor the 7-character code opened any dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        for (String code : new String[]{"1234", "1234567"}) {
            type(regist, R.id.editInvitation, code);
            click(regist.findViewById(R.id.btnConfirm));
            assertEquals("邀请码长度为5位或者6位！", ShadowToast.getTextOfLatestToast());
            assertEquals("nothing sent for " + code, shown, ShadowDialog.getShownDialogs().size());
        }
        // An empty code passes the check; the account is created and no invitation code is stored
        // for it.
        type(regist, R.id.editInvitation, "");
        click(regist.findViewById(R.id.btnConfirm));
        waitFor("the screen to close", regist::isFinishing);
        assertNotNull(server.user(NEW_PHONE));
        assertNull(server.invitationCode(NEW_PHONE));
    }

    @Test
    public void findPassSetsANewPasswordThatLogsIn() {
        FindPass find = open(FindPass.class);
        sendCode(find, MallServer.USER);
        type(find, R.id.editPass, "new456");
        click(find.findViewById(R.id.btnConfirm));
        waitFor("the screen to close", find::isFinishing);
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password on a fresh Login screen shows the server stored it.
        loginWith(open(Login.class), MallServer.USER, "new456");
    }

    @Test
    public void modifyPassChangesThePasswordLogsOutAndOpensLogin() {
        // The test starts logged in, so the later assertFalse shows the password change logged the
        // user out.
        login(MallServer.USER);
        ModifyPass modify = open(ModifyPass.class);
        type(modify, R.id.editOldPass, MallServer.PASSWORD);
        type(modify, R.id.editNewPass, "xyz789");
        click(modify.findViewById(R.id.btnConfirm));
        waitFor("the screen to close", modify::isFinishing);
        assertFalse(UserData.isLogin());
        assertEquals("密码修改成功，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(modify).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        // Login is built from the very intent ModifyPass queued, so that launch is exercised too.
        loginWith(Robolectric.buildActivity(Login.class, next).setup().get(), MallServer.USER, "xyz789");
    }
}
