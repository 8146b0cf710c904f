/*
 * Pager adapter over a caller-owned array of fragment slots: getCount is the array length, and
 * getItem fills an empty slot from the factory, writing the result back into the shared array so
 * the caller sees it too.
 */
package com.elnora.yxc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elnora.yxc.AppFragment;

/**
 * Pages of the given array; a missing page is made by the factory and stored back into the array.
 */
public class MainFragmentPagerAdapter extends FragmentPagerAdapter {
    private final AppFragment[] mFragments;
    private final FragmentFactory mFactory;

    public MainFragmentPagerAdapter(FragmentManager fm, AppFragment[] fragments, FragmentFactory factory) {
        super(fm);
        mFragments = fragments;
        mFactory = factory;
    }

    @Override
    public Fragment getItem(int position) {
        // A filled slot is returned as is, so the factory runs once per position unless the slot
        // is emptied.
        if (mFragments[position] == null) {
            mFragments[position] = mFactory.newFragment(position);
        }
        return mFragments[position];
    }

    @Override
    public int getCount() {
        return mFragments.length;
    }

    public interface FragmentFactory {
        AppFragment newFragment(int pos);
    }
}
