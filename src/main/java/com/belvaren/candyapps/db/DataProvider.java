package com.belvaren.candyapps.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The provider for Authority.AUTHORITY. The last segment of each Schema.uri names its table
 * (applications, favorites, widget); the caller's selection and arguments go to that table as
 * they are.
 */
public class DataProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		// Nothing is opened here. Each call gets the shared helper through DBConnection.
		return true;
	}

	private DBHelper getHelper() {
		return DBConnection.getInstance(getContext()).getDbHelper();
	}

	private static String getTable(Uri uri) {
		String table = uri.getLastPathSegment();
		// Only these three names pass. Any other uri throws IllegalArgumentException, including
		// one with an id appended, whose last segment is that id.
		if (Schema.APPLICATIONS.equals(table) || Schema.FAVORITES.equals(table) || Schema.WIDGET.equals(table)) {
			return table;
		}
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = getHelper().getReadableDatabase();
		Cursor c = db.query(getTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
		// The cursor watches this uri, so the notifyChange calls below make its observers requery.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	/**
	 * A row with the same key replaces the old one, so adding a favorite twice keeps one row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		// insertWithOnConflict returns -1 when the insert fails, and the returned uri then ends in
		// -1.
		long rowId = db.insertWithOnConflict(getTable(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
		notifyChange(uri);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		int count = db.delete(getTable(uri), selection, selectionArgs);
		// Notifies even when no row matched.
		notifyChange(uri);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		int count = db.update(getTable(uri), values, selection, selectionArgs);
		notifyChange(uri);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is declared for any uri.
		return null;
	}
}
