package com.belvaren.candyapps.support;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.belvaren.candyapps.lib.R;

/**
 * Shows the tab's fragment in R.id.content: added on first selection, then attached and detached
 * as the tab is selected and left.
 */
public class FragmentTabListener<T extends Fragment> implements CompatTab.CompatTabListener {
    private final FragmentActivity mActivity;
    private final String mTag;
    private final Class<T> mClass;
    private final Bundle mArgs;
    private Fragment mFragment;

    public FragmentTabListener(FragmentActivity activity, String tag, Class<T> clz, Bundle args) {
        mActivity = activity;
        mTag = tag;
        mClass = clz;
        mArgs = args;

        // A fragment restored with the activity state is detached, so it shows only when its tab
        // is selected again.
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        mFragment = fm.findFragmentByTag(mTag);
        if (mFragment != null && !mFragment.isDetached()) {
            fm.beginTransaction().detach(mFragment).commit();
        }
    }

    @Override
    public void onTabSelected(CompatTab tab) {
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        if (mFragment == null) {
            mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
            fm.beginTransaction().add(R.id.content, mFragment, mTag).commit();
        } else {
            fm.beginTransaction().attach(mFragment).commit();
        }
    }

    @Override
    public void onTabUnselected(CompatTab tab) {
        if (mFragment != null) {
            mActivity.getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
        }
    }

    @Override
    public void onTabReselected(CompatTab tab) {
    }
}
