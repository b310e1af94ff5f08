package com.ralrerio.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.ralrerio.shop.entity.UserData;
import com.ralrerio.shop.ui.login.Login;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import mall.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.xutils.common.task.PriorityExecutor;

/**
 * The one helper of the tests: a fresh mall server stand-in per test (the proxy setting points the app's URLs at
 * it), and waiting on the main looper while xUtils answers from its own threads.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTest {

    protected MallServer server;

    @Before
    public void startServer() {
        server = MallServer.start();
    }

    /** Lets the app's requests still under way answer within this test (an answer landing in the next test breaks it). */
    @After
    public void stopServer() throws Exception {
        answered(requests());
        server.stop();
    }

    /** xUtils' pool, where the app's requests and uploads run. */
    public static ThreadPoolExecutor requests() throws Exception {
        Field field = Class.forName("org.xutils.http.HttpTask").getDeclaredField("HTTP_EXECUTOR");
        field.setAccessible(true);
        return ((PriorityExecutor) field.get(null)).getThreadPoolExecutor();
    }

    /** Runs the main looper until every request and upload, and those their answers start, are answered. */
    public static void answered(ThreadPoolExecutor requests) {
        do {
            waitFor("the app's requests answered", () -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
            idle();
        } while (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty());
    }

    /** Runs what is due on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (30 s at most). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Clicks a view; xUtils drops an @Event click within 300 ms of the last one, so its clock is reset first. */
    public static void click(View view) {
        try {
            Field last = Class.forName("org.xutils.view.EventListenerManager$DynamicHandler").getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        idle();
    }

    /** Answers the picker the screen started (Matisse's implicit intent) with these files. */
    public static void pick(Activity activity, File... picked) {
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zhihu.matisse.action.PICK", request.getAction());
        ArrayList<String> paths = new ArrayList<>();
        for (File f : picked) paths.add(f.getPath());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Matisse.EXTRA_RESULT_SELECTION_PATH, paths));
        idle();
    }

    /** Logs a seeded user in through the app's own Login screen. */
    public static void login(String phone) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.editPhone)).setText(phone);
        ((EditText) login.findViewById(R.id.editPass)).setText(MallServer.PASSWORD);
        click(login.findViewById(R.id.btnLogin));
        waitFor("login", () -> login.isFinishing() && UserData.isLogin());
    }
}
