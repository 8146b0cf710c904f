package com.elnora.yxc.util;

import android.content.Context;

import java.io.File;

/**
 * Downloads of images and files.
 */
public class DownloadHelper {

    public static String getGalleryPath() {
        return null;
    }

    public static String getDownloadDir() {
        return null;
    }

    public static void downloadAsync(String url, String dir, String fileName, OnDownloadListener listener) {
    }

    public static void downloadAsync(String url, String fileName, OnDownloadListener listener) {
    }

    public static boolean download(String url, String fileName) {
        return false;
    }

    public static void scanPhotos(String fileName, Context context) {
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
