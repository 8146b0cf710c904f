/*
 * Displays an image fitted to the view until the first touch, then switches to a matrix it edits
 * itself. A ScaleGestureDetector changes the zoom around the pinch focus, clamped between 1 and 4,
 * and one-finger moves translate the matrix while zoomed in. mScale tracks the zoom applied on top
 * of the fitted image. mLastX/mLastY hold the previous finger position, with NaN in mLastX meaning
 * no drag is under way. Setting a new drawable goes back to fitted display, and the next touch
 * rebuilds the matrix from there.
 */
package com.elnora.yxc.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Image view of the image viewer: shows the image fitted, zooms it with two fingers (up to four
 * times) and moves it with one finger while zoomed.
 */
public class ZoomImageView extends AppCompatImageView {
    private static final float MAX_SCALE = 4f;
    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private float mLastX = Float.NaN;
    private float mLastY;

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the accumulated zoom: at 3.5 a detector factor of 1.5 would give 5.25, so
                // it stops at 4.
                float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                // postScale composes with the matrix already applied, so only the ratio between
                // new and old zoom is applied; going from 3.5 to 4 applies about 1.143.
                float factor = scale / mScale;
                mScale = scale;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts fitted again.
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // Runs on the first touch after the view was fitted. Copying the fitted matrix first keeps
        // the image where it was when the scale type changes.
        if (getScaleType() != ScaleType.MATRIX) {
            // Zooming starts from the fitted image.
            mMatrix.set(getImageMatrix());
            mScale = 1f;
            setScaleType(ScaleType.MATRIX);
        }
        mScaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // Drags only with a single pointer and no pinch in progress. The first move after the
        // baseline was cleared only records the position.
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
            // At zoom 1 the image stays put, but the position is still tracked, so a later drag
            // starts from the current finger.
            if (!Float.isNaN(mLastX) && mScale > 1f) {
                mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                setImageMatrix(mMatrix);
            }
            mLastX = event.getX();
            mLastY = event.getY();
        } else {
            // The finger count changed: the next move starts a new drag.
            mLastX = action == MotionEvent.ACTION_DOWN ? event.getX() : Float.NaN;
            mLastY = event.getY();
        }
        // Consumes every event while an image is shown, so the detector and the drag see the whole
        // gesture.
        return true;
    }
}
