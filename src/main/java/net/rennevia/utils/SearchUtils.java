/*
 * Static helpers that save a query to, or clear, the recent-suggestions store behind a given
 * provider authority, building a new SearchRecentSuggestions on each call. The Simple variants fix
 * the mode to DATABASE_MODE_QUERIES, while the others take it from the caller, and it should match
 * the mode the provider was set up with.
 */
package net.rennevia.utils;

import android.content.Context;
import android.content.SearchRecentSuggestionsProvider;
import android.provider.SearchRecentSuggestions;

public class SearchUtils {

    public static void deleteHistory(Context ctx, String authority, int mode) {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(ctx, authority, mode);
        suggestions.clearHistory();
    }

    public static void deleteSimpleHistory(Context ctx, String authority) {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(ctx, authority, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
        suggestions.clearHistory();
    }

    public static void saveQuery(Context ctx, String query, String authority, int mode) {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(ctx, authority, mode);
        // The second line of the suggestion is null, so only the query text is stored.
        suggestions.saveRecentQuery(query, null);
    }

    public static void saveSimpleQuery(Context ctx, String query, String authority) {
        SearchRecentSuggestions suggestions = new SearchRecentSuggestions(ctx, authority, SearchRecentSuggestionsProvider.DATABASE_MODE_QUERIES);
        suggestions.saveRecentQuery(query, null);
    }

}
