package com.elnora.yxc.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldevel.common.mvp.MvpPresenter;
import com.elnora.yxc.AppActivity;
import com.elnora.yxc.R;

/**
 * The service agreement or privacy policy page, opened at the "url" extra with the "title" extra.
 */
public class PrivacyAndServiceActivity extends AppActivity {

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, PrivacyAndServiceActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void init(Bundle savedInstanceState) {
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
