package com.ralrerio.shop.net.update;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.Kit;
import com.ralrerio.shop.AppTest;
import com.ralrerio.shop.R;
import com.ralrerio.shop.ui.about.About;
import com.ralrerio.shop.ui.main.Main;
import com.ralrerio.shop.ui.update.AppUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

/** The version dialogs, UpdateService's download with progress, and the signature check before the install. */
public class UpdateJobsTest extends AppTest {

    /**
     * The download address the dialogs hand the service, asserted in both dialog tests.
     */
    private static final String URL = "http://shop.example/apk/mall-2.apk";

    private Application app;
    private PackageManager pm;
    private File served;
    private File apk;
    /**
     * One parsed "data" object per broadcast; an empty list means that nothing was broadcast.
     */
    private final List<JSONObject> progress = new ArrayList<>();
    private final BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            progress.add(JSON.parseObject(intent.getStringExtra("data")));
        }
    };

    @Before
    public void serveTheAppsOwnArchive() {
        app = RuntimeEnvironment.getApplication();
        pm = app.getPackageManager();
        // the app's own aapt output, wherever this build put it
        served = new File(app.getApplicationInfo().sourceDir);
        // The served file's length is the figure every test compares the finished download
        // against.
        System.setProperty("mall.apk", served.getPath());
        apk = new File(Kit.getStoragePath() + "mall-2.apk");
        // Gives the installed app the signature "a1b2c3d4", so an archive with the same package
        // and signature counts as a match.
        shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{new Signature("a1b2c3d4")};
        LocalBroadcastManager.getInstance(app).registerReceiver(progressReceiver, new IntentFilter(UpdateService.ACTION_DOWNLOAD_INFO));
    }

    @After
    public void forgetTheArchive() {
        // Unregistered and cleared so that neither the receiver nor the property reaches the next
        // test.
        LocalBroadcastManager.getInstance(app).unregisterReceiver(progressReceiver);
        System.clearProperty("mall.apk");
    }

    /**
     * Robolectric can't read an archive's certificates (v1 and v2 verification need native zip and mmap), so the
     * test tells the package manager what the downloaded file is signed with.
     */
    private void archiveIs(String packageName, String signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.signatures = new Signature[]{new Signature(signature)};
        // Keyed by the download target's path, so it describes only the file the service writes.
        shadowOf(pm).setPackageArchiveInfo(apk.getPath(), info);
    }

    private static MaterialDialog versionDialog() {
        // The dialog appears only after the server's version answer arrives, so the test polls for
        // it.
        waitFor("the version dialog", () -> shownVersionDialog() != null);
        return shownVersionDialog();
    }

    private static MaterialDialog shownVersionDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matched by its title "版本更新", and it must still be showing.
            if (d instanceof MaterialDialog && d.isShowing() && "版本更新".contentEquals(((MaterialDialog) d).getTitleView().getText())) {
                return (MaterialDialog) d;
            }
        }
        return null;
    }

    private Intent startedService() {
        // Takes the next queued service start and requires it to be UpdateService.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
        return service;
    }

    private static ServiceController<UpdateService> run(Intent service) {
        // Creates the service and delivers the intent with flags 0 and start id 1.
        return Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
    }

    private static void waitForEnd(ServiceController<UpdateService> service) {
        // The service calls stopSelf when the download ends, whether it succeeded or failed.
        waitFor("the download's end", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void versionDialogDownloadsWithProgressAndInstallsTheMatchingArchive() {
        // About's version row leads to the same download
        About about = Robolectric.buildActivity(About.class).setup().get();
        // About's version row shows the same dialog, and its positive button starts the service
        // with notify true.
        click(about.findViewById(R.id.layoutVersion));
        versionDialog().getActionButton(DialogAction.POSITIVE).performClick();
        Intent fromAbout = startedService();
        assertEquals(URL, fromAbout.getStringExtra("url"));
        assertTrue(fromAbout.getBooleanExtra("notify", false));

        // Building Main fetches the version as well and shows the dialog again.
        Robolectric.buildActivity(Main.class).setup();
        MaterialDialog dialog = versionDialog();
        assertTrue(dialog.getContentView().getText().toString().startsWith("版本2"));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Declared before the service runs, so the check after the download sees a matching
        // archive.
        archiveIs(app.getPackageName(), "a1b2c3d4");
        ServiceController<UpdateService> service = run(startedService());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The progress notification is posted under id 100 while the download runs.
        Notification notification = shadowOf(nm).getNotification(100);
        assertNotNull("a progress notification", notification);

        waitForEnd(service);
        // Equal lengths show that the whole served file arrived.
        assertEquals(served.length(), apk.length());
        // The install goes through the app's FileProvider as a content URI with the
        // package-archive type.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals(app.getPackageName() + ".FileProvider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith("/mall-2.apk"));
        // Inflates the notification's RemoteViews to read the last text they were given.
        View shown = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("已下载100.00%", ((TextView) shown.findViewById(R.id.textView)).getText().toString());
        // After the install the notification is cancelled, so none remain.
        assertEquals(0, shadowOf(nm).size());
        assertTrue("no broadcasts while notifying", progress.isEmpty());
    }

    @Test
    public void acceptingAForcedUpdateOpensAppUpdateWithTheBroadcastProgressText() {
        // With this version setting, accepting the dialog opens the AppUpdate screen instead of
        // downloading in the background.
        server.setVersion(2, 0);
        Robolectric.buildActivity(Main.class).setup();
        versionDialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppUpdate screen = Robolectric.buildActivity(AppUpdate.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("更新内容：\n版本2：优化购物体验，修复已知问题", ((TextView) screen.findViewById(R.id.versionContent)).getText().toString());
        assertEquals(URL, screen.getIntent().getStringExtra("url"));
        // The service started here is the one AppUpdate launched, with notify false, so progress
        // arrives as broadcasts.
        run(startedService());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("no notification", 0, shadowOf(nm).size());

        waitFor("the screen to close at 100%", screen::isFinishing);
        assertEquals("正在更新数据（100.00%）", ((TextView) screen.findViewById(R.id.progressText)).getText().toString());
        assertFalse(progress.isEmpty());
        for (JSONObject p : progress) {
            // Each percentText must be current × 100 / total to two decimals: for example, current
            // 512 of total 2048 gives "25.00%".
            double percent = p.getLongValue("current") * 100.0 / p.getLongValue("total");
            assertEquals(String.format(Locale.US, "%.2f%%", percent), p.getString("percentText"));
        }
        // The last broadcast reports the full file.
        assertEquals(served.length(), progress.get(progress.size() - 1).getLongValue("current"));
    }

    @Test
    public void aSecondStartIsIgnoredWhileADownloadRuns() {
        // First start with notify true: progress goes to the notification only.
        ServiceController<UpdateService> service = run(new Intent(app, UpdateService.class).putExtra("url", URL).putExtra("notify", true));
        // were it taken, notify false would send the progress as broadcasts
        service.withIntent(new Intent(app, UpdateService.class).putExtra("url", URL).putExtra("notify", false)).startCommand(0, 2);
        waitForEnd(service);
        // An empty list proves that the second start, with notify false, was ignored.
        assertTrue(progress.isEmpty());

        // once the download is over, a start is taken again
        service.startCommand(0, 3);
        waitFor("the next download", () -> !progress.isEmpty()
                && progress.get(progress.size() - 1).getLongValue("current") == served.length());

        // a download that fails ends the service as well
        waitForEnd(run(new Intent(app, UpdateService.class).putExtra("url", "http://shop.example/apk/mall-9.apk")));
    }

    @Test
    public void anArchiveThatDoesNotMatchTheAppIsDeleted() {
        // the served aapt output is unsigned; then one signed with another key; then another package
        String[][] archives = {null, {app.getPackageName(), "e5f6"}, {"com.other.shop", "a1b2c3d4"}};
        // The first entry declares no archive info, so the downloaded file is checked with no
        // signature known.
        for (String[] archive : archives) {
            if (archive != null) archiveIs(archive[0], archive[1]);
            ServiceController<UpdateService> service = run(new Intent(app, UpdateService.class).putExtra("url", URL));
            waitForEnd(service);
            // Any mismatch deletes the download and starts no install screen.
            assertFalse(apk.exists());
            assertNull("nothing installed", shadowOf(app).getNextStartedActivity());
        }
    }
}
