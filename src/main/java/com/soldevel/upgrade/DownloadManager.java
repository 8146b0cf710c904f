/*
 * Runs one APK download at a time. download() records the UpgradeInfo, marks the status as
 * downloading and starts a thread. That thread fetches apkUrl through the shared OkHttp client
 * into the path ApkUtil gives. It then sets the status to downloaded or failed and posts the
 * outcome to the main thread, where the listener of that moment is called. Status, info and
 * listener are volatile fields shared by callers and the thread, and with() gives one instance per
 * process.
 */
package com.soldevel.upgrade;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.upgrade.util.ApkUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the APK of an UpgradeInfo on a background thread into ApkUtil.getApkPath(apkUrl).
 * Status: 0 none, 1 downloaded, 2 downloading, 3 failed. The listener is called on the main thread.
 */
public class DownloadManager {
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DOWNLOADED = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_FAILED = 3;

    public interface OnDownloadListener {
        void onDownloadDone(File apk);

        void onDownloadFailed(Exception e);
    }

    private static DownloadManager sInstance;

    private final Context mContext;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile UpgradeInfo mUpgradeInfo;
    private volatile int mStatus = STATUS_NONE;
    /**
     * Read when the posted result runs, not when the download starts, so the listener set at that
     * moment is the one called; null drops the result.
     */
    private volatile OnDownloadListener mListener;

    private DownloadManager(Context context) {
        // Keeps the application context, so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();
    }

    /**
     * synchronized so that two first calls cannot build two instances; later calls ignore their
     * context.
     */
    public static synchronized DownloadManager with(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadManager(context);
        }
        return sInstance;
    }

    public UpgradeInfo getUpgradeInfo() {
        return mUpgradeInfo;
    }

    public int getDownloadStatus() {
        return mStatus;
    }

    public void setOnDownloadListener(OnDownloadListener listener) {
        mListener = listener;
    }

    /**
     * Starts the download unless one is already running.
     */
    public synchronized void download(final UpgradeInfo upgradeInfo) {
        // Checked under the method's lock, so two calls cannot both start a thread. Once the
        // status is downloaded or failed, a new call starts over.
        if (mStatus == STATUS_DOWNLOADING) {
            return;
        }
        mUpgradeInfo = upgradeInfo;
        mStatus = STATUS_DOWNLOADING;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File target = new File(ApkUtil.getApkPath(upgradeInfo.apkUrl, mContext));
                try {
                    fetch(upgradeInfo.apkUrl, target);
                    // Set before the post, so getDownloadStatus already reads downloaded when the
                    // listener runs.
                    mStatus = STATUS_DOWNLOADED;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onDownloadDone(target);
                            }
                        }
                    });
                } catch (final Exception e) {
                    // Any exception ends here, including a malformed URL rejected by
                    // Request.Builder. The status leaves downloading, so download() can run again.
                    mStatus = STATUS_FAILED;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) {
                                mListener.onDownloadFailed(e);
                            }
                        }
                    });
                }
            }
        }, "apk-download").start();
    }

    private static void fetch(String url, File target) throws IOException {
        Request request = new Request.Builder().url(url).build();
        try (Response response = RetrofitFactory.getHttpClient().newCall(request).execute()) {
            // A non-2xx answer, such as 404, becomes IOException "HTTP 404".
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            File parent = target.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            // Written to a temporary file first, so a broken download never looks complete.
            File part = new File(target.getPath() + ".part");
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            // Because && binds tighter than ||, an old target that cannot be deleted throws before
            // the rename is tried; otherwise a failed rename throws.
            if (target.exists() && !target.delete() || !part.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        }
    }
}
