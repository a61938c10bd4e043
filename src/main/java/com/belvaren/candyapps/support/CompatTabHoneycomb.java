/*
 * Adapts a native ActionBar.Tab to CompatTab. The text and icon are read from and written to the
 * native tab, and each select, unselect or reselect event reaches the listener with this wrapper
 * rather than the native tab.
 */
package com.belvaren.candyapps.support;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

/**
 * Wraps a native action bar tab; its events go to the CompatTabListener, which makes its own
 * support transactions, so the platform transaction is left unused.
 */
public class CompatTabHoneycomb extends CompatTab implements ActionBar.TabListener {
    private ActionBar.Tab mTab;
    private CompatTabListener mCallback;

    protected CompatTabHoneycomb(FragmentActivity activity, String tag) {
        super(activity, tag);
        // The activity must already have its action bar, because the native tab is created from it
        // here.
        mTab = activity.getActionBar().newTab();
    }

    @Override
    public CompatTabListener getCallback() {
        return mCallback;
    }

    @Override
    public Object getTab() {
        // Returns the native ActionBar.Tab, not this wrapper.
        return mTab;
    }

    @Override
    public CharSequence getText() {
        return mTab.getText();
    }

    @Override
    public CompatTab setText(int resId) {
        mTab.setText(resId);
        return this;
    }

    @Override
    public Drawable getIcon() {
        return mTab.getIcon();
    }

    @Override
    public CompatTab setIcon(int resId) {
        mTab.setIcon(resId);
        return this;
    }

    @Override
    public CompatTab setTabListener(CompatTabListener callback) {
        // The callback is stored before this object registers as the tab's listener, so no
        // forwarded event finds it unset.
        mCallback = callback;
        // ActionBar.addTab refuses a tab without a listener.
        mTab.setTabListener(this);
        return this;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // mCallback is null until setTabListener runs, so the tab must not be selected before
        // then.
        mCallback.onTabSelected(this);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        mCallback.onTabUnselected(this);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        mCallback.onTabReselected(this);
    }
}
