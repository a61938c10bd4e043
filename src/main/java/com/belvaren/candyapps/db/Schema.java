/*
 * Names the tables, columns and content URIs shared by DBHelper, the content resolver callers and
 * the widget code. Each nested column class lists one table's column names. Its COLUMN_NAMES array
 * gives the order used for projections and, for favorites, for the migration copy. Path and uri
 * map each table name onto a content URI under Authority.AUTHORITY.
 */
package com.belvaren.candyapps.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class Schema {
	
	public static final String FAVORITES = "favorites";
	public static final String APPLICATIONS = "applications";
	public static final String WIDGET = "widget";

	public static final class Applications implements BaseColumns{
		public static final String PACKAGE_NAME = "package_name";
		public static final String VERSION_NAME = "version_name";
		public static final String TIMESTAMP = "timestamp";
		public static final String ACTION_TYPE = "action_type";
		public static final String DEFAULT_SORT_ORDER = "timestamp DESC";
		/**
		 * AppEventsReceiver writes these values into ACTION_TYPE.
		 */
		public static final String INSTALLED = "installed";
		public static final String DELETED = "deleted";

		public static final String [] COLUMN_NAMES = new String [] {
			_ID,
			TIMESTAMP,
			PACKAGE_NAME,
			VERSION_NAME,
			ACTION_TYPE
		};
	}
	
	public static final class Favorites implements BaseColumns{
		public static final String NAME       = "name";
		public static final String PRICE      = "price";
		public static final String RATE     = "rate";
		public static final String ICON 	  = "icon";
		public static final String TIMESTAMP = "timestamp";
		public static final String SHORT_DESC   = "short_desc";
		public static final String MARKET_PACKAGE_ID  = "market_package_id";
		public static final String PRICE_DROP   = "price_drop";
		public static final String OLD_PRICE = "old_price";	
		public static final String DEFAULT_SORT_ORDER = "timestamp DESC";
		
		/**
		 * Order matters here: DBHelper.getFavsColumnNames walks this array to build matching
		 * INSERT and SELECT lists, and entry 0 is never swapped for "size".
		 */
		public static final String [] COLUMN_NAMES = new String [] {
			_ID,
			TIMESTAMP,
			NAME,
			PRICE,
			RATE,
			ICON,
			SHORT_DESC,
			MARKET_PACKAGE_ID,
			PRICE_DROP,
			OLD_PRICE
		};
	}
	
	public static final class WidgetData implements BaseColumns{
		public static final String NAME        = "name";
		public static final String IMAGE       = "image";
		public static final String DESCRIPTION = "description";
		public static final String RATE     = "rate";
		public static final String TIMESTAMP = "timestamp";
		public static final String OLD_PRICE = "old_price";
		public static final String NEW_PRICE = "new_price";
		public static final String TYPE = "type";
		public static final String DISCOUNTS_SORT_ORDER = "timestamp ASC";
		public static final String DEFAULT_SORT_ORDER = "timestamp DESC";

		/**
		 * Values stored in the TYPE column; the small widget reads only TYPE_DISCOUNT rows.
		 */
		public static final int TYPE_DISCOUNT = 1;
		public static final int TYPE_REVIEW = 2;
		public static final int TYPE_COLLECTION = 3;
		
		public static final String [] COLUMN_NAMES = new String [] {
			_ID,          
			TIMESTAMP,       
			NAME, 				
			IMAGE, 				
			DESCRIPTION,		
			RATE,			 
			OLD_PRICE,			
			NEW_PRICE,	
			TYPE
		};
	}
	
	public static final class Path{
		public static final String applications  = Schema.APPLICATIONS;
		public static final String favorites     = Schema.FAVORITES;
		public static final String widgetData   = Schema.WIDGET;
	}

	public static final class uri{
		private static final Uri root = Uri.parse("content://" + Authority.AUTHORITY + "/");
		public static final Uri applications = Uri.withAppendedPath(root, Path.applications);
		public static final Uri favorites = Uri.withAppendedPath(root, Path.favorites);
		public static final Uri widgetData = Uri.withAppendedPath(root, Path.widgetData);
	}
}
