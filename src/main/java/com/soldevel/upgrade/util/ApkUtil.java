package com.soldevel.upgrade.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.soldevel.upgrade.listener.OnInstallApkListener;

import java.io.File;

/**
 * APK location and installation.
 */
public class ApkUtil {
    /** Request code of the "install unknown apps" settings screen. */
    public static final int REQUEST_CODE_INSTALL_PERMISSION = 1129;

    public static void openUnknownAppSourcesActivity(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, REQUEST_CODE_INSTALL_PERMISSION);
    }

    /**
     * File in the app's external "apk" dir (internal files dir when there is no external storage)
     * named after the URL's last path segment.
     */
    public static String getApkPath(String apkUrl, Context context) {
        File dir = context.getExternalFilesDir("apk");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "apk");
        }
        String name = Uri.parse(apkUrl).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            name = "upgrade.apk";
        }
        return new File(dir, name).getPath();
    }

    /**
     * Opens the system installer for the APK. With askPermission true, on Android 8+ without the
     * install permission an OnInstallApkListener activity is asked to request it first (it comes
     * back with code 1129); callers returning from that screen pass false, so the installer opens
     * and shows its own prompt instead of looping back to settings.
     */
    public static void installApk(String path, Context context, boolean askPermission) {
        if (askPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !context.getPackageManager().canRequestPackageInstalls()
                && context instanceof OnInstallApkListener) {
            ((OnInstallApkListener) context).requestInstallPermission();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // A file:// Uri may not leave an app that targets 24+: the installer reads it through the FileProvider.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
