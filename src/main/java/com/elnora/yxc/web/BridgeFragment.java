package com.elnora.yxc.web;

import android.view.View;

import com.elnora.yxc.AppFragment;
import com.elnora.yxc.R;

/**
 * JS-bridge debug buttons.
 */
public class BridgeFragment extends AppFragment {

    @Override
    protected void init() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bridge;
    }

    void onViewClick(View view) {
    }
}
