/*
 * Implements the action-bar API for pre-Honeycomb devices. It uses an ActionBar widget found in
 * the activity layout and a TabHost used only as a tab strip. Tabs are kept in a map keyed by tag,
 * so the TabHost's tag-based change events can be turned into onTabUnselected/onTabSelected calls
 * on the matching CompatTab callbacks. setUpTabs must run before addTab, endSetUpTabs,
 * setSelectedTab or getSelectedTab, because each of them uses the TabHost it finds.
 */
package com.belvaren.candyapps.support;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.belvaren.candyapps.DiscountsFilterController;
import com.belvaren.candyapps.PaymentFilterController;
import com.belvaren.candyapps.lib.R;
import com.belvaren.view.DiscountsPopupView;
import com.belvaren.view.DiscountsSortingType;
import com.belvaren.view.LegacyPaymentSortable;
import com.belvaren.view.PopupView;
import com.markupartist.android.widget.ActionBar;

import java.util.HashMap;

public class ActionBarHelperFroyo extends ActionBarHelper {
	private ActionBar mActionBar;
    /**
     * Created on the first addTab; null until then, which the tab listener checks for.
     */
    private HashMap<String, CompatTab> mTabs;
	/**
	 * Null until setUpTabs runs.
	 */
	private TabHost mTabHost;
	protected ActionBarHelperFroyo(FragmentActivity activity) {
		super(activity);
		// The activity layout must contain a view with R.id.actionbar; every method below calls
		// into it.
		mActionBar = (ActionBar) activity.findViewById(R.id.actionbar);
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
	public void setIcon(final int resId) {
		// The home button shows resId, and tapping it finishes the activity.
		mActionBar.setHomeAction(new ActionBar.Action() {

			@Override
			public void performAction(View view) {
				mActivity.finish();
			}

			@Override
			public int getDrawable() {
				return resId;
			}
		});
	}

    @Override
    public void setBackShown(boolean shown) {
        // false does nothing, so a back arrow that is already set stays.
        if (shown) {
            mActionBar.setHomeLogo(R.drawable.back_arrow);
        }
    }
    @Override
    public void showSearchAction() {
        // Each call adds another search button; clearActions removes all added actions.
        mActionBar.addAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                mActivity.onSearchRequested();
            }

            @Override
            public int getDrawable() {
                return R.drawable.ic_action_search;
            }
        });
    }

    @Override
    public void clearActions() {
        mActionBar.removeAllActions();
    }

    private PopupView createPaymentSwitchPopup(Context context) {
        PopupView payment_popup = new PopupView(context);
        // The popup opens on the stored payment filter choice.
        payment_popup.setCurrentChoice(PaymentFilterController.getPaymentFlag(context));
        payment_popup.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.btn_all,0);
        // The activity must implement LegacyPaymentSortable, or the cast fails when a choice is
        // made.
        payment_popup.setSwitchListener(new PopupView.onSwitchListener() {
            @Override
            public void onPaid() {
                ((LegacyPaymentSortable) mActivity).onSort(R.id.action_sort_paid);
            }

            @Override
            public void onFree() {
                ((LegacyPaymentSortable) mActivity).onSort(R.id.action_sort_free);
            }

            @Override
            public void onAll() {
                ((LegacyPaymentSortable) mActivity).onSort(R.id.action_sort_all);
            }
        });
        return payment_popup;
    }

    private DiscountsPopupView createDiscountsSwitchPopup(Context context) {
        DiscountsPopupView sales_popup = new DiscountsPopupView(context);
        sales_popup.setCurrentChoice(DiscountsFilterController.getSortingFlag(context));
        sales_popup.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.btn_all,0);
        // The activity must implement DiscountsSortingType for these casts to succeed.
        sales_popup.setSaleSwitchListener(new DiscountsPopupView.onSaleSwitchListener() {
            @Override
            public void onPrice() {
                ((DiscountsSortingType) mActivity).onSort(R.id.action_sort_price);
            }

            @Override
            public void onDate() {
                ((DiscountsSortingType) mActivity).onSort(R.id.action_sort_date);
            }

            @Override
            public void onRating() {
                ((DiscountsSortingType) mActivity).onSort(R.id.action_sort_rating);
            }
        });
        return sales_popup;
    }

    @Override
    public void showPaymentFilterAction() {
        PopupView payment_option = createPaymentSwitchPopup(mActivity);
        // Each call inserts another popup view at position 0.
        mActionBar.addActionView(payment_option, 0);
    }

    @Override
    public void showDiscountsFilterAction() {
        DiscountsPopupView sales_option = createDiscountsSwitchPopup(mActivity);
        mActionBar.addActionView(sales_option, 0);
    }

    @Override
    public void setLogo(int resId) {
        mActionBar.setTitleLogo(resId);
    }

    @Override
    public boolean isTabSetUp() {
        // True only once the host has been found and at least one tab indicator has been added.
        return mTabHost != null && mTabHost.getTabWidget().getChildCount() != 0;
    }

	@Override
	public void setUpTabs(boolean isExec) {
		// The lookup and TabHost.setup() run only on the first call; setup() is needed before tabs
		// can be added to a TabHost outside a TabActivity.
		if (mTabHost == null) {
			mTabHost = (TabHost) mActivity.findViewById(android.R.id.tabhost);
			mTabHost.setup();
            // With isExec false, the caller must call endSetUpTabs later to get selection
            // callbacks.
            if (isExec) {
                endSetUpTabs();
            }
		}
	}
    @Override
    public void endSetUpTabs() {
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            // Held by the listener itself, so it survives between changes. Unselect is never sent
            // before the first change.
            CompatTab mLastOpenedTab = null;
            @Override
            public void onTabChanged(String tabId) {
                System.out.println("onTabChanged "+tabId+" "+mTabs);
                if (mTabs != null) {
                    CompatTab newTab = mTabs.get(tabId);
                    // Example: switching from tag "a" to tag "b" calls onTabUnselected on tab a,
                    // then onTabSelected on tab b. An unknown tag gets no select, and the stored
                    // tab becomes null.
                    if (mLastOpenedTab != null) {
                        mLastOpenedTab.getCallback().onTabUnselected(mLastOpenedTab);
                    }
                    if (newTab != null) {
                        newTab.getCallback().onTabSelected(newTab);
                    }
                    mLastOpenedTab = newTab;
                }
            }
        });
    }

	@Override
	public void addTab(CompatTab tab) {
		TabHost.TabSpec spec = newTab(tab.getTag(), tab.getText(), 0);
        if (mTabs == null) {
            mTabs = new HashMap<String, CompatTab>();
        }
        // The tab goes into the map before the host adds it. If adding it makes it the current tab
        // and the host reports the change, the listener can already find it by tag.
        mTabs.put(tab.getTag(), tab);
		mTabHost.addTab(spec);
	}

	private TabHost.TabSpec newTab(String tag, CharSequence label, int tabContentId) {
		// Inflated with the tabs widget as parent so layout params apply, but not attached
		// (false); the TabHost attaches the indicator itself.
		View indicator = LayoutInflater.from(mActivity).inflate(
				R.layout.tab,
				(ViewGroup) mActivity.findViewById(android.R.id.tabs),
				false);
		((TextView) indicator.findViewById(R.id.text)).setText(label);

		TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag);
		tabSpec.setIndicator(indicator);
		// Each tab's content is an empty view with zero minimum size, so the TabHost only provides
		// the strip and reports selection.
		tabSpec.setContent(new DummyTabFactory(mActivity));
		return tabSpec;
	}

	@Override
	public void setSelectedTab(int position) {
		// A change of position makes the TabHost fire onTabChanged, which drives the CompatTab
		// callbacks.
		mTabHost.setCurrentTab(position);
	}

    @Override
    public int getSelectedTab() {
        return mTabHost.getCurrentTab();
    }

	public static class DummyTabFactory implements TabHost.TabContentFactory {
		private final Context mContext;

		public DummyTabFactory(Context context) {
			mContext = context;
		}

		@Override
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}
	}
}
