/*
 * Shows an image full screen and lets the user save it to the gallery directory. start passes a
 * url and file name, init stores them, and onStart runs each time the screen becomes visible. It
 * loads a saved copy from the gallery when one exists and otherwise loads the url, decoding data
 * urls that contain ;base64, in memory. Either save control asks for write-storage permission
 * under code 106. The grant leads to downloadImage, which refuses names that leave the gallery
 * directory, then writes the decoded bitmap as PNG or downloads the url. isBase64 and bitmap are
 * the state that onStart and the load listener leave for saving.
 */
package com.elnora.yxc.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.GlideUtil;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.util.DownloadHelper;
import com.elnora.yxc.util.FileUtils;
import com.elnora.yxc.widget.ZoomImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageDisplayActivity extends AppActivity implements
    DownloadHelper.OnDownloadListener {
  private static final String TAG = "ImageDisplayActivity";
  private static final String URL = "url";
  private static final String FILE_NAME = "fileName";
  @BindView(R.id.iv_zoom)
  ZoomImageView imageView;
  /**
   * 标识路径是否为base64形式，若是base64,则保存图片默认保存为png格式
   */
  private boolean isBase64;
  /**
   * The bitmap Glide delivered for a base64 url, which saveBitmap writes; it is set in
   * onResourceReady and cleared on load failure.
   */
  Bitmap bitmap;

  private String mFileName;
  private String mUrl;

  public static void start(Context context, String url, String fileName) {
    Intent intent = new Intent(context, ImageDisplayActivity.class);
    intent.putExtra(URL, url);
    intent.putExtra(FILE_NAME, fileName);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content view is set, so both calls come ahead
    // of super.onCreate.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    super.onCreate(savedInstanceState);
  }

  @Override
  public void init(Bundle savedInstanceState) {
    Intent intent = getIntent();
    mUrl = intent.getStringExtra(URL);
    mFileName = intent.getStringExtra(FILE_NAME);
  }

  @Override
  protected void onStart() {
    super.onStart();
    // A file already in the gallery wins over the url, so a saved image is shown from disk.
    File file = FileUtils.getFile(DownloadHelper.getGalleryPath(), mFileName);
    if (file.exists()) {
      if (FileUtils.isGif(mFileName)) {
        GlideUtil.loadImageByGif(imageView, file);
      } else {
        GlideUtil.loadImageByFile(imageView, file);
      }
    } else {
      if (FileUtils.isGif(mFileName)) {
        GlideUtil.loadImageByGif(imageView, mUrl);
      } else {
        if (!TextUtils.isEmpty(mUrl)) {
          // A data url such as data:image/png;base64,<payload> matches the marker and is decoded
          // locally; any other url goes to Glide unchanged. When mUrl is empty, isBase64 keeps its
          // earlier value.
          isBase64 = mUrl.contains(";base64,");
          if (isBase64) {
            loadImageForTarget(mUrl, imageView);
          }
        }
        if (!isBase64) {
          GlideUtil.loadImageByUrl(imageView, mUrl);
        }
      }
    }
  }


  public void loadImageForTarget(String data, ImageView imageView) {
    // The payload is the piece after the comma that ends ;base64,; Base64.decode throws
    // IllegalArgumentException on malformed text.
    String base64Data = data.split(",")[1];
    byte[] decode = Base64.decode(base64Data, Base64.DEFAULT);
    // onResourceReady returns true, telling Glide the result is handled, so the listener sets the
    // bitmap on the view itself. onLoadFailed returns false, so Glide still applies its normal
    // failure handling to the target.
    RequestListener<Bitmap> listener = new RequestListener<Bitmap>() {
      @Override
      public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        Log.d(TAG, "onLoadFailed: ");
        // Recycling frees a bitmap kept from an earlier load, and nulling it makes downloadImage
        // report failure instead of saving.
        if (bitmap != null) {
          bitmap.recycle();
        }
        bitmap = null;
        return false;
      }

      @Override
      public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        Log.d(TAG, "onResourceReady: ");
        bitmap = resource;
        imageView.setImageBitmap(resource);
        return true;
      }
    };
    // Both caches are skipped, so each call decodes the bytes afresh and nothing from the inline
    // image reaches Glide's disk cache.
    RequestOptions options = new RequestOptions()
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE);
    Glide.with(imageView.getContext())
        .asBitmap()
        .load(decode != null ? decode : base64Data)
        .apply(options)
        .listener(listener)
        .into(imageView);
  }

  @OnClick({
      R.id.iv_save,
      R.id.tv_save,
  })
  public void onViewClicked(View view) {
    int vid = view.getId();
    // The icon and the text save control lead to the same permission request.
    if (vid == R.id.iv_save || vid == R.id.tv_save) {
      String[] permissions = new String[]{
          Manifest.permission.WRITE_EXTERNAL_STORAGE
      };
      PermissionManager.requestPermission(this, 106, permissions);
    }
  }

  @Override
  public void onPermissionGranted(int requestCode) {
    CommonLogger.d(TAG, "onPermissionGranted: requestCode:" + requestCode);
    // Code 106 is the one sent from onViewClicked; other grants are only logged.
    switch (requestCode) {
      case 106:
        downloadImage();
        break;
      default:
        break;
    }
  }

  private void downloadImage() {
    String galleryPath = DownloadHelper.getGalleryPath();
    // Checked before any write or download, so a name like ../a.png cannot place a file outside
    // the gallery directory.
    if (!isInDirectory(new File(galleryPath), new File(galleryPath, mFileName))) {
      ToastUtil.toast(R.string.common_fail_save_image);
      return;
    }
    File file = FileUtils.getFile(galleryPath, mFileName);
    // An existing file counts as already saved and only shows the success toast.
    if (!file.exists()) {
      //默认保存为png格式
      if (isBase64) {
        // No bitmap before the inline image has loaded, or after it failed to load.
        if (bitmap == null) {
          ToastUtil.toast(R.string.common_fail_save_image);
        } else {
          saveBitmap(mFileName, bitmap);
        }
      } else {
        showLoading();
        // Downloads into the gallery directory; the result arrives through onDownloadSuccess or
        // onDownloadFailed.
        DownloadHelper.downloadAsync(mUrl, galleryPath, mFileName, this);
      }
    } else {
      ToastUtil.toast(R.string.common_success_save_image);
    }
  }


  /**
   * Encodes the bitmap as PNG at quality 100 into memory, writes the bytes to galleryPath/fileName
   * and asks DownloadHelper.scanPhotos to register the file. The path check is repeated here
   * because this public method can be called with any name.
   */
  public void saveBitmap(String fileName, Bitmap bm) {
    String galleryPath = DownloadHelper.getGalleryPath();
    File dirFile = new File(galleryPath);
    //判断文件夹是否存在,如果不存在就创建，否则不创建
    if (!dirFile.exists()) {
      // mkdir creates only the final directory level, so the parent of the gallery path must
      // already exist.
      dirFile.mkdir();
    }

    //指定路径下的目标文件
    File file = new File(dirFile, fileName);
    if (!isInDirectory(dirFile, file)) {
      ToastUtil.toast(R.string.common_fail_save_image);
      return;
    }
    //获取文件绝对路径
    String fileAbsolutePath = file.getAbsolutePath();

    ByteArrayOutputStream bos = null;
    FileOutputStream out = null;
    try {
      bos = new ByteArrayOutputStream();
      bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
      out = new FileOutputStream(fileAbsolutePath);
      out.write(bos.toByteArray());
      out.flush();
    } catch (IOException e) {
      e.printStackTrace();
      ToastUtil.toast(R.string.common_fail_save_image);
      return;
    } finally {
      if (bos != null) {
        try {
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (out != null) {
        try {
          out.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    // Reached only when the file was written; a write error returns above with the failure toast.
    DownloadHelper.scanPhotos(fileName, this);
    ToastUtil.toast(R.string.common_success_save_image);
  }

  /**
   * The same canonical prefix test as the document viewer uses. With dir /sdcard/Pictures, a.png
   * passes and ../a.png fails; an IOException counts as outside.
   */
  private static boolean isInDirectory(File dir, File file) {
    try {
      String base = dir.getCanonicalPath();
      if (!base.endsWith(File.separator)) {
        base = base + File.separator;
      }
      return file.getCanonicalPath().startsWith(base);
    } catch (IOException e) {
      return false;
    }
  }


  @Override
  public void onDownloadSuccess(File file) {
    CommonLogger.d(TAG, "onDownloadSuccess: ");
    // The media scan is requested on the callback's own thread; only the view and toast work goes
    // through runOnUiThread.
    DownloadHelper.scanPhotos(mFileName, this);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        hideLoading();
        ToastUtil.toast(R.string.common_success_save_image);
      }
    });
  }

  @Override
  public void onDownloading(int progress) {
    CommonLogger.d(TAG, "onDownloading: progress=" + progress);
  }

  @Override
  public void onDownloadFailed(final Exception e) {
    e.printStackTrace();
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        hideLoading();
        ToastUtil.toast(R.string.common_fail_save_image);
      }
    });
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_image_display;
  }

  @Override
  protected MvpPresenter initPresenter() {
    return null;
  }

  @Override
  protected boolean isUseImmersion() {
    return false;
  }

}
