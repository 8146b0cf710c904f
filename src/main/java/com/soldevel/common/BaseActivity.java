package com.soldevel.common;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldevel.common.util.Utils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.AutoDisposeConverter;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

/**
 * Base screen: sets the layout from getLayoutId(), finds the optional title-bar views (any may be
 * null), makes the status bar transparent unless isUseImmersion() is false, then calls
 * onViewCreated.
 */
public abstract class BaseActivity extends PermissionActivity {
    protected ImageView ivLeft, ivRight;
    protected TextView tvLeft, tvRight;
    protected View actionBar, dot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookups below only find views once the layout is set.
        setContentView(getLayoutId());
        ivLeft = findViewById(R.id.iv_left);
        ivRight = findViewById(R.id.iv_right);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        actionBar = findViewById(R.id.action_bar);
        dot = findViewById(R.id.dot);
        // Runs before onViewCreated, so subclasses find the status bar view already sized.
        if (isUseImmersion()) {
            Utils.setTransparentStatusBar(getWindow(), getStatusBarPaddingView());
        }
        // Last step: the layout and the title-bar fields are set by now.
        onViewCreated(savedInstanceState);
    }

    /**
     * Layout resource set as the content view in onCreate.
     */
    public abstract int getLayoutId();

    public void onViewCreated(Bundle savedInstanceState) {
    }

    /**
     * Override with false to leave the system status bar as it is.
     */
    protected boolean isUseImmersion() {
        return true;
    }

    /**
     * The view that stands in for the status bar under an immersive layout, or null if the layout
     * has none.
     */
    public View getStatusBarPaddingView() {
        return findViewById(R.id.status_bar_view);
    }

    /**
     * Disposes the subscription when this activity is destroyed.
     */
    public <T> AutoDisposeConverter<T> bindAutoDispose() {
        // Pass to as() on an Rx stream.
        return AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY));
    }
}
