/*
 * Shows discounted apps in a DiscountsFragment and lets the user choose a sort order from the
 * options menu. The chosen order is stored as a numeric flag through DiscountsFilterController.
 * The sort item's title is then refreshed from the controller's selected-filter text, and the
 * fragment in R.id.content is told to reload. Analytics resume and pause calls bracket the visible
 * lifetime.
 */
package com.belvaren.candyapps.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.belvaren.candyapps.DiscountsFilterController;
import com.belvaren.candyapps.fragments.DiscountsFragment;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.utils.FragmentUtils;
import com.belvaren.view.DiscountsSortingType;
import com.umeng.analytics.MobclickAgent;

/**
 * 折扣应用页面，activity部分
 * 
 * @see DiscountsFragment
 */
public class DiscountsActivity extends CandyMenuActivity implements
		DiscountsSortingType {

	/**
	 * Built in onCreate before the options menu exists, so setSorting can read its selected-filter
	 * text when the menu is created.
	 */
	private DiscountsFilterController filterController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 折扣检索的缓存类
		filterController = new DiscountsFilterController(this);

		// A restored activity already has its fragment back from the fragment manager, so one is
		// added only on first creation.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment frag = new DiscountsFragment();
			frag.setArguments(FragmentUtils.intentToFragmentArguments(getIntent()));
			ft.add(R.id.content, frag);
			ft.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.activity_discounts;
	}

	@Override
	protected int getMenuId() {
		return R.menu.discounts_menu;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final boolean result = super.onCreateOptionsMenu(menu);
		setSorting(menu.findItem(R.id.action_sort));
		return result;
	}

	private void setSorting(MenuItem item) {
		// The sort item may be absent from the menu, in which case the title is left alone.
		if (item != null) {
			item.setTitle(filterController.getSelectedFilterText());
		}
	}

	@Override
	public void onSort(int id) {
		// 记录选择的检索方式：日期为1，价格为2，其他为0
		if (id == R.id.action_sort_date) {
			DiscountsFilterController.saveSortingFlag(this, 1);
		} else if (id == R.id.action_sort_price) {
			DiscountsFilterController.saveSortingFlag(this, 2);
		} else {
			DiscountsFilterController.saveSortingFlag(this, 0);
		}
		// 更新检索结果页面
		updateFragment();
	}

	/**
	 * Saves the flag and reloads through the int overload, retitles the tapped item, then
	 * invalidates the menu so onCreateOptionsMenu reads the title again from the controller.
	 */
	public void onSort(MenuItem item) {
		onSort(item.getItemId());
		setSorting(item);
		invalidateOptionsMenu();
	}

	/**
	 * 更新折扣应用fragment
	 */
	void updateFragment() {
		final Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.content);
		// The instanceof test also covers an empty container or a different fragment type, in
		// which case nothing reloads.
		if (f instanceof DiscountsFragment) {
			((DiscountsFragment) f).switchFragmentContent(this);
		}
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		mActionBarHelper.setTitle(R.string.title_discounts);
	}
}
