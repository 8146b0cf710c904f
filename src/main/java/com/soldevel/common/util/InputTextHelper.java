/*
 * Enables or disables a main view according to a listener's verdict on a set of EditTexts. The
 * builder collects the fields, the main view and the listener. build() registers the helper as
 * text watcher on each field and evaluates once. After that, every completed edit in any field
 * asks the listener again and applies its answer to the main view's enabled state. Without a main
 * view or a listener, nothing is ever changed.
 */
package com.soldevel.common.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Enables a main view (e.g. a login button) only while the listener accepts the input of the
 * watched fields; re-evaluated on every text change and once on build().
 */
public class InputTextHelper implements TextWatcher {

    public interface OnInputTextListener {
        boolean onInputChange(InputTextHelper helper);
    }

    private final View mMainView;
    private final OnInputTextListener mListener;

    /**
     * Fields added to the builder after build() are not watched, since registration happens only
     * here.
     */
    private InputTextHelper(List<EditText> views, View mainView, OnInputTextListener listener) {
        mMainView = mainView;
        mListener = listener;
        for (EditText view : views) {
            view.addTextChangedListener(this);
        }
        // Evaluated once at construction, so the main view starts in the right state before the
        // user types, e.g. a login button disabled while its fields are empty.
        notifyChanged();
    }

    public static Builder with(Activity activity) {
        return new Builder();
    }

    private void notifyChanged() {
        if (mMainView != null && mListener != null) {
            mMainView.setEnabled(mListener.onInputChange(this));
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only this callback re-evaluates; the other two are required by TextWatcher and do nothing.
     */
    @Override
    public void afterTextChanged(Editable s) {
        notifyChanged();
    }

    public static class Builder {
        private final List<EditText> mViews = new ArrayList<>();
        private View mMainView;
        private OnInputTextListener mListener;

        public Builder addView(EditText view) {
            mViews.add(view);
            return this;
        }

        public Builder setMain(View view) {
            mMainView = view;
            return this;
        }

        public Builder setListener(OnInputTextListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Each call wires a new helper to the same fields, so building twice adds a second watcher
         * to each field.
         */
        public InputTextHelper build() {
            return new InputTextHelper(mViews, mMainView, mListener);
        }
    }
}
