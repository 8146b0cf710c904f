/*
 * Runs one permission scenario against both PermissionActivity and PermissionFragment, with
 * PermissionManager making the requests and Robolectric shadows recording them. runFlow holds the
 * shared steps. answer delivers each system result through Activity's own dispatch, so every
 * pending request ends before the next one starts. The two subclasses record each code passed to
 * onPermissionGranted, and by the end that list must hold 101 exactly once.
 */
package com.soldevel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.permission.BaseContext;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * PermissionActivity / PermissionFragment through PermissionManager: a denial with rationale asks
 * again, a permanent denial shows the settings dialog whose return asks again, a grant is reported.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionFlowTest {
    private static final String CAMERA = Manifest.permission.CAMERA;

    /**
     * Keeps the base class behaviour by calling super first, then records each granted request
     * code for runFlow to check.
     */
    public static class TestActivity extends PermissionActivity {
        final List<Integer> granted = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // setTheme has to come before super.onCreate, which sets up the window, or it has no
            // effect on this activity.
            setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light_NoActionBar);
            super.onCreate(savedInstanceState);
        }

        @Override
        public void onPermissionGranted(int requestCode) {
            super.onPermissionGranted(requestCode);
            granted.add(requestCode);
        }
    }

    public static class TestFragment extends PermissionFragment {
        /**
         * Same record as TestActivity's, filled by the fragment's own callback.
         */
        final List<Integer> granted = new ArrayList<>();

        @Override
        public void onPermissionGranted(int requestCode) {
            super.onPermissionGranted(requestCode);
            granted.add(requestCode);
        }
    }

    @Before
    public void setUp() {
        // ToastUtil needs an application context before any step of the flow can show a toast.
        ToastUtil.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void activityFlow() {
        TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        runFlow(activity, activity, activity.granted);
    }

    @Test
    public void fragmentFlow() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestFragment fragment = new TestFragment();
        // The fragment has no view; commitNow attaches it at once, so it can request permissions
        // right away.
        host.getSupportFragmentManager().beginTransaction().add(fragment, "permission").commitNow();
        runFlow(host, fragment, fragment.granted);
    }

    /**
     * context is the object PermissionManager works through; host is the activity whose shadow
     * records requests, which in the fragment case is the hosting activity.
     */
    private void runFlow(Activity host, BaseContext context, List<Integer> granted) {
        ShadowActivity shadow = shadowOf(host);
        String[] camera = {CAMERA};

        // 101 is the code that every later step checks, masked to its lower 16 bits.
        PermissionManager.requestPermission(context, 101, CAMERA);
        ShadowActivity.PermissionsRequest first = shadow.getLastRequestedPermission();
        assertArrayEquals(camera, first.requestedPermissions);

        // Denied, the system would still explain: asked again with the same code.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        // answer also ends the pending request, so the repeated request is recorded as a new
        // PermissionsRequest, which assertNotSame checks.
        answer(host, first, PackageManager.PERMISSION_DENIED);
        ShadowActivity.PermissionsRequest again = shadow.getLastRequestedPermission();
        assertNotSame(first, again);
        // A fragment's request code carries the fragment's index in its upper 16 bits.
        assertEquals(101, again.requestCode & 0xffff);

        // Denied for good: the dialog offers the app details screen, started for result with the code.
        shadowOf(host.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        answer(host, again, PackageManager.PERMISSION_DENIED);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PermissionDialog);
        assertTrue(dialog.isShowing());
        // A permanent denial makes no new request; the dialog is the only response.
        assertEquals(shadow.getLastRequestedPermission(), again);
        // The positive button starts the app-details settings screen for result, carrying the same
        // code 101.
        dialog.findViewById(R.id.btn_dialog_positive).performClick();
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + host.getPackageName(), settings.intent.getData().toString());
        assertEquals(101, settings.requestCode & 0xffff);

        // Back from settings: asked again; this time granted.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        ShadowActivity.PermissionsRequest retry = shadow.getLastRequestedPermission();
        assertNotSame(again, retry);
        assertArrayEquals(camera, retry.requestedPermissions);
        // The permission is also granted on the application shadow, so the real permission state
        // agrees with the result about to be delivered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        answer(host, retry, PackageManager.PERMISSION_GRANTED);
        // Exactly one grant callback with code 101, and none for the two denials.
        assertEquals(Collections.singletonList(101), granted);
    }

    /** Delivers the system's answer the way the platform does (this also ends the pending request). */
    private static void answer(Activity host, ShadowActivity.PermissionsRequest request, int result) {
        // These extras use the keys that Activity reads in dispatchRequestPermissionsResult; one
        // result is given, matching the single requested permission.
        Intent data = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result});
        // dispatchRequestPermissionsResult is not public, hence reflection; passing the full
        // request code lets the activity route the result to the fragment when the code carries a
        // fragment index.
        ReflectionHelpers.callInstanceMethod(Activity.class, host, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
    }
}
