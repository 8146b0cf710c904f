// Stand-in for the Sensors Analytics SDK (analytics service, not on public registries): push
// intents are only logged.
package com.sensorsdata.analytics.android.sdk.aop.push;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class PushAutoTrackHelper {

    public static void onNewIntent(Activity activity, Intent intent) {
        Log.d("SensorsData", "onNewIntent " + activity.getClass().getSimpleName() + " " + intent);
    }
}
