/*
 * Keeps a tab's label, icon and listener in plain fields for the pre-Honeycomb action bar helper.
 * Each setter returns this for chaining, and getTab returns the wrapper itself because there is no
 * native tab.
 */
package com.belvaren.candyapps.support;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

/**
 * Tab for the TabHost of ActionBarHelperFroyo, which reads the label and calls the callback
 * itself.
 */
public class CompatTabFroyo extends CompatTab {
    private CharSequence mText;
    private Drawable mIcon;
    private CompatTabListener mCallback;

    protected CompatTabFroyo(FragmentActivity activity, String tag) {
        super(activity, tag);
    }

    @Override
    public CompatTabListener getCallback() {
        // Null until setTabListener has been called.
        return mCallback;
    }

    @Override
    public Object getTab() {
        return this;
    }

    @Override
    public CharSequence getText() {
        return mText;
    }

    @Override
    public CompatTab setText(int resId) {
        // The string is resolved from resources when it is set, not when the tab is drawn.
        mText = mActivity.getString(resId);
        return this;
    }

    @Override
    public Drawable getIcon() {
        return mIcon;
    }

    @Override
    public CompatTab setIcon(int resId) {
        // The drawable is loaded immediately and kept for getIcon.
        mIcon = mActivity.getResources().getDrawable(resId);
        return this;
    }

    @Override
    public CompatTab setTabListener(CompatTabListener callback) {
        mCallback = callback;
        return this;
    }
}
