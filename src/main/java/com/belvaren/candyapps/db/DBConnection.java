package com.belvaren.candyapps.db;

import android.content.Context;

/**
 * The process's one DBHelper, built on the application context, shared by the content provider
 * and WidgetDataAccessor.
 */
public class DBConnection {

	/**
	 * Read and written only inside the synchronized getInstance.
	 */
	private static DBConnection sInstance;

	private final Context mContext;
	private final DBHelper mDbHelper;

	private DBConnection(Context appContext) {
		mContext = appContext;
		mDbHelper = new DBHelper(appContext);
	}

	/**
	 * A new instance is made only when the application context changes, which on a device never
	 * happens (it does between Robolectric tests).
	 */
	public static synchronized DBConnection getInstance(Context context) {
		// The application context is stored, so the singleton never holds an activity.
		Context appContext = context.getApplicationContext();
		// Contexts are compared by identity. A different one builds a new DBHelper.
		if (sInstance == null || sInstance.mContext != appContext) {
			sInstance = new DBConnection(appContext);
		}
		return sInstance;
	}

	public DBHelper getDbHelper() {
		return mDbHelper;
	}
}
