/*
 * Loads the favorites table, newest first, on a background thread through the content provider. It
 * holds the latest cursor so that cursor can be closed when loading restarts or the loader is
 * reset.
 */
package com.belvaren.candyapps.db;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

public class FavoritesLoader extends AsyncTaskLoader<Cursor> {

	/**
	 * Last cursor produced by loadInBackground; onStartLoading and onReset close it.
	 */
	Cursor cursor;

	public FavoritesLoader(Context context) {
		super(context);
	}

	@Override
	public Cursor loadInBackground() {
		cursor = getFavsCursor(getContext()); 
		return cursor;
	}
	
	public static Cursor getFavsCursor(Context context){
		return context.getContentResolver().query(
				Schema.uri.favorites,
				Schema.Favorites.COLUMN_NAMES,
				null,
				null,
				Schema.Favorites.DEFAULT_SORT_ORDER);
	}

	@Override
	protected void onStartLoading() {
		if (cursor != null) {
			onReleaseResources(cursor);
		}

		// A reload is forced on every start, and no held result is delivered first.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	public void onCanceled(Cursor data) {
		super.onCanceled(data);

		// A result that arrives after cancellation is closed here, since nothing will use it.
		onReleaseResources(data);
	}

	@Override
	protected void onReset() {
		super.onReset();

		onStopLoading();

		if (cursor != null) {
			onReleaseResources(cursor);
			cursor = null;
		}

	}

	/**
	 * Helper method to take care of releasing resources associated with an
	 * actively loaded data set.
	 */
	protected void onReleaseResources(Cursor c) {
		try {
			c.close();
		} catch (Exception e) {e.printStackTrace();}
	}

}
