package com.elnora.yxc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnora.yxc.login.LoginActivity;
import com.elnora.yxc.util.AuthHelper;
import com.elnora.yxc.web.WebActivity;
import com.elnora.yxc.web.interaction.HybridPlugin;

/**
 * The launcher: the main page of a logged-in user; with no login it opens the login screen.
 */
public class MainActivity extends WebActivity {
    /** The main page: the API host with the manage pages path. */
    public static final String MAIN_URL = "https://suite-app.store.example/api/".substring(0, 31) + "/manage/pages/index/index";

    /** Brings the main page back to the top, closing the pages above it. */
    public static void start(Context context) {
        // With both flags an existing MainActivity is reused and gets onNewIntent instead of a
        // second copy being stacked.
        context.startActivity(new Intent(context, MainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // With no login the web page is never set up; login starts and this screen closes before
        // super.init().
        if (AuthHelper.getLoginResult() == null) {
            LoginActivity.start(this, false);
            finish();
            return;
        }
        super.init(savedInstanceState);
    }

    /** Back from an account list that switched the account: LoginActivity fetches for it, then returns here. */
    @Override
    protected void onResume() {
        super.onResume();
        // While this flag is set, every return to this screen opens the login screen again.
        if (HybridPlugin.isFromAccountAssistant) {
            LoginActivity.start(this, false);
        }
    }

    /** Brought back by start(): shows the page for the current account. */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reloads even when the main page is already showing, so it reflects the current account.
        refreshData();
    }

    @Override
    protected String getUrl() {
        return MAIN_URL;
    }

    public void refreshData() {
        // Always the fixed main page, not the page currently open in the web view.
        mAgentWeb.loadUrl(MAIN_URL);
    }
}
