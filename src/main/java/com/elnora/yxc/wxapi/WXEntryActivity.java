/*
 * Receives the result intents WeChat sends back to the app. onCreate builds an API client for the
 * app id, registers it, and passes the launching intent to handleIntent, which calls onReq or
 * onResp on this activity. Both callbacks log and finish; onResp also logs the mini-program's
 * extMsg for launch responses. onNewIntent only forwards the new intent to the analytics helper,
 * so an intent delivered to a running instance is not dispatched to the callbacks.
 */
package com.elnora.yxc.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.just.agentwebX5.LogUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Handles results that WeChat delivers back to this app. It logs requests and closes itself once a
 * request or a response has been handled.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        LogUtils.i("onReq", baseReq.toString());
        // Finishing right away keeps this entry screen from staying in front after WeChat returns.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        LogUtils.i("onResp", baseResp.toString());
        try {
            if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                // The cast depends on the type check just above.
                WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
                String extraData = launchMiniProResp.extMsg;
                LogUtils.i("onResp", "----: " + extraData);
            }
            // finish sits inside the try, so an exception thrown before it is printed and the
            // activity stays open.
            finish();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent and handleIntent are not called here, so getIntent still returns the first
        // intent.
        PushAutoTrackHelper.onNewIntent(this, intent);
    }
}
