/*
 * Gives activities one action-bar API on every platform version. createInstance and newTab pick a
 * platform-action-bar or a widget-based implementation by SDK level. Subclasses must implement
 * title, icon, back and logo. The filter, search, action and tab hooks are no-ops by default, so
 * each subclass overrides only what its bar supports.
 */
package com.belvaren.candyapps.support;

import android.support.v4.app.FragmentActivity;

public abstract class ActionBarHelper {
	/**
	 * Abstract actions
	 */
	public abstract void setTitle(String title);
	public abstract void setTitle(int titleRes);
	public abstract void setIcon(int resId);
    public abstract void setBackShown(boolean shown);
    public abstract void setLogo(int resId);

	protected FragmentActivity mActivity;

	protected ActionBarHelper(FragmentActivity activity) {
		mActivity = activity;
	}

	/**
	 * API 11 (Honeycomb) and later use the platform action bar; anything older gets the
	 * layout-widget variant.
	 */
	public static ActionBarHelper createInstance(FragmentActivity activity) {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
				? new ActionBarHelperHoneycomb(activity)
				: new ActionBarHelperFroyo(activity);
	}
    /**
     * Optional actions
     */
    public void showPaymentFilterAction() {
        //ignore
    }
    public void showDiscountsFilterAction() {
        // ignore
    }
    public void showSearchAction() {
        // ignore
    }
    public void clearActions() {
        // ignore
    }
	public void setSelectedTab(int position) {
        // ignore
	}
	/**
	 * The default always reports tab 0, because no tabs are tracked here.
	 */
	public int getSelectedTab() {
        // ignore
		return 0;
	}
	public void addTab(CompatTab tab) {
        // ignore
	}

	/**
	 * The resource string itself becomes the tab tag.
	 */
	public CompatTab newTab(int tagRes) {
		return newTab(mActivity.getString(tagRes));
	}

	/**
	 * The same SDK split as createInstance, so tabs match the helper in use.
	 */
	public CompatTab newTab(String tag) {
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB
				? new CompatTabHoneycomb(mActivity, tag)
				: new CompatTabFroyo(mActivity, tag);
	}

	/**
	 * By default tabs count as ready, so callers never wait on helpers that do not override this.
	 */
	public boolean isTabSetUp() {
		return true;
	}

	public void setUpTabs(boolean isExec) {
        // ignore
	}

    public void endSetUpTabs() {
        // ignore
    }
}
