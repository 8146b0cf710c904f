package com.elnora.yxc;

import android.os.Bundle;

import com.soldevel.common.mvp.MvpPresenter;
import com.elnora.yxc.web.interaction.HybridPlugin;

/**
 * JS-bridge debug page.
 */
public class DebugActivity extends AppActivity {

    @Override
    public void init(Bundle savedInstanceState) {
    }

    public void setUploadData(HybridPlugin.UploadData uploadData) {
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
