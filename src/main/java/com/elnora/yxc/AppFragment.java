/*
 * Base for fragments that supply a layout id: onCreateView inflates it without attaching it to the
 * container, binds the annotated view fields through ButterKnife, and only then calls init(), so
 * init() can use those fields; onDestroyView releases the binding.
 */
package com.elnora.yxc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.soldevel.common.PermissionFragment;

/**
 * Inflates getLayoutId(), binds the views through the fragment's *_ViewBinding, then calls init().
 */
public abstract class AppFragment extends PermissionFragment {
    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        init();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field makes a later onDestroyView without a new onCreateView skip unbind,
        // which refuses to run twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    protected abstract void init();

    protected abstract int getLayoutId();
}
