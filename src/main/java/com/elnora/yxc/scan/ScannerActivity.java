/*
 * Ties a ZXing scanner view to the activity lifecycle: onResume attaches the result handler and
 * starts the camera, onPause stops it, and handleResult puts the decoded text in the result and
 * finishes.
 */
package com.elnora.yxc.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.Result;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Code scanner screen: the camera fills the screen; the first code read is returned in the RESULT extra.
 */
public class ScannerActivity extends Activity implements ZXingScannerView.ResultHandler {
    public static final String RESULT = "result";
    private ZXingScannerView mScannerView;

    public static void start(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ScannerActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScannerView = new ZXingScannerView(this);
        setContentView(mScannerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before startCamera, so a code decoded right away already has a handler.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mScannerView.stopCamera();
    }

    @Override
    public void handleResult(Result result) {
        // Backing out without a scan leaves the default RESULT_CANCELED and no extra.
        setResult(RESULT_OK, new Intent().putExtra(RESULT, result.getText()));
        finish();
    }
}
