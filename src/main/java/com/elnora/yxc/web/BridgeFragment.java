package com.elnora.yxc.web;

import android.view.View;

import com.elnora.yxc.AppFragment;
import com.elnora.yxc.DebugActivity;
import com.elnora.yxc.R;

/**
 * JS-bridge debug buttons: call page functions (see assets/bridge_demo.html) with no, one and
 * several parameters, make the page call the bridge, open the demo page in a WebActivity.
 */
public class BridgeFragment extends AppFragment {

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bridge;
    }

    void onViewClick(View view) {
        WebActivity activity = (WebActivity) getActivity();
        switch (view.getId()) {
            case R.id.callJsNoParamsButton:
                activity.callJs("callByAndroid");
                break;
            case R.id.callJsOneParamsButton:
                activity.callJs("callByAndroidParam", "Hello JS");
                break;
            case R.id.callJsMoreParamsButton:
                activity.callJs("callByAndroidMoreParams", "Hello", "JS", "2");
                break;
            case R.id.jsJavaCommunicationButton:
                activity.callJs("getVersionFromAndroid");
                break;
            case R.id.bt_jump:
                WebActivity.start(activity, DebugActivity.DEMO_URL, false);
                break;
        }
    }
}
