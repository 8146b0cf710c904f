package me.dm7.barcodescanner.core;

import android.content.Context;

/**
 * Viewfinder of the page's scanner view.
 */
public class ViewFinderView1 {

    public static int calcCameraHeight(Context context, int screenWidth, int usableScreenHeight) {
        return 0;
    }
}
