package com.elnora.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The three WeChat callback screens close after a WeChat response or request; the dh2 and suite ones after any other intent too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WXEntryActivityTest {

    @Test
    public void finishesOnWeChatResponseOrRequestAndOnOtherIntents() {
        List<Class<? extends Activity>> screens = Arrays.<Class<? extends Activity>>asList(
                com.elnora.dh2.wxapi.WXEntryActivity.class,
                com.elnora.suite.dh3473583.wxapi.WXEntryActivity.class,
                com.elnora.yxc.wxapi.WXEntryActivity.class);
        for (Class<? extends Activity> screen : screens) {
            for (boolean request : new boolean[]{false, true}) {
                Intent fromWeChat = fromWeChat(screen, request);
                assertEquals(screen.getName(), fromWeChat.getComponent().getClassName());
                assertTrue(Robolectric.buildActivity(screen, fromWeChat).setup().get().isFinishing());
            }
            if (screen != com.elnora.yxc.wxapi.WXEntryActivity.class) {
                assertTrue(Robolectric.buildActivity(screen, new Intent()).setup().get().isFinishing());
            }
        }
    }

    /**
     * A mini-program launch response, or a launch-from-WeChat request, as WeChat sends it, built
     * and sent by the SDK's own channel; checked to be one the SDK dispatches to onResp or onReq.
     */
    private static Intent fromWeChat(Class<? extends Activity> screen, boolean request) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        if (request) {
            new LaunchFromWX.Req().toBundle(bundle);
        } else {
            WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
            resp.extMsg = "from-mini-program";
            resp.toBundle(bundle);
        }
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = screen.getName();
        args.content = (request ? "weixin://sendreq" : "weixin://sendresp") + "?appid=YOUR_WECHAT_APP_ID";
        args.bundle = bundle;
        args.launchMode = 0;
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();

        final List<Integer> delivered = new ArrayList<>();
        boolean handled = WXAPIFactory.createWXAPI(app, "YOUR_WECHAT_APP_ID").handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
                delivered.add(req.getType());
            }

            @Override
            public void onResp(BaseResp r) {
                delivered.add(r.getType());
            }
        });
        assertTrue(handled);
        assertEquals(request ? ConstantsAPI.COMMAND_LAUNCH_BY_WX : ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM, (int) delivered.get(0));
        return intent;
    }
}
