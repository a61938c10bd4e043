/*
 * Base for the main-screen lists: it turns on the options menu, resets the host's action bar to a
 * search action and inflates a menu with search, settings and feedback entries. From Honeycomb on,
 * onCreateOptionsMenu wires the menu's SearchView to a SearchWatcher. onOptionsItemSelected opens
 * settings or a feedback dialog and hands any other item to the base class. Subclasses can swap
 * the menu through getMenuId.
 */
package com.belvaren.candyapps.fragments;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import com.belvaren.candyapps.SearchWatcher;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.AppsActivity;
import com.belvaren.candyapps.ui.SettingsActivity;

public class MainScreenFragment extends RetainedListFragment
{

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		((AppsActivity)getActivity()).getActionBarHelper().clearActions();
		((AppsActivity)getActivity()).getActionBarHelper().showSearchAction();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	
	/**
	 * Any override must still contain R.id.menu_search, which the Honeycomb branch looks up.
	 */
	protected int getMenuId()
	{
		return R.menu.common;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		inflater.inflate(getMenuId(), menu);
		// SearchView exists only from Honeycomb on; earlier versions get the menu without a wired
		// search view.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			MenuItem searchMenu = menu.findItem(R.id.menu_search);
			SearchView searchView = (SearchView)searchMenu.getActionView();
			// One watcher handles both query text and suggestion clicks and is given the menu
			// item.
			SearchWatcher watcher = new SearchWatcher(searchMenu);
			searchView.setOnQueryTextListener(watcher);
			searchView.setOnSuggestionListener(watcher);
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		if (item.getItemId() == R.id.settings)
		{
			onSettings();
		}
		else if (item.getItemId() == R.id.send_feedback)
		{
			onSendFeedback();
		}
		else
		{
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	private void onSettings()
	{
		Intent intent = new Intent(getActivity(), SettingsActivity.class);
		startActivity(intent);
	}

	private void onSendFeedback()
	{
		// Any feedback dialog already under the same tag is removed in the same transaction, so
		// only one shows, and the back stack entry lets Back close it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("feedback_dialog");
		if (prev != null)
			ft.remove(prev);
		ft.addToBackStack(null);
		SendFeedbackFragment frag = new SendFeedbackFragment();
		frag.show(ft, "feedback_dialog");
	}
}
