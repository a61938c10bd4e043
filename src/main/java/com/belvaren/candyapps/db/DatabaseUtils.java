package com.belvaren.candyapps.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Table helpers for DBHelper and column readers by name. Not android.database.DatabaseUtils.
 */
public class DatabaseUtils {

	/**
	 * nameTypePairs alternate column name and type, e.g. "_id", "VARCHAR PRIMARY KEY". An existing
	 * table is left as it is.
	 */
	public static void createTable(SQLiteDatabase db, String table, String... nameTypePairs) {
		// Table and column text is pasted into the statement, since SQLite cannot bind
		// identifiers. Callers pass the Schema constants.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns(nameTypePairs) + ")");
	}

	/**
	 * Like createTable, with a table constraint such as "PRIMARY KEY (_id, type)" after the columns.
	 */
	public static void createTableWithMultiColumnsPrimary(SQLiteDatabase db, String table, String primaryKey, String... nameTypePairs) {
		// primaryKey comes after the columns and a comma, so it must be a complete table
		// constraint.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columns(nameTypePairs) + ", " + primaryKey + ")");
	}

	public static void dropTable(SQLiteDatabase db, String table) {
		db.execSQL("DROP TABLE IF EXISTS " + table);
	}

	private static String columns(String... nameTypePairs) {
		StringBuilder sb = new StringBuilder();
		// A trailing name without a type is skipped. With no pairs the column list is empty.
		for (int i = 0; i + 1 < nameTypePairs.length; i += 2) {
			if (i > 0) {
				sb.append(", ");
			}
			sb.append(nameTypePairs[i]).append(' ').append(nameTypePairs[i + 1]);
		}
		return sb.toString();
	}

	public static String getString(Cursor c, String column) {
		// The column must be in the cursor's projection. getColumnIndex gives -1 otherwise.
		return c.getString(c.getColumnIndex(column));
	}

	public static float getFloat(Cursor c, String column) {
		return c.getFloat(c.getColumnIndex(column));
	}

	public static int getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	public static long getLong(Cursor c, String column) {
		return c.getLong(c.getColumnIndex(column));
	}

	/**
	 * Leaves the cursor on the first row whose column equals value and returns true; with no such
	 * row the cursor ends after the last row and this returns false.
	 */
	public static boolean moveCursorTo(Cursor c, String column, String value) {
		// Starting before the first row makes the search cover every row, whatever the cursor's
		// current position.
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			// A null column value never matches. value itself must not be null.
			if (value.equals(getString(c, column))) {
				return true;
			}
		}
		return false;
	}
}
