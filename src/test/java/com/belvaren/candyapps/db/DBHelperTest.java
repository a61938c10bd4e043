/*
 * Checks that DBHelper leaves every database in the current layout: a fresh one, and hand-built
 * version 1 and version 2 files that it must upgrade. oldDatabase writes the old tables straight
 * into the file DBHelper uses, seeds one favourite, stamps the version and closes it, so the
 * following getWritableDatabase call takes DBHelper's upgrade path on that file. Each test then
 * passes its database to assertCurrent, which compares all three tables' columns with Schema,
 * reads back the seeded favourite and closes the database.
 */
package com.belvaren.candyapps.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belvaren.candyapps.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's database: a new one gets the three tables, and databases of versions 1 and 2 (built
 * here as DBHelper.onUpgrade describes them) are upgraded keeping the favourites.
 */
public class DBHelperTest extends AppTest {

	/**
	 * The statements must create a favorites table with exactly ten columns, because the row
	 * inserted below gives ten values without naming columns.
	 */
	private static SQLiteDatabase oldDatabase(int version, String... statements) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(
				RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.DATABASE_NAME), null);
		for (String sql : statements) {
			db.execSQL(sql);
		}
		// The fifth value, 4.5, lands in rate for the version 1 layout and in size for version 2,
		// and assertCurrent reads it back as the rate in both cases.
		db.execSQL("INSERT INTO favorites VALUES ('app-7', '1400000000', 'Pocket Notes', 0, 4.5, 'icon', 'notes', 'com.notes', 0, 0)");
		// The stored version makes DBHelper upgrade the file instead of creating it; the raw
		// handle is closed so that only DBHelper's connection is left open.
		db.setVersion(version);
		db.close();
		return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	private static String[] columns(SQLiteDatabase db, String table) {
		// A query over an empty table still reports its column names, so this also works on a
		// fresh database.
		Cursor c = db.query(table, null, null, null, null, null, null);
		try {
			return c.getColumnNames();
		} finally {
			c.close();
		}
	}

	/** The new layout of every table, and the favourite row kept with its rate. */
	private static void assertCurrent(SQLiteDatabase db) {
		// assertArrayEquals compares position by position, so both column order and column names
		// must match Schema.
		assertArrayEquals(Schema.Applications.COLUMN_NAMES, columns(db, Schema.APPLICATIONS));
		assertArrayEquals(Schema.Favorites.COLUMN_NAMES, columns(db, Schema.FAVORITES));
		assertArrayEquals(Schema.WidgetData.COLUMN_NAMES, columns(db, Schema.WIDGET));
		Cursor c = db.query(Schema.FAVORITES, null, null, null, null, null, null);
		c.moveToFirst();
		// Exactly one favourite must survive; an upgrade that duplicated or dropped the row fails
		// here.
		assertEquals(1, c.getCount());
		assertEquals("Pocket Notes", DatabaseUtils.getString(c, Schema.Favorites.NAME));
		// The delta is 0 because 4.5 is exact as a float, so any change to the moved value fails.
		assertEquals(4.5f, DatabaseUtils.getFloat(c, Schema.Favorites.RATE), 0f);
		c.close();
		// The widget key is (_id, type): one id may hold a discount and a review.
		for (int type = 1; type <= 2; type++) {
			ContentValues row = new ContentValues();
			row.put(Schema.WidgetData._ID, "w1");
			row.put(Schema.WidgetData.TYPE, type);
			// insertOrThrow turns a key clash into an exception instead of a -1 result, so the
			// second pass fails unless TYPE is part of the key.
			db.insertOrThrow(Schema.WIDGET, null, row);
		}
		// The database is closed here, so callers must not use it after assertCurrent.
		db.close();
	}

	@Test
	public void newDatabaseHasThreeTables() {
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		// A fresh database has no seeded row, so the favourite that assertCurrent expects is added
		// here, naming only three columns.
		db.execSQL("INSERT INTO favorites (_id, name, rate) VALUES ('app-7', 'Pocket Notes', 4.5)");
		assertCurrent(db);
	}

	@Test
	public void upgradeFromVersion1DropsOldAppsTableAndKeepsFavourites() {
		SQLiteDatabase db = oldDatabase(1,
				"CREATE TABLE appplications (_id VARCHAR PRIMARY KEY, name VARCHAR)",
				"CREATE TABLE favorites (_id VARCHAR PRIMARY KEY, timestamp VARCHAR, name VARCHAR, price MONEY, rate MONEY,"
						+ " icon VARCHAR, short_desc VARCHAR, market_package_id VARCHAR, price_drop INTEGER, old_price MONEY)");
		// sqlite_master holds one row per schema object, so finding no row shows that the upgrade
		// removed the appplications table.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE name = ?", new String[] { "appplications" });
		assertFalse(c.moveToFirst());
		c.close();
		assertCurrent(db);
	}

	@Test
	public void upgradeFromVersion2MovesSizeIntoRateAndRebuildsWidgetTable() {
		// This layout keeps the favourite's 4.5 in size and keys widget by _id alone, so
		// assertCurrent only passes if rate now holds 4.5 and widget accepts one id twice.
		SQLiteDatabase db = oldDatabase(2,
				"CREATE TABLE applications (_id VARCHAR PRIMARY KEY, timestamp INTEGER, package_name VARCHAR,"
						+ " version_name VARCHAR, action_type VARCHAR)",
				"CREATE TABLE favorites (_id VARCHAR PRIMARY KEY, timestamp VARCHAR, name VARCHAR, price MONEY, size MONEY,"
						+ " icon VARCHAR, short_desc VARCHAR, market_package_id VARCHAR, price_drop INTEGER, old_price MONEY)",
				"CREATE TABLE widget (_id VARCHAR PRIMARY KEY, name VARCHAR, image VARCHAR)");
		assertCurrent(db);
	}
}
