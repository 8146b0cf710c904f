package com.elnora.yxc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Image view of the image viewer.
 */
public class ZoomImageView extends ImageView {

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
