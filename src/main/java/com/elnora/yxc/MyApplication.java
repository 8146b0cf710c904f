/*
 * Process-wide setup and shared state: onCreate initialises the MMKV, toast and HTTP helpers with
 * this application, creates and registers the WeChat API object, and hooks lifecycle callbacks
 * that keep sActivities in creation order. The static getter and the finish methods read that
 * state, so they only work once onCreate has run.
 */
package com.elnora.yxc;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.soldevel.common.util.MMKVHelper;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.network.network.HttpHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialises the libraries, registers the WeChat API and keeps the stack of open activities.
 */
public class MyApplication extends Application {
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Set in onCreate and null before then.
     */
    private static Context sContext;
    /**
     * Open activities, oldest first: each is added when created and removed when destroyed, so the
     * last entry is the newest still alive.
     */
    private static final List<Activity> sActivities = new ArrayList<>();
    public static IWXAPI mWxApi;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        MMKVHelper.init(this);
        ToastUtil.init(this);
        HttpHelper.init(this);
        mWxApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mWxApi.registerApp(WX_APP_ID);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                sActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                sActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public static Context getContext() {
        return sContext;
    }

    public static void finishAllActivity() {
        finishActivity(sActivities.size());
    }

    /**
     * Finishes the top hierarchy activities of the stack.
     */
    public static void finishActivity(int hierarchy) {
        // Walks down from the newest entry and stops after hierarchy entries or at the bottom;
        // with four activities and hierarchy 2, entries 3 and 2 are finished. An activity that is
        // already finishing still uses up one step. finish() leaves the list unchanged here;
        // onActivityDestroyed removes the entry later.
        for (int i = sActivities.size() - 1; i >= 0 && hierarchy > 0; i--, hierarchy--) {
            Activity activity = sActivities.get(i);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
