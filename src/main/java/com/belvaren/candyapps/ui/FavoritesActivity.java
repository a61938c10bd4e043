/*
 * Hosts the favorites list fragment and owns the options menu and the confirmation dialogs for
 * deleting favorites. setFavsListEmpty records whether the list is empty, and onPrepareOptionsMenu
 * rebuilds the menu from that flag each time, offering delete-all only while favorites exist.
 * Deleting one app id or all favorites goes through a DialogFragment shown under a fixed tag. Any
 * earlier dialog with the same tag is removed in the same transaction, so repeated requests do not
 * stack dialogs.
 */
package com.belvaren.candyapps.ui;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.belvaren.candyapps.fragments.DeleteAllFavsConfirmationDialog;
import com.belvaren.candyapps.fragments.DeleteFavConfirmationDialog;
import com.belvaren.candyapps.fragments.FavoritesFragment;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.utils.FragmentUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的收藏页面，activity部分
 * 
 * @see FavoritesFragment
 */
public class FavoritesActivity extends CandyMenuActivity {

	/**
	 * Id of the delete-all item, which is added in code rather than from a menu resource.
	 * onOptionsItemSelected matches against this value.
	 */
	private static final int MENU_DELETE_ALL_FAVS = Menu.FIRST;

	/**
	 * Starts false, so the delete-all item is offered until setFavsListEmpty(true) is called.
	 */
	private boolean isFavsListEmpty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (savedInstanceState == null) {
			final FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment frag = new FavoritesFragment();
			frag.setArguments(FragmentUtils.intentToFragmentArguments(getIntent()));
			// 打开我的收藏页面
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
		// Reuses the discounts layout; the favorites fragment is placed into its R.id.content
		// container.
		return R.layout.activity_discounts;
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		mActionBarHelper.setTitle(R.string.title_favorites);
	}

	/**
	 * 删除所有收藏应用响应
	 */
	public void onDeleteAllFavsRequested() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Removing a dialog already shown under this tag keeps at most one delete-all confirmation
		// attached.
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"delete_all_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		// With the transaction on the back stack, pressing back pops it and dismisses the dialog.
		ft.addToBackStack(null);

		// 生成确认dialog
		DialogFragment newFragment = new DeleteAllFavsConfirmationDialog();
		// 显示确认dialog
		newFragment.show(ft, "delete_all_dialog");
	}

	/**
	 * 删除单个应用响应
	 */
	public void onDeleteFav(String appId) {
		final FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag(
				"delete_item_dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		// 生成确认dialog，并且显示
		final DialogFragment newFragment = DeleteFavConfirmationDialog
				.newInstance(appId);
		newFragment.show(ft, "delete_item_dialog");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case MENU_DELETE_ALL_FAVS:
			onDeleteAllFavsRequested();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first makes each preparation start empty, so the delete-all item is never added
		// twice. onCreateOptionsMenu then adds whatever the base activity contributes.
		menu.clear();

		if (!isFavsListEmpty) {
			menu.add(Menu.NONE, MENU_DELETE_ALL_FAVS, Menu.NONE, R.string.delete_all_favs)
					.setIcon(R.drawable.icon_remove);
		}
		onCreateOptionsMenu(menu);
		return super.onPrepareOptionsMenu(menu);
	}

	public void setFavsListEmpty(boolean isFavsListEmpty) {
		this.isFavsListEmpty = isFavsListEmpty;
	}
}
