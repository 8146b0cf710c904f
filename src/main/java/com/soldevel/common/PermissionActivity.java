/*
 * Base activity that asks for a runtime permission again whenever it is denied, and again when the
 * user comes back from the app's settings page, keyed by fixed request codes. System results go to
 * PermissionManager with this activity as its BaseContext, and the onPermission overrides react
 * per request code. A permanent denial shows a reused dialog whose positive button opens the app
 * details settings under the same request code, so the return lands in onActivityResult and
 * triggers a fresh request. Subclasses can override onRequestPermissionsResultFromNotify to act on
 * code 126.
 */
package com.soldevel.common;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.soldevel.common.dialog.BaseDialog;
import com.soldevel.common.dialog.PermissionDialog;
import com.soldevel.common.permission.BaseContext;
import com.soldevel.common.permission.PermissionManager;
import com.soldevel.common.util.ToastUtil;
import com.soldevel.logger.log.CommonLogger;

public abstract class PermissionActivity extends AppCompatActivity implements BaseContext {
    private static final String TAG = "PermissionActivity";
    public boolean shouldChildHandlePermission = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result passes through here, not only returns from settings: a result
        // carrying 101, 103, 105 or 106 from any screen also starts a permission request, and
        // other codes do nothing.
        requestPermissionAutomatically(requestCode);
    }

    /**
     * Maps each request code to one permission and reuses the code, e.g. 103 asks again for coarse
     * location under 103, so the answer comes back with the same code; 126 requests nothing and
     * only calls the hook.
     */
    private void requestPermissionAutomatically(int requestCode) {
        if (requestCode == 106) {
            PermissionManager.requestPermission(this, 106, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (requestCode == 105) {
            PermissionManager.requestPermission(this, 105, Manifest.permission.CALL_PHONE);
        } else if (requestCode == 103) {
            PermissionManager.requestPermission(this, 103, Manifest.permission.ACCESS_COARSE_LOCATION);
        } else if (requestCode == 101) {
            PermissionManager.requestPermission(this, 101, Manifest.permission.CAMERA);
        } else if (requestCode == 126) {
            onRequestPermissionsResultFromNotify();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only codes below 65535 are handled by the permission manager
        if (requestCode >= 65535) {
            return;
        }
        PermissionManager.handleRequestPermissionResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Empty hook for subclasses, reached only when an activity result with code 126 arrives.
     */
    protected void onRequestPermissionsResultFromNotify() {

    }

    @Override
    public void onPermissionGranted(int requestCode) {
        CommonLogger.d(TAG, "onPermissionGranted: requestCode:" + requestCode);
    }

    private PermissionDialog permissionDialog;
    /**
     * Read when the positive button is clicked, not when the dialog is built, so it holds the code
     * of the most recent permanent denial.
     */
    private int permissionDialogRequestCode;

    @Override
    public void onPermissionPermanentlyDenied(final int requestCode) {
        CommonLogger.d(TAG, "onPermissionPermanentlyDenied: requestCode:" + requestCode);
        // The dialog is built once and reused; its click listener opens settings with the request
        // code of the latest permanent denial.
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
                                                      // Example: a permanent CAMERA denial stores 101;
                                                      // settings returns to onActivityResult with 101,
                                                      // which asks for CAMERA again.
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

    /**
     * Opens this app's details page in system settings; startActivityForResult makes the return
     * arrive in onActivityResult with requestCode.
     */
    private void startForResult(int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", getContext().getPackageName(), null));
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        CommonLogger.d(TAG, "onPermissionDenied: requestCode:" + requestCode);
        // Asks again right away for the same permission, so each plain denial leads to another
        // prompt.
        requestPermissionAutomatically(requestCode);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public Context getContext() {
        return this;
    }

}
