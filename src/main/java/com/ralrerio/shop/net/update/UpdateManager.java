/*
 * Static entry points for app updates: forceUpdateApp opens the AppUpdate screen with the download
 * url, the release notes and notify set to false. downloadAPK and stopDownload start or stop
 * UpdateService, which reads the same "url" and "notify" extras.
 */
package com.ralrerio.shop.net.update;

import android.content.Context;
import android.content.Intent;

import com.ralrerio.shop.ui.update.AppUpdate;

public class UpdateManager {

    public static void forceUpdateApp(Context context, String versionContent, String url) {
        Intent intent = new Intent(context, AppUpdate.class);
        intent.putExtra("url", url);
        intent.putExtra("versionContent", versionContent);
        intent.putExtra("notify", false);
        context.startActivity(intent);
    }

    public static void downloadAPK(Context context, String url, boolean notify) {
        Intent service = new Intent(context, UpdateService.class);
        service.putExtra("url", url);
        service.putExtra("notify", notify);
        context.startService(service);
    }

    public static void stopDownload(Context context) {
        Intent service = new Intent(context, UpdateService.class);
        // Stopping the service runs its onDestroy, which removes the progress notification.
        context.stopService(service);
    }
}
