package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.google.zxing.Result;
import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.common.util.Utils;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.bean.SelectFilesData;
import com.elnora.yxc.scan.OnCameraListener;
import com.elnora.yxc.scan.ScannerActivity;
import com.elnora.yxc.util.ContentUriUtils;
import com.elnora.yxc.util.ThreadManager;
import com.elnora.yxc.util.UpgradeUtil;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.just.agentwebX5.AgentWebX5;

import java.io.File;
import java.util.Collections;

import me.dm7.barcodescanner.core.IViewFinder;
import me.dm7.barcodescanner.core.ViewFinderView1;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * A web page opened at the "url" extra, with HybridPlugin as the page's window.android; results for
 * the page go back as calls of the JS function named after the Java method that delivers them.
 */
public class WebActivity extends AppActivity implements OnCameraListener {
    public static final String URL = "url";
    /** The name of the bridge object in the page: window.android. */
    public static final String JS_NAME = "android";
    /** Request code of HybridPlugin.scanCode's ScannerActivity. */
    public static final int REQUEST_CODE_SCAN = 0x4F;
    private static ApiService sApiService;

    protected AgentWebX5 mAgentWeb;
    protected HybridPlugin.UploadData mUploadData;
    private HybridPlugin mHybridPlugin;
    private ZXingScannerView mCameraView;

    public static void start(Context context, String url, boolean flag) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    public void init(Bundle savedInstanceState) {
        mAgentWeb = AgentWebX5.with(this)
                .setAgentWebParent((ViewGroup) findViewById(R.id.web_container), null)
                .createAgentWeb();
        mHybridPlugin = new HybridPlugin(mAgentWeb, this);
        mAgentWeb.addJavascriptInterface(JS_NAME, mHybridPlugin);
        mAgentWeb.loadUrl(getUrl());
    }

    /** The page this host opens. */
    protected String getUrl() {
        return getIntent().getStringExtra(URL);
    }

    /** Calls a function of the page; any thread. */
    public void callJs(String function, String... args) {
        if (mAgentWeb != null) {
            mAgentWeb.callJs(function, args);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCameraView != null) {
            mCameraView.startCamera();
        }
        // A page closed with goBack(isRefresh) asks the page named pageName (or the one below it) to reload.
        if (HybridPlugin.isRefresh && mAgentWeb != null) {
            String url = mAgentWeb.getWebView().getUrl();
            if (TextUtils.isEmpty(HybridPlugin.pageName) || (url != null && url.contains(HybridPlugin.pageName))) {
                HybridPlugin.isRefresh = false;
                mAgentWeb.getWebView().reload();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCameraView != null) {
            mCameraView.stopCamera();
        }
    }

    @Override
    public void onBackPressed() {
        if (mAgentWeb == null || !mAgentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) {
            WebView webView = mAgentWeb.getWebView();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public ApiService getApiService() {
        if (sApiService == null) {
            sApiService = RetrofitFactory.create("https://suite-app.store.example/api/").create(ApiService.class);
        }
        return sApiService;
    }

    @Override
    protected void notifyPermissionResult(String jsonResult) {
        callJs("notifyPermissionResult", jsonResult);
    }

    @Override
    protected void notifySettingPageResult(String jsonResult) {
        callJs("notifySettingPageResult", jsonResult);
    }

    @Override
    protected void notifySelectFilesSuccess(SelectFilesData selectedFile) {
        callJs("notifySelectFilesSuccess", JacksonEngine.toJson(selectedFile));
    }

    public void showSaveWindow(HybridPlugin.ShareContent shareContent) {
        ShareWindow.show(this, shareContent, mAgentWeb.getWebView().getTitle());
    }

    /** Kept for the uploadFile chooser result (request code 100). */
    public void setUploadData(HybridPlugin.UploadData uploadData) {
        mUploadData = uploadData;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null && data.getData() != null && mUploadData != null) {
            uploadChosenFile(data.getData(), mUploadData);
        } else if (requestCode == REQUEST_CODE_SCAN && resultCode == RESULT_OK && data != null) {
            scanCodeResult(data.getStringExtra(ScannerActivity.RESULT));
        }
    }

    /**
     * The uploadFile chooser's file: copied into the cache dir under its own name, then posted as
     * the page's upload asks.
     */
    private void uploadChosenFile(final Uri uri, final HybridPlugin.UploadData uploadData) {
        ThreadManager.getInstance().createShortPool().execute(new Runnable() {
            @Override
            public void run() {
                final File file = ContentUriUtils.copyToDir(uri, getCacheDir());
                if (file == null) {
                    ToastUtil.toast(R.string.common_exception_file_read);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mHybridPlugin.uploadImages(uploadData, Collections.singletonList(file.getPath()));
                    }
                });
            }
        });
    }

    public void uploadVideoSuccess(String json) {
        callJs("uploadVideoSuccess", json);
    }

    public void uploadImageSuccess(String json) {
        callJs("uploadImageSuccess", json);
    }

    public void checkUpgrade() {
        UpgradeUtil.checkUpgrade(this, this);
    }

    @Override
    public void onUpgradeState(int state) {
        if (state == UpgradeUtil.STATE_LATEST) {
            ToastUtil.toast(R.string.upgrade_latest);
        } else if (state == UpgradeUtil.STATE_DOWNLOADING) {
            ToastUtil.toast(R.string.upgrade_downloading);
        }
    }

    /** A code read by ScannerActivity or by the camera view under the page. */
    public void scanCodeResult(String text) {
        callJs("scanCodeResult", text);
    }

    /**
     * Shows the camera under the page (the page is see-through there), marginTop px below the page's top,
     * as high as HybridPlugin.showCamera answered. Each code goes to the page; with manual the camera then
     * waits until the page shows it again. The type is not used.
     */
    @Override
    public void showCamera(final int marginTop, int type, final boolean manual) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCameraView();
                int usableHeight = Utils.getScreenHeight(WebActivity.this) - Utils.getStatusBarHeight(WebActivity.this)
                        - Utils.getNavigationBarHeight(WebActivity.this);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        ViewFinderView1.calcCameraHeight(WebActivity.this, Utils.getScreenWidth(WebActivity.this), usableHeight));
                params.topMargin = marginTop;
                mCameraView = new ZXingScannerView(WebActivity.this) {
                    @Override
                    protected IViewFinder createViewFinderView(Context context) {
                        return new ViewFinderView1(context);
                    }
                };
                mCameraView.setResultHandler(new ZXingScannerView.ResultHandler() {
                    @Override
                    public void handleResult(Result result) {
                        scanCodeResult(result.getText());
                        if (!manual && mCameraView != null) {
                            mCameraView.resumeCameraPreview(this);
                        }
                    }
                });
                WebView webView = mAgentWeb.getWebView();
                ((ViewGroup) webView.getParent()).addView(mCameraView, 0, params);
                webView.setBackgroundColor(Color.TRANSPARENT);
                mCameraView.startCamera();
            }
        });
    }

    @Override
    public void hideCamera() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideCameraView();
            }
        });
    }

    private void hideCameraView() {
        if (mCameraView != null) {
            mCameraView.stopCamera();
            ((ViewGroup) mCameraView.getParent()).removeView(mCameraView);
            mCameraView = null;
            mAgentWeb.getWebView().setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }
}
