package com.elnora.yxc;

import com.elnora.yxc.web.WebActivity;

/**
 * JS-bridge debug page: the BridgeFragment's buttons above the demo page of assets/bridge_demo.html.
 */
public class DebugActivity extends WebActivity {
    /**
     * A page bundled in the app's assets, so it loads without network.
     */
    public static final String DEMO_URL = "file:///android_asset/bridge_demo.html";

    @Override
    protected String getUrl() {
        return DEMO_URL;
    }

    /**
     * This layout holds the BridgeFragment above the web page.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_debug;
    }
}
