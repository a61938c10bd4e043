package com.belvaren.candyapps.db;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Recent search queries for the SearchView, saved by SearchActivity through SearchUtils, which
 * uses the same queries-only mode.
 */
public class SuggestionProvider extends SearchRecentSuggestionsProvider {

	public SuggestionProvider() {
		// The authority must be the one this provider is declared with.
		setupSuggestions(Authority.SUGGESTION_PROVIDER_AUTHORITY, DATABASE_MODE_QUERIES);
	}
}
