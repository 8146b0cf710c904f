package com.elnora.yxc.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import com.elnora.yxc.MyApplication;
import com.soldevel.network.network.RetrofitFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads of images and files into the app's external files dir.
 */
public class DownloadHelper {

    public static String getGalleryPath() {
        return getDir(Environment.DIRECTORY_PICTURES);
    }

    public static String getDownloadDir() {
        return getDir(Environment.DIRECTORY_DOWNLOADS);
    }

    private static String getDir(String type) {
        Context context = MyApplication.getContext();
        File dir = context.getExternalFilesDir(type);
        // No external storage: the same folder in the internal files dir.
        return (dir != null ? dir : new File(context.getFilesDir(), type)).getAbsolutePath();
    }

    /**
     * Downloads into dir/fileName on OkHttp's threads; the listener is called there.
     */
    public static void downloadAsync(String url, final String dir, final String fileName, final OnDownloadListener listener) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onDownloadFailed(e);
            return;
        }
        RetrofitFactory.getHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onDownloadFailed(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    listener.onDownloadSuccess(save(response, new File(dir, fileName), listener));
                } catch (IOException e) {
                    listener.onDownloadFailed(e);
                }
            }
        });
    }

    public static void downloadAsync(String url, String fileName, OnDownloadListener listener) {
        downloadAsync(url, getDownloadDir(), fileName, listener);
    }

    /**
     * Downloads into the download dir on the calling thread.
     */
    public static boolean download(String url, String fileName) {
        try {
            Response response = RetrofitFactory.getHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            save(response, new File(getDownloadDir(), fileName), null);
            return true;
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Writes the body to a temporary file renamed to target when complete, so a failed download
     * leaves no partial file that would pass for the downloaded one.
     */
    private static File save(Response response, File target, OnDownloadListener listener) throws IOException {
        try (ResponseBody body = response.body()) {
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed: HTTP " + response.code());
            }
            File dir = target.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File temp = new File(dir, target.getName() + ".tmp");
            long total = body.contentLength();
            long done = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    if (listener != null && total > 0) {
                        listener.onDownloading((int) (done * 100 / total));
                    }
                }
            }
            if (!temp.renameTo(target)) {
                temp.delete();
                throw new IOException("cannot write " + target);
            }
            return target;
        }
    }

    /**
     * Asks the media scanner to add galleryPath/fileName to the gallery.
     */
    public static void scanPhotos(String fileName, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{new File(getGalleryPath(), fileName).getPath()}, null, null);
    }

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception e);
    }
}
