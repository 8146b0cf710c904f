package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldevel.common.mvp.MvpPresenter;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;
import com.elnora.yxc.web.interaction.HybridPlugin;

/**
 * A web page opened at the "url" extra.
 */
public class WebActivity extends AppActivity {
    public static final String URL = "url";

    public static void start(Context context, String url, boolean flag) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(URL, url);
        context.startActivity(intent);
    }

    @Override
    public void init(Bundle savedInstanceState) {
    }

    public void showSaveWindow(HybridPlugin.ShareContent shareContent) {
    }

    public void setUploadData(HybridPlugin.UploadData uploadData) {
    }

    public void uploadVideoSuccess(String json) {
    }

    public void uploadImageSuccess(String json) {
    }

    public void checkUpgrade() {
    }

    @Override
    protected MvpPresenter initPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }
}
