package net.rennevia.utils;

import android.content.Context;
import android.provider.SearchRecentSuggestions;

public class SearchUtils {

    /**
     * Each call opens a new suggestions helper for the given authority; mode must match the
     * provider's configured mode.
     */
    public static void deleteHistory(Context ctx, String authority, int mode) {
        SearchRecentSuggestions sRS = new SearchRecentSuggestions(ctx, authority, mode);
        sRS.clearHistory();
    }

    public static void deleteSimpleHistory(Context ctx, String authority) {
        // Mode 1 is the plain queries-only database mode of SearchRecentSuggestions.
        SearchRecentSuggestions sRS = new SearchRecentSuggestions(ctx, authority, 1);
        sRS.clearHistory();
    }

    public static void saveQuery(Context ctx, String query, String authority, int mode) {
        SearchRecentSuggestions sRS = new SearchRecentSuggestions(ctx, authority, mode);
        // The second display line is always null, so only the query text is stored.
        sRS.saveRecentQuery(query, null);
    }

    public static void saveSimpleQuery(Context ctx, String query, String authority) {
        SearchRecentSuggestions sRS = new SearchRecentSuggestions(ctx, authority, 1);
        sRS.saveRecentQuery(query, null);
    }

}
