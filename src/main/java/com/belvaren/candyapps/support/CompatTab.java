/*
 * Describes a tab independent of the platform. The activity and tag are fixed at construction and
 * a layout resource id is stored here; text, icon, listener and the underlying platform tab object
 * come from subclasses. The setters return the tab so calls can be chained.
 */
package com.belvaren.candyapps.support;

import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;

public abstract class CompatTab {
    protected FragmentActivity mActivity;
    protected String mTag;
    protected CompatTab(FragmentActivity activity, String tag) {
        mActivity = activity;
        mTag = tag;
    }

    /**
     * 0 until setLayout is called.
     */
    private int layoutResId;

    public abstract CompatTabListener getCallback();

    public abstract Object getTab();

    public abstract CharSequence getText();

    public abstract CompatTab setText(int resId);

    public abstract Drawable getIcon();

    public abstract CompatTab setIcon(int resId);

    public abstract CompatTab setTabListener(CompatTabListener callback);

    /**
     * The widget-based helper calls onTabSelected and onTabUnselected on tab changes;
     * onTabReselected is not called there.
     */
    public interface CompatTabListener {
        public void onTabSelected(CompatTab tab);
        public void onTabUnselected(CompatTab tab);
        public void onTabReselected(CompatTab tab);
    }

    public int getLayout(){
        return layoutResId;
    }
    /**
     * Returns this so setters can be chained.
     */
    public CompatTab setLayout(int resId){
        layoutResId = resId;
        return this;
    }

    public String getTag() {
        return mTag;
    }
}
