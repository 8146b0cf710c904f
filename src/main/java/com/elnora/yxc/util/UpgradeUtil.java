package com.elnora.yxc.util;

import android.content.Context;

import com.soldevel.common.util.ExceptionHandler;
import com.soldevel.common.util.Utils;
import com.soldevel.network.BuildConfig;
import com.soldevel.network.entity.ApiResult;
import com.soldevel.network.exception.ApiException;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.upgrade.DownloadManager;
import com.soldevel.upgrade.UpgradeInfo;
import com.soldevel.upgrade.util.ApkUtil;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * App upgrade: asks the upgrade server for a version newer than this one, downloads its APK and opens the
 * installer (through the install permission screen where the app may not install yet).
 */
public class UpgradeUtil {
    public static final int STATE_LATEST = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_FAILED = 2;

    public interface OnUpgradeStateListener {
        void onUpgradeState(int state);
    }

    interface UpgradeService {
        /** data is null when the server has nothing newer than versionCode. */
        @GET("app/upgrade")
        Call<ApiResult<UpgradeInfo>> getUpgradeInfo(@Query("versionCode") int versionCode);
    }

    /**
     * The context (an activity; if it is an OnInstallApkListener it is asked for the install permission)
     * opens the installer; the listener hears the states on the main thread.
     */
    public static void checkUpgrade(final Context context, final OnUpgradeStateListener listener) {
        RetrofitFactory.create(BuildConfig.APP_UPGRADE_URL).create(UpgradeService.class)
                .getUpgradeInfo(Utils.getVersionCode(context))
                .enqueue(new Callback<ApiResult<UpgradeInfo>>() {
                    @Override
                    public void onResponse(Call<ApiResult<UpgradeInfo>> call, Response<ApiResult<UpgradeInfo>> response) {
                        ApiException exception = ApiException.analyzeResponse(context, response, 21);
                        if (exception != null) {
                            onFailure(call, exception);
                        } else if (response.body().data == null) {
                            listener.onUpgradeState(STATE_LATEST);
                        } else {
                            download(context, response.body().data, listener);
                        }
                    }

                    @Override
                    public void onFailure(Call<ApiResult<UpgradeInfo>> call, Throwable t) {
                        ExceptionHandler.handleError(t);
                        listener.onUpgradeState(STATE_FAILED);
                    }
                });
    }

    private static void download(final Context context, UpgradeInfo info, final OnUpgradeStateListener listener) {
        DownloadManager manager = DownloadManager.with(context);
        manager.setOnDownloadListener(new DownloadManager.OnDownloadListener() {
            @Override
            public void onDownloadDone(File apk) {
                ApkUtil.installApk(apk.getPath(), context, true);
            }

            @Override
            public void onDownloadFailed(Exception e) {
                ExceptionHandler.handleError(e);
                listener.onUpgradeState(STATE_FAILED);
            }
        });
        manager.download(info);
        listener.onUpgradeState(STATE_DOWNLOADING);
    }
}
