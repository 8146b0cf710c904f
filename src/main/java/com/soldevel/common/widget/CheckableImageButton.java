/*
 * Keeps a checked flag and shows it to drawables as state_checked, so a state-list drawable can
 * switch images. setChecked and toggle change the flag and ask for a drawable refresh. The refresh
 * calls back into onCreateDrawableState, which adds the state only while the flag is set.
 */
package com.soldevel.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.widget.Checkable;

/**
 * Image button with a checked state (state_checked in its drawable state), e.g. a password eye.
 * A click does not toggle it by itself; the click listener decides.
 */
public class CheckableImageButton extends AppCompatImageButton implements Checkable {
    private static final int[] STATE_CHECKED = {android.R.attr.state_checked};
    private boolean mChecked;

    public CheckableImageButton(Context context) {
        super(context);
    }

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setChecked(boolean checked) {
        // Equal values return early, so a repeated call does not rebuild the drawable state.
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        if (mChecked) {
            // Asks the parent for one extra free slot, because mergeDrawableStates writes
            // state_checked into the free space of the array the parent returns.
            return mergeDrawableStates(super.onCreateDrawableState(extraSpace + 1), STATE_CHECKED);
        }
        return super.onCreateDrawableState(extraSpace);
    }
}
