package com.elnora.yxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.soldevel.common.mvp.MvpPresenter;
import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.web.interaction.HybridPlugin;

/**
 * The launcher: the main page of a logged-in user; with no login it opens the login screen.
 */
public class MainActivity extends AppActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    public void init(Bundle savedInstanceState) {
        if (AuthHelper.getLoginResult() == null) {
            LoginActivity.start(this, false);
            finish();
        }
    }

    public void refreshData() {
    }

    public void showSaveWindow(HybridPlugin.ShareContent shareContent) {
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
