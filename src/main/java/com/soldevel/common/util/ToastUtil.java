/*
 * Shows short toasts with the application context stored by init(), which must run first: before
 * it, every toast call does nothing. Calls on the main thread show at once; calls from other
 * threads are posted to a main-looper handler.
 */
package com.soldevel.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short toasts on the application context; callable from any thread (posts to the main thread).
 */
public class ToastUtil {
    private static Context sContext;
    private static Handler sHandler;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Resolves the text through the same stored context, so a call before init() is also a no-op.
     */
    public static void toast(int resId) {
        if (sContext != null) {
            toast(sContext.getString(resId));
        }
    }

    public static void toast(final String msg) {
        if (sContext == null || msg == null) {
            return;
        }
        // A toast must be created on a thread with a looper; posting lets background callers use
        // it too.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
        } else {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
