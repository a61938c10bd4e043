/*
 * Implements the action-bar API by delegating to the platform ActionBar the activity already has.
 * Tabs go straight into the bar's tab navigation. endSetUpTabs and isTabSetUp keep the base
 * defaults: a no-op and always true.
 */
package com.belvaren.candyapps.support;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

public class ActionBarHelperHoneycomb extends ActionBarHelper {
	ActionBar mActionBar;
	protected ActionBarHelperHoneycomb(FragmentActivity activity) {
		super(activity);
		mActionBar = mActivity.getActionBar();
	}

	@Override
	public void setTitle(String title) {
		mActionBar.setTitle(title);
	}

	@Override
	public void setTitle(int titleRes) {
		mActionBar.setTitle(titleRes);
	}

	@Override
	public void setIcon(int resId) {
        // Logo display is turned off so the icon is shown; setLogo turns it back on.
        mActionBar.setDisplayUseLogoEnabled(false);
		mActionBar.setIcon(resId);
	}

    @Override
    public void setBackShown(boolean shown) {
        mActionBar.setDisplayHomeAsUpEnabled(shown);
    }

    @Override
    public void setLogo(int resId) {
        mActionBar.setDisplayUseLogoEnabled(true);
        mActionBar.setLogo(resId);
    }

    @Override
    public void setUpTabs(boolean isExec) {
        // isExec is ignored; switching the bar to tab navigation is enough.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
    }

    @Override
	public void addTab(CompatTab tab) {
		// getTab() must return a platform ActionBar.Tab, or this cast fails. false adds the tab
		// without selecting it.
		mActionBar.addTab((ActionBar.Tab) tab.getTab(), false);
	}

	@Override
	public void setSelectedTab(int position) {
		mActionBar.setSelectedNavigationItem(position);;
	}

    @Override
    public int getSelectedTab() {
        return mActionBar.getSelectedNavigationIndex();
    }
}
