package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldevel.common.mvp.MvpPresenter;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.network.api.ApiService;
import com.soldevel.network.network.RetrofitFactory;
import com.soldevel.network.util.JacksonEngine;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.bean.SelectFilesData;
import com.elnora.yxc.util.ContentUriUtils;
import com.elnora.yxc.util.ThreadManager;
import com.elnora.yxc.web.interaction.HybridPlugin;
import com.just.agentwebX5.AgentWebX5;

import java.io.File;
import java.util.Collections;

/**
 * A web page opened at the "url" extra, with HybridPlugin as the page's window.android; results for
 * the page go back as calls of the JS function named after the Java method that delivers them.
 */
public class WebActivity extends AppActivity {
    public static final String URL = "url";
    /** The name of the bridge object in the page: window.android. */
    public static final String JS_NAME = "android";
    private static ApiService sApiService;

    protected AgentWebX5 mAgentWeb;
    protected HybridPlugin.UploadData mUploadData;
    private HybridPlugin mHybridPlugin;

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
