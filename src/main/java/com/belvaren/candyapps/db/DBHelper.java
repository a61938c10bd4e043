/*
 * Creates and upgrades the SQLite database that holds the applications log, favorites and widget
 * data tables. onCreate builds all three through DatabaseUtils. onUpgrade picks a path by the old
 * schema version: it runs version-specific cleanup or migration before rebuilding through
 * onCreate, or it drops every table for any other version.
 */
package com.belvaren.candyapps.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "candy.applications.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
	 */
	private static final int DATABASE_VERSION = 3;


	private static final String VARCHAR = "VARCHAR";
	private static final String MONEY = "MONEY";
	private static final String INTEGER = "INTEGER";
	
	public DBHelper(Context context){
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTableFromSQL(db);
	}
	
	private void createTableFromSQL(SQLiteDatabase db) {
		DatabaseUtils.createTable(db, Schema.APPLICATIONS, 
				Schema.Applications._ID,         VARCHAR + " PRIMARY KEY",
				Schema.Applications.TIMESTAMP,   INTEGER,
				Schema.Applications.PACKAGE_NAME,VARCHAR,
				Schema.Applications.VERSION_NAME,VARCHAR,
				Schema.Applications.ACTION_TYPE, VARCHAR
				);

		DatabaseUtils.createTable(db, Schema.FAVORITES,
				Schema.Favorites._ID,              VARCHAR + " PRIMARY KEY",
				Schema.Favorites.TIMESTAMP,        VARCHAR,
				Schema.Favorites.NAME,             VARCHAR,
				Schema.Favorites.PRICE,			  MONEY,
				Schema.Favorites.RATE,			  MONEY,
				Schema.Favorites.ICON,             VARCHAR,
				Schema.Favorites.SHORT_DESC,       VARCHAR,
				Schema.Favorites.MARKET_PACKAGE_ID, VARCHAR,
				Schema.Favorites.PRICE_DROP,       INTEGER,
				Schema.Favorites.OLD_PRICE,        MONEY);
		
		
		// The widget table is keyed on (_id, type), so one app id can appear once per data type,
		// for example both as a discount and as a review.
		DatabaseUtils.createTableWithMultiColumnsPrimary(db, Schema.WIDGET,  
				"PRIMARY KEY (_id, type)",
				Schema.WidgetData._ID,         	    VARCHAR,
				Schema.WidgetData.TIMESTAMP,          VARCHAR,
				Schema.WidgetData.NAME, 				VARCHAR,
				Schema.WidgetData.IMAGE, 				VARCHAR,
				Schema.WidgetData.DESCRIPTION,		VARCHAR,
				Schema.WidgetData.RATE,			 	MONEY,
				Schema.WidgetData.OLD_PRICE,			MONEY,
				Schema.WidgetData.NEW_PRICE,			MONEY,
				Schema.WidgetData.TYPE,				INTEGER);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		switch(oldVersion){
		// Migration errors are printed and swallowed, so onCreate still runs afterwards.
		case 1: try{migrateFromV1(db);}catch(Exception e){e.printStackTrace();}; onCreate(db); break;
		// From version 2, favorites are rebuilt with their rows kept, while the widget table is
		// dropped and recreated empty by onCreate.
		case 2: try{migrateFromV2(db);}catch (Exception e) {e.printStackTrace();}; db.execSQL("DROP TABLE IF EXISTS widget"); onCreate(db); break;
		// Any other old version loses all stored data.
		default: recreateDB(db);break;
		}
	}
	
	private void recreateDB(SQLiteDatabase db){
		DatabaseUtils.dropTable(db, Schema.APPLICATIONS);
		DatabaseUtils.dropTable(db, Schema.FAVORITES);
		DatabaseUtils.dropTable(db, Schema.WIDGET);
		onCreate(db);
	}
	
	private void migrateFromV1(SQLiteDatabase db){
		db.execSQL("DROP TABLE IF EXISTS appplications");
	}
	
	private void migrateFromV2(SQLiteDatabase db){
		final String tempTable = "temporary_favs";
		// The old table is renamed so its rows can be copied into the freshly created favorites
		// table; it is dropped afterwards.
		db.execSQL("ALTER TABLE " + Schema.FAVORITES + " RENAME TO " + tempTable);
		DatabaseUtils.createTable(db, Schema.FAVORITES, 
				Schema.Favorites._ID,              VARCHAR + " PRIMARY KEY",
				Schema.Favorites.TIMESTAMP,        INTEGER,
				Schema.Favorites.NAME,             VARCHAR,
				Schema.Favorites.PRICE,			  MONEY,
				Schema.Favorites.RATE,			  MONEY,
				Schema.Favorites.ICON,             VARCHAR,
				Schema.Favorites.SHORT_DESC,       VARCHAR,
				Schema.Favorites.MARKET_PACKAGE_ID, VARCHAR,
				Schema.Favorites.PRICE_DROP,       INTEGER,
				Schema.Favorites.OLD_PRICE,        MONEY);
		
		// Both column lists come from the same array in the same order, so position i of the
		// SELECT feeds position i of the INSERT.
		db.execSQL("INSERT INTO " + Schema.FAVORITES + "(" + getFavsColumnNames(false) + ")"
				       + " SELECT " 
				         + getFavsColumnNames(true)
				         + " FROM " + tempTable);
		db.execSQL("DROP TABLE " + tempTable);
	}

	// the old favorites table keeps "size" where the new one has "rate"
	private String getFavsColumnNames(boolean secondVersion){
		String result = "";
		result += Schema.Favorites.COLUMN_NAMES[0];
		for(int i = 1; i < Schema.Favorites.COLUMN_NAMES.length; i ++){
			if(secondVersion && Schema.Favorites.RATE.equals(Schema.Favorites.COLUMN_NAMES[i])){
				result += ", size";
			}else{
				result += ", " + Schema.Favorites.COLUMN_NAMES[i];
			}
		}
		return result;
	}
}
