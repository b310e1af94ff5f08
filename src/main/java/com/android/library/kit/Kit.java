/*
 * Collects stateless helpers for toasts, sizes, confirm dialogs, hashing, input checks, package
 * info, storage paths and APK install; those that call BaseApplication.getInstance need the
 * Application's onCreate to have run first.
 */
package com.android.library.kit;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.library.base.BaseApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers. Those without a Context argument use the application context.
 */
public class Kit {

    public static void toast(String msg) {
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int dip2px(Context ctx, float dp) {
        // Adding 0.5 before the int cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5
        // = 28 px.
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static View inflate(Context ctx, int layoutRes) {
        // With a null root the layout's own root layout params are not applied until a parent adds
        // the view.
        return View.inflate(ctx, layoutRes, null);
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Confirm/cancel dialog without a title. The callbacks dismiss it themselves; only the
     * buttons close it.
     */
    public static MaterialDialog showDialog(Context ctx, String content, MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        return dialog(ctx, content, onPositive, onNegative).show();
    }

    public static MaterialDialog showDialog(Context ctx, String title, String content, MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        // The title is set on the same builder before show, the only difference from the overload
        // without a title.
        return dialog(ctx, content, onPositive, onNegative).title(title).show();
    }

    private static MaterialDialog.Builder dialog(Context ctx, String content, MaterialDialog.SingleButtonCallback onPositive, MaterialDialog.SingleButtonCallback onNegative) {
        return new MaterialDialog.Builder(ctx)
                .content(content)
                .positiveText("确定")
                .negativeText("取消")
                .onPositive(onPositive)
                .onNegative(onNegative)
                .cancelable(false);
    }

    /**
     * Lower-case 32-character hex MD5 of the UTF-8 bytes.
     */
    public static String get32MD5(String s) {
        try {
            // Hashing the UTF-8 bytes makes the result independent of the device's default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns a negative byte such as -1 into 255, printed "ff"; %02x
                // pads 10 to "0a", keeping the length at 32.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide MD5, so this branch is not expected; it is
            // rethrown unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
    }

    /**
     * An 11-digit mainland mobile number: 1, then 3 to 9, then nine digits.
     */
    public static boolean isMobileNO(String s) {
        // matches needs the whole string to fit, so spaces, a country prefix or 12 digits give
        // false, as does null.
        return s != null && s.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 6 to 16 letters and digits, with at least one of each.
     */
    public static boolean isPassword(String s) {
        // The two lookaheads require a digit and a letter somewhere: "abc123" passes, "abcdef" and
        // "abc12" fail.
        return s != null && s.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,16}$");
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        // 0 here, and "" in getVersionName, come back only when the package lookup throws.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo() {
        Context ctx = BaseApplication.getInstance();
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The current time as yyyy-MM-dd HH:mm:ss.
     */
    public static String createTime() {
        // A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
        // between threads; the default locale and time zone shape the text.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /**
     * The app's download directory (internal files if no external storage), created if needed,
     * ending in a separator.
     */
    public static String getStoragePath() {
        Context ctx = BaseApplication.getInstance();
        // getExternalFilesDir returns null when shared storage is unavailable, hence the internal
        // fallback with the same subfolder name.
        File dir = ctx.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(ctx.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        // The trailing separator lets callers append a file name directly.
        return dir.getAbsolutePath() + File.separator;
    }

    public static String getNameByPath(String path) {
        // Takes what follows the last '/': "a/b.apk" gives "b.apk", a path without '/' comes back
        // whole since -1 + 1 is 0, and a trailing '/' gives "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Opens the system installer; from Android 7 on through the app's FileProvider.
     */
    public static void installApk(File apk) {
        Context ctx = BaseApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the application context, not an Activity, starts the
        // installer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android 7 a file URI passed to another app throws, so a content URI is built;
            // its authority must equal the FileProvider the app declares.
            uri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".FileProvider", apk);
            // Grants the installer temporary read access to that content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ctx.startActivity(intent);
    }

    public static String getDeviceID(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void showSoftInput(Context ctx) {
        InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than only opening it, so a call while it
        // is showing can hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
}
