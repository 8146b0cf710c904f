package me.dm7.barcodescanner.core;

import android.content.Context;
import android.graphics.Rect;

/**
 * The library's ViewFinderView with the frame of the page's scanner view: a centred square of 3/4 of the
 * width, with a margin above and below, as calcCameraHeight sizes that view.
 */
public class ViewFinderView1 extends ViewFinderView {
    private static final int MARGIN_DP = 24;
    private Rect mFrame;

    public ViewFinderView1(Context context) {
        super(context);
    }

    /**
     * The height the scanner view needs: the square frame (3/4 of the screen width) plus the margins,
     * at most the usable screen height.
     */
    public static int calcCameraHeight(Context context, int screenWidth, int usableScreenHeight) {
        return Math.min(screenWidth * 3 / 4 + 2 * margin(context), usableScreenHeight);
    }

    private static int margin(Context context) {
        return Math.round(MARGIN_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public synchronized void updateFramingRect() {
        int side = Math.min(getWidth() * 3 / 4, getHeight() - 2 * margin(getContext()));
        if (side <= 0) {
            mFrame = null;
            return;
        }
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        mFrame = new Rect(left, top, left + side, top + side);
    }

    @Override
    public Rect getFramingRect() {
        return mFrame;
    }
}
