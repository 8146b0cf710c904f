// Stand-in for the Sensors Analytics SDK (analytics service, not on public registries): click
// events are only logged.
package com.sensorsdata.analytics.android.sdk;

import android.util.Log;
import android.view.View;

public class SensorsDataAutoTrackHelper {
    private static final String TAG = "SensorsData";

    public static void trackViewOnClick(View view) {
        if (view != null) {
            Log.d(TAG, "$AppClick " + view.getClass().getSimpleName() + " id=" + view.getId());
        }
    }
}
