package com.soldevel.common.permission;

import android.content.Context;

/**
 * A screen (activity or fragment) that asks for permissions and receives the outcome.
 */
public interface BaseContext {
    Context getContext();

    /**
     * The requestCode is passed back unchanged so requests can be told apart.
     */
    void onPermissionGranted(int requestCode);

    void onPermissionDenied(int requestCode);

    void onPermissionPermanentlyDenied(int requestCode);
}
