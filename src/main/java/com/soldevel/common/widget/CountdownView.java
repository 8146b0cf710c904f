package com.soldevel.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.soldevel.common.R;

/**
 * SMS code button: a click starts a 60 s countdown ("60s", "59s", ...) during which it is
 * disabled; at the end, or on resetState(), it shows "获取验证码" and is enabled again.
 */
public class CountdownView extends AppCompatTextView implements Runnable {
    private static final int TOTAL_SECONDS = 60;
    private int mSeconds;

    public CountdownView(Context context) {
        super(context);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        // The button is disabled for the whole countdown, so clicks during it neither restart nor
        // reset the count.
        if (!isEnabled()) {
            return false;
        }
        // Started before the click listener runs, so the listener may still call resetState().
        mSeconds = TOTAL_SECONDS;
        setEnabled(false);
        run();
        return super.performClick();
    }

    @Override
    public void run() {
        // The text runs from "60s" down to "1s". The tick after "1s" finds 0 and resets, about 60
        // s after the click.
        if (mSeconds <= 0) {
            resetState();
            return;
        }
        setText(getContext().getString(R.string.common_text_countdown, mSeconds));
        mSeconds--;
        // Each tick posts itself again; only removeCallbacks(this) ends the chain.
        postDelayed(this, 1000);
    }

    public void resetState() {
        removeCallbacks(this);
        setText(R.string.common_text_get_code);
        setEnabled(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending tick so the queue no longer holds or updates a detached view.
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }
}
