// Stand-in for the Sensors Analytics SDK (analytics service, not on public registries): fragment
// page events are only logged.
package com.sensorsdata.analytics.android.sdk.autotrack.aop;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

public class FragmentTrackHelper {
    private static final String TAG = "SensorsData";

    private static void log(Object fragment, String event) {
        Log.d(TAG, event + " " + fragment.getClass().getSimpleName());
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        log(fragment, "hiddenChanged=" + hidden);
    }

    public static void trackFragmentPause(Object fragment) {
        log(fragment, "pause");
    }

    public static void trackFragmentResume(Object fragment) {
        log(fragment, "resume");
    }

    public static void onFragmentViewCreated(Object fragment, View rootView, Bundle bundle) {
        log(fragment, "viewCreated");
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        log(fragment, "userVisibleHint=" + isVisibleToUser);
    }
}
