package com.belvaren.candyapps;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.MenuItem;
import android.widget.SearchView;

/**
 * Listens to the action bar's SearchView. A submitted query or a clicked suggestion collapses the
 * search item; the listeners return false so the SearchView itself starts the search
 * (ACTION_SEARCH) for its searchable activity, SearchActivity, which saves the recent query.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SearchWatcher implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
	private final MenuItem mSearchItem;

	public SearchWatcher(MenuItem searchItem) {
		mSearchItem = searchItem;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Collapsing closes the search field. The false below still lets the SearchView send the
		// query.
		mSearchItem.collapseActionView();
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// False leaves the SearchView's own handling, such as updating suggestions, in place.
		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		// False lets the SearchView handle the selection itself.
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		mSearchItem.collapseActionView();
		return false;
	}
}
