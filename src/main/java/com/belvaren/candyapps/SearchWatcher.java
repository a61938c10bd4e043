package com.belvaren.candyapps;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.view.MenuItem;
import android.widget.SearchView;

import com.belvaren.candyapps.db.Authority;
import com.belvaren.candyapps.db.DatabaseUtils;

import net.rennevia.utils.SearchUtils;

/**
 * Listens to the action bar's SearchView. A submitted query or a clicked suggestion is saved as a
 * recent query and the search item is collapsed; the listeners return false so the SearchView
 * itself starts the search (ACTION_SEARCH) for its searchable activity.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class SearchWatcher implements SearchView.OnQueryTextListener, SearchView.OnSuggestionListener {
	private final MenuItem mSearchItem;

	public SearchWatcher(MenuItem searchItem) {
		mSearchItem = searchItem;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		onSearch(query);
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		return false;
	}

	@Override
	public boolean onSuggestionSelect(int position) {
		return false;
	}

	@Override
	public boolean onSuggestionClick(int position) {
		// The recent-queries provider gives each row's query in SUGGEST_COLUMN_QUERY.
		Cursor c = getSearchView().getSuggestionsAdapter().getCursor();
		if (c != null && c.moveToPosition(position)) {
			onSearch(DatabaseUtils.getString(c, SearchManager.SUGGEST_COLUMN_QUERY));
		}
		return false;
	}

	private SearchView getSearchView() {
		return (SearchView) mSearchItem.getActionView();
	}

	private void onSearch(String query) {
		Context context = getSearchView().getContext();
		SearchUtils.saveSimpleQuery(context, query, Authority.SUGGESTION_PROVIDER_AUTHORITY);
		mSearchItem.collapseActionView();
	}
}
