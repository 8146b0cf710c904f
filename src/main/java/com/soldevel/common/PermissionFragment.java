/*
 * Fragment counterpart of the activity base class: it asks for a runtime permission again after a
 * denial or after the user comes back from the app's settings page, and reports lifecycle and
 * visibility changes to the FragmentTrackHelper analytics tracker. Permission results go to
 * PermissionManager with this fragment as its BaseContext. A permanent denial shows a reused
 * dialog whose positive button opens the app details settings under the same request code, and
 * that return lands in onActivityResult. Unlike the activity, code 105 maps to READ_PHONE_STATE,
 * there is no 126 hook, and results of every request code are forwarded.
 */
package com.soldevel.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.View;

import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.permission.BaseContext;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper;

public abstract class PermissionFragment extends Fragment implements BaseContext {
    private static final String TAG = "PermissionFragment";

    @Override
    public Context getContext() {
        // Fragment.getContext returns null while the fragment is detached, so the dialog and the
        // settings intent need the fragment attached.
        return super.getContext();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every result this fragment receives; codes 101, 103, 105 and 106 start a
        // permission request and others are ignored.
        requestPermissionAutomatically(requestCode);
    }

    /**
     * Example: code 105 asks for READ_PHONE_STATE again under 105, so its result comes back
     * through the same mapping.
     */
    private void requestPermissionAutomatically(int requestCode) {
        if (requestCode == 106) {
            PermissionManager.requestPermission(this, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (requestCode == 105) {
            PermissionManager.requestPermission(this, 105, Manifest.permission.READ_PHONE_STATE);
        } else if (requestCode == 103) {
            PermissionManager.requestPermission(this, 103, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (requestCode == 101) {
            PermissionManager.requestPermission(this, 101, Manifest.permission.CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Unlike the activity, no request code range is filtered out here.
        PermissionManager.handleRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        CommonLogger.d(TAG, "onPermissionGranted: requestCode:" + requestCode);
    }

    private PermissionDialog permissionDialog;
    /**
     * Read only when the positive button is clicked, so it holds the code of the most recent
     * permanent denial.
     */
    private int permissionDialogRequestCode;

    @Override
    public void onPermissionPermanentlyDenied(final int requestCode) {
        CommonLogger.d(TAG, "onPermissionPermanentlyDenied: requestCode:" + requestCode);
        // Built once and reused; the listener opens settings with the request code of the latest
        // permanent denial.
        permissionDialogRequestCode = requestCode;
        if (permissionDialog == null) {
            permissionDialog = new PermissionDialog.Builder(getContext())
                    .setTitle(getString(R.string.common_text_tips))
                    .setMessage(getString(R.string.common_text_rationale))
                    .setPositiveText(getString(R.string.common_text_setting))
                    .setNegativeText(getString(R.string.common_text_cancel))
                    .setCancelableType(3)
                    .setOnDialogClickListener(new BaseDialog.OnDialogClickListener() {
                                                  @Override
                                                  public void onPositive() {
                                                      // Storage example: a permanent denial under 106
                                                      // opens settings with 106, and coming back calls
                                                      // onActivityResult(106), which requests
                                                      // WRITE_EXTERNAL_STORAGE again.
                                                      startForResult(permissionDialogRequestCode);
                                                  }

                                                  @Override
                                                  public void onNegative() {
                                                      ToastUtil.toast(R.string.common_text_no_permission);
                                                  }
                                              }
                    ).build();
        }
        permissionDialog.show();
    }

    private void startForResult(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getContext().getPackageName(), null));
        // Called on the fragment, so the result is delivered to this fragment's onActivityResult.
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        CommonLogger.d(TAG, "onPermissionDenied: requestCode:" + requestCode);
        // Each plain denial triggers another request for the same permission.
        requestPermissionAutomatically(requestCode);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each lifecycle and visibility override calls super first and then reports the same event
        // to the tracker.
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentTrackHelper.trackFragmentPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentTrackHelper.trackFragmentResume(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

}
