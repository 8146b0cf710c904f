/*
 * Acts as the entry activity for WeChat OpenSDK callbacks. Intents from onCreate and onNewIntent
 * go to IWXAPI.handleIntent, which calls onReq or onResp on this activity. Either callback calls
 * finish, so the activity lives only for a single event.
 */
package com.elnora.suite.dh3473583.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The app is registered only at creation; onNewIntent makes its IWXAPI from the
            // application context and skips registration.
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
            api.registerApp("YOUR_WECHAT_APP_ID");
            // handleIntent returning false means neither onReq nor onResp will run, so the
            // activity finishes here rather than waiting.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The push tracking helper sees the new intent before the superclass call and before
        // setIntent.
        PushAutoTrackHelper.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // Without this, getIntent would keep returning the intent that first created the activity.
        setIntent(intent);
        try {
            IWXAPI api = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WECHAT_APP_ID");
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests get no handling beyond closing the activity.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) baseResp;
            String extraData = launchMiniProResp.extMsg; //对应小程序组件 <button open-type="launchApp"> 中的 app-parameter 属性
        } else {
            // 微信其他回调请根据 baseResp.getType()去区分回调的是什么
        }

        // Reached after both branches, so any response closes the activity.
        finish();
    }
}
