/*
 * Shows a document inside an embedded TbsReaderView, downloading it first when there is no local
 * copy. start passes the url and file name as extras, and init asks for write-storage permission
 * under request code 106. Only that grant leads to displayOrDownloadFile, which builds the reader
 * and checks that the file name stays inside the download directory. It then opens the local file
 * or starts an asynchronous download. The download callbacks go through runOnUiThread before
 * touching the loading indicator or the reader.
 */
package com.elnora.yxc.web;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;

import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.util.DownloadHelper;
import com.elnora.yxc.util.FileUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.IOException;

public class FileDisplayActivity extends AppActivity implements
    DownloadHelper.OnDownloadListener {
  private static final String TAG = "FileDisplayActivity";
  /**
   * start and displayOrDownloadFile must use the same extra keys.
   */
  private static final String URL = "url";
  private static final String FILE_NAME = "fileName";
  @BindView(R.id.relative_layout)
  RelativeLayout relativeLayout;

  private String mFileName;
  private TbsReaderView mTbsReaderView;
  private String mUrl;

  public static void start(Context context, String url, String fileName) {
    Intent intent = new Intent(context, FileDisplayActivity.class);
    intent.putExtra(URL, url);
    intent.putExtra(FILE_NAME, fileName);
    context.startActivity(intent);
  }

  @Override
  public void init(Bundle savedInstanceState) {
    String[] permissions = new String[]{
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    PermissionManager.requestPermission(this, 106, permissions);
  }

  @Override
  public void onPermissionGranted(int requestCode) {
    CommonLogger.d(TAG, "onPermissionGranted: requestCode:" + requestCode);
    // Only code 106, the one sent from init, starts loading; any other grant is only logged.
    switch (requestCode) {
      case 106:
        displayOrDownloadFile();
        break;
      default:
        break;
    }
  }

  private void displayOrDownloadFile() {
    // The reader is created and added to the layout before the checks below. displayFile runs only
    // after this point, directly or through the download callback, so it can rely on
    // mTbsReaderView being set.
    mTbsReaderView = new TbsReaderView(this, new TbsReaderView.ReaderCallback() {
      @Override
      public void onCallBackAction(Integer actionType, Object args, Object result) {
        CommonLogger.d(TAG, "onCallBackAction: integer=" + actionType + ",o=" + args + ",o1=" + result);
      }
    });
    relativeLayout.addView(mTbsReaderView, new RelativeLayout.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    Intent intent = getIntent();
    mUrl = intent.getStringExtra(URL);
    mFileName = intent.getStringExtra(FILE_NAME);
    String downloadDir = DownloadHelper.getDownloadDir();
    // Rejects names that resolve outside the download directory, such as ../x.pdf, before any file
    // is read or downloaded.
    if (!isInDirectory(new File(downloadDir), new File(downloadDir, mFileName))) {
      ToastUtil.toast(R.string.common_success_file_open);
      return;
    }
    File file = FileUtils.getFile(downloadDir, mFileName);
    if (!file.exists()) {
      showLoading();
      DownloadHelper.downloadAsync(mUrl, mFileName, this);
    } else {
      displayFile();
    }
  }

  /**
   * Canonicalises both paths and compares prefixes. With dir /sdcard/Download the base becomes
   * /sdcard/Download/. The name ../x.pdf resolves to /sdcard/x.pdf and fails, while a.pdf resolves
   * to /sdcard/Download/a.pdf and passes. The added separator stops a sibling such as
   * /sdcard/Download2/a.pdf from matching. An IOException while resolving counts as outside.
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
  protected void onDestroy() {
    // The reader exists only after the permission grant, so it may still be null here.
    if (mTbsReaderView != null) {
      mTbsReaderView.onStop();
    }
    super.onDestroy();
  }

  private void displayFile() {
    Bundle bundle = new Bundle();
    bundle.putString("filePath", FileUtils.getFile(DownloadHelper.getDownloadDir(), mFileName).getPath());
    bundle.putString("tempPath", DownloadHelper.getDownloadDir());
    // preOpen gets the format parsed from the file name; when it returns false the file is not
    // opened and only a toast is shown.
    boolean result = mTbsReaderView.preOpen(FileUtils.parseFormat(mFileName), false);
    if (result) {
      mTbsReaderView.openFile(bundle);
    } else {
      ToastUtil.toast(R.string.common_success_file_open);
    }
  }

  @Override
  public void onDownloadSuccess(final File file) {
    CommonLogger.d(TAG, "onDownloadSuccess: ");
    // runOnUiThread runs the block at once on the main thread and otherwise posts it there, so the
    // view work is safe from any callback thread.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        hideLoading();
        displayFile();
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
      }
    });
  }

  @Override
  public int getLayoutId() {
    return R.layout.activity_file_display;
  }

  @Override
  protected MvpPresenter initPresenter() {
    return null;
  }

}
