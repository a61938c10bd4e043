/*
 * Keeps the id of the last data row shown for each widget instance, in a private
 * shared-preferences file keyed by widget id. SmallWidgetProvider reads it to pick the next row,
 * its image service writes it after each draw, and onDeleted clears it.
 */
package com.belvaren.candyapps.appwidget;

import android.content.Context;
import android.content.SharedPreferences;

public class WidgetPreferences {

	public static final String PREFS_NAME = "CandyWidgetPrefs";
	/**
	 * Widget id 42 maps to the key "UpdateIndex-42".
	 */
	public static final String PREFS_UPDATE_INDEX_PATTERN = "UpdateIndex-%d";
	
	public static void setLatestDataIndex(Context context, int appWidgetId, String id){
        SharedPreferences config = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor configEditor = config.edit();
        
        configEditor.putString(String.format(PREFS_UPDATE_INDEX_PATTERN, appWidgetId), id);
        configEditor.commit();
	}
	
	public static void clearDataIndex(Context context, int appWidgetId){
        SharedPreferences config = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor configEditor = config.edit();
        
        configEditor.remove(String.format(PREFS_UPDATE_INDEX_PATTERN, appWidgetId));
        configEditor.commit();
	}
	
	public static String getLatestDataIndex(Context context, int appWidgetId){
		 SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Returns null when nothing has been stored for this widget, which makes the reader
			// start at the first row.
			return prefs.getString(String.format(PREFS_UPDATE_INDEX_PATTERN, appWidgetId), null);
	}
}
