package com.elnora.yxc.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Hides the top and bottom views of a page while the soft keyboard covers part of the window, and
 * keeps offsetPx of padding below the root's content meanwhile.
 */
public class FitsKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View mRoot;
    private final Window mWindow;
    private final int mOffset;
    private final int mPaddingBottom;
    private View mTopView;
    private View mBottomView;
    private boolean mShown;

    public FitsKeyboard(View root, Window window) {
        this(root, window, 0);
    }

    public FitsKeyboard(View root, Window window, int offsetPx) {
        mRoot = root;
        mWindow = window;
        mOffset = offsetPx;
        mPaddingBottom = root.getPaddingBottom();
    }

    public void enable(View topView, View bottomView) {
        mTopView = topView;
        mBottomView = bottomView;
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void cancel() {
        mRoot.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        View decor = mWindow.getDecorView();
        Rect frame = new Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int height = decor.getHeight();
        boolean shown = height > 0 && height - frame.height() > height / 4;
        if (shown == mShown) {
            return;
        }
        mShown = shown;
        int visibility = shown ? View.GONE : View.VISIBLE;
        if (mTopView != null) {
            mTopView.setVisibility(visibility);
        }
        if (mBottomView != null) {
            mBottomView.setVisibility(visibility);
        }
        mRoot.setPadding(mRoot.getPaddingLeft(), mRoot.getPaddingTop(), mRoot.getPaddingRight(),
                shown ? mPaddingBottom + mOffset : mPaddingBottom);
    }
}
