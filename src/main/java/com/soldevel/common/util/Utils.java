package com.soldevel.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen, status bar and package helpers.
 */
public class Utils {

    /**
     * Draws the status bar with the given colour through paddingView (sized to the status bar) and
     * picks dark status bar icons when isDeepTextColor is true (API 23+).
     */
    public static void initStatusBar(View paddingView, Window window, int color, boolean isDeepTextColor) {
        setTransparentStatusBar(window, paddingView);
        if (paddingView != null) {
            paddingView.setBackgroundColor(color);
        }
        // The light-status-bar flag exists from API 23; older versions keep the system icon
        // colour. Setting or clearing it on the current flags keeps the other visibility bits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (isDeepTextColor) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * Lays the content out under a transparent status bar; paddingView, if any, takes the status
     * bar's height so the content below it is not covered.
     */
    public static void setTransparentStatusBar(Window window, View paddingView) {
        // From API 21 the window draws the bar itself in transparent colour, and LAYOUT_FULLSCREEN
        // with LAYOUT_STABLE lays content under it. The translucent flag is cleared first because
        // it would override the colour set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            View decor = window.getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else {
            // Before API 21 only the translucent flag is available; it also lets content extend
            // under the bar.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (paddingView != null) {
            ViewGroup.LayoutParams lp = paddingView.getLayoutParams();
            // A view without layout params, e.g. one not yet added to a parent, keeps its own
            // height.
            if (lp != null) {
                lp.height = getStatusBarHeight(paddingView.getContext());
                paddingView.setLayoutParams(lp);
            }
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 here, and the empty string in getVersionName, mean the package manager could not find
        // this package.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    private static DisplayMetrics getMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getStatusBarHeight(Context context) {
        return getSystemDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getSystemDimension(context, "navigation_bar_height");
    }

    private static int getSystemDimension(Context context, String name) {
        // getIdentifier returns 0 when the framework defines no dimen of that name, and the height
        // is then reported as 0.
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
