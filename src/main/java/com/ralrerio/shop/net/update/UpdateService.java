/*
 * Downloads an APK in a started service and installs it only when its package name and signatures
 * match the installed app. onCreate builds one notification with a custom progress layout.
 * onStartCommand reads the url and notify extras, posts that notification when notify is true and
 * starts the download, or stops the service when the url is empty. Progress goes to the
 * notification, or to a local broadcast as JSON when notify is false. Success and error both end
 * in stopSelf, and onDestroy removes the notification.
 */
package com.ralrerio.shop.net.update;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.alibaba.fastjson.JSONObject;
import com.android.library.kit.BroadcastManager;
import com.android.library.kit.Kit;
import com.android.library.kit.L;
import com.ralrerio.shop.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Arrays;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class UpdateService extends Service {

    /**
     * The same id is used for every notify and cancel call, so progress updates replace one
     * notification and one cancel removes it.
     */
    private static final int NOTI_ID = 100;
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews remoteView;
    /**
     * Blocks later start commands while a download is in flight. It is set after the request is
     * queued and cleared when the download succeeds or fails.
     */
    private boolean updating;
    /**
     * onLoading reads this on each progress event. Because updating blocks later starts, the value
     * comes from the start command that began the download.
     */
    private boolean notify = true;
    /**
     * Action of the progress broadcast sent when notify is false; its payload is a JSON string
     * with total, current and percentText.
     */
    public static final String ACTION_DOWNLOAD_INFO = "$action_download_info";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        Notification.Builder mBuilder = new Notification.Builder(this);
        mBuilder.setTicker("版本更新");
        mBuilder.setSmallIcon(R.mipmap.app_logo);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setAutoCancel(false);
        notification = mBuilder.build();
        remoteView = new RemoteViews(getPackageName(), R.layout.view_notify_version_update);
        // The bar starts at 0 of 100; onLoading later replaces both values with byte counts.
        remoteView.setProgressBar(R.id.progress, 100, 0, false);
        remoteView.setImageViewResource(R.id.imageView, R.mipmap.app_logo);
        remoteView.setTextViewText(R.id.textView, "正在下载");
        notification.contentView = remoteView;
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The null check matters because the system may deliver a null intent when it restarts a
        // sticky service.
        if (!updating && intent != null) {
            String url = intent.getStringExtra("url");
            notify = intent.getBooleanExtra("notify", true);
            if (notify) {
                notificationManager.notify(NOTI_ID, notification);
            }
            if (!Kit.isEmpty(url)) {
                downloadApk(url);
                // This is set right after the request is queued. The callbacks arrive later and
                // clear it, so a second start during a download is ignored.
                updating = true;
            } else {
                // No url means nothing to download. If a notification was already posted above,
                // onDestroy cancels it.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadApk(String url) {
        RequestParams requestParams = new RequestParams(url);
        // The file name comes from the url through Kit.getNameByPath, and File.getName drops any
        // directory part. For example, a url ending in "/app.apk" saves to the storage path plus
        // "app.apk".
        String path = Kit.getStoragePath() + new File(Kit.getNameByPath(url)).getName();
        requestParams.setSaveFilePath(path);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onSuccess(File result) {
                updating = false;
                notificationManager.cancel(NOTI_ID);
                // The install runs only after the signature check; a mismatched file is deleted
                // instead.
                if (hasSameSignature(result)) {
                    Kit.installApk(result);
                } else {
                    L.e("downloaded apk does not match the installed package signature");
                    result.delete();
                }
                stopSelf();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // onDestroy cancels the progress notification.
                updating = false;
                stopSelf();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onWaiting() {

            }

            @Override
            public void onStarted() {

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Example: 2,500,000 of 10,000,000 bytes gives 25.0, which is formatted as
                // "25.00%".
                double result = (double) current / total * 100;
                DecimalFormat decimalFormat = new DecimalFormat("######0.00");
                String percent = decimalFormat.format(result) + "%";
                if (notify) {
                    // The byte counts are cast to int so the bar's maximum is the total size and
                    // its progress is the bytes received.
                    remoteView.setProgressBar(R.id.progress, (int) total, (int) current, false);
                    remoteView.setTextViewText(R.id.textView, "已下载" + percent);
                    notification.contentView = remoteView;
                    notificationManager.notify(NOTI_ID, notification);
                } else {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("total", total);
                    jsonObject.put("current", current);
                    jsonObject.put("percentText", percent);
                    BroadcastManager.getInstance(UpdateService.this).sendBroadcast(ACTION_DOWNLOAD_INFO,jsonObject.toJSONString());
                }
            }
        });
    }

    /**
     * Returns true only when the archive can be parsed, both sides have signatures, the archive's
     * package name equals this app's, and the signature arrays are equal element by element in
     * order. If this app's own package info cannot be found, it returns false.
     */
    private boolean hasSameSignature(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && installed.signatures != null
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.e("updateService onDestroy..");
        // This also covers the error path, which stops the service without cancelling the
        // notification itself.
        notificationManager.cancel(NOTI_ID);
    }
}
