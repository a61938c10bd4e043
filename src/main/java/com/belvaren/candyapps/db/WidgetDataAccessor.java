/*
 * Pages through the stored widget table for a widget that rotates through three item kinds:
 * discount pages of three rows in ascending timestamp order, and single review or collection rows
 * in descending order. Positions are the last shown id per type, passed in by callers.
 * getWidgetData turns an id into the next or previous page of its type, getNextWidgetData and
 * getPrevWidgetData move across types, and the two entity methods wrap the resulting cursor.
 * Stepping back also rewrites the stored ids in SharedPreferences, and paging wraps around at both
 * ends of each type.
 */
package com.belvaren.candyapps.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.belvaren.candyapps.entities.CollectionShortEntity;
import com.belvaren.candyapps.entities.DiscountsContainerEntity;
import com.belvaren.candyapps.entities.ReviewShortEntity;
import com.belvaren.candyapps.entities.WidgetDataEntity;

import java.util.Date;

// widget item types: 1 - discounts, 2 - reviews, 3 - collections
public class WidgetDataAccessor {
	
	/**
	 * Number of types the cross-type search steps through, and rows read per step: one for reviews
	 * and collections, three for a discount page.
	 */
	public static final int TYPES_AMOUNT = 3;
	public static final int OTHER_ITEMS_PER_CALL = 1;
	public static final int DISCOUNT_ITEMS_PER_CALL = 3;
	
	/**
	 * returns next or previous discounts entity for the specific widget
	 */
	public static DiscountsContainerEntity getNextSalesWidgetEntity(Context context, String lastAppsId, boolean next, int widgetId) {
		// Null when no discount page exists; otherwise the cursor has at least three rows, enough
		// to fill the entity.
		Cursor data = getWidgetData(context, Schema.WidgetData.TYPE_DISCOUNT, lastAppsId, next);

		DiscountsContainerEntity entity = null;
		if (data != null) {
			data.moveToFirst();
			
			assert DatabaseUtils.getInt(data, "type") == Schema.WidgetData.TYPE_DISCOUNT;
			
			entity = new DiscountsContainerEntity(data);
			entity.setType(Schema.WidgetData.TYPE_DISCOUNT);
			
			if (data != null) {
				data.close();
			}
		}
		
		return entity;
	}

	/**
	 * returns next or previous entity for the specific widget
	 */
	public static WidgetDataEntity getNextWidgetEntity(Context context, String lastAppsId, String lastReviewId, String lastCollectionId, int lastType, boolean next, int widgetId) {
		Cursor data;
		if (next) {
			data = getNextWidgetData(context, lastAppsId, lastReviewId, lastCollectionId, lastType);
		} else {
			data = getPrevWidgetData(context, lastAppsId, lastReviewId, lastCollectionId, lastType, widgetId);
		}

		WidgetDataEntity entity = null;
		if (data != null) {
			data.moveToFirst();
			int type = DatabaseUtils.getInt(data, "type");

			// The timestamp column holds epoch milliseconds, formatted to text for the review and
			// collection constructors.
			String timestamp = WidgetDataEntity.parseFormat.format(new Date(DatabaseUtils.getLong(data, "timestamp")));
			switch (type) {
			case Schema.WidgetData.TYPE_DISCOUNT:
				entity = new DiscountsContainerEntity(data);
				break;
			case Schema.WidgetData.TYPE_REVIEW:
				entity = new ReviewShortEntity(
						DatabaseUtils.getString(data, "_id"),
						DatabaseUtils.getString(data, "name"), 
						DatabaseUtils.getString(data, "image"), 
						timestamp, DatabaseUtils.getString(data, "description"));
				break;
			case Schema.WidgetData.TYPE_COLLECTION:
				entity = new CollectionShortEntity(
						DatabaseUtils.getString(data, "_id"), 
						DatabaseUtils.getString(data, "name"), 
						DatabaseUtils.getString(data, "image"), 
						timestamp, DatabaseUtils.getString(data, "description"));
				break;
			default:
				return null;
			}

			entity.setType(type);

			if (data != null) {
				data.close();
			}
		}

		return entity;
	}
	
	/**
	 * Rewinds the stored id of the type now shown by one item, then re-reads the item last shown
	 * of the type before it, moving further back while that gives nothing. If that earlier type
	 * has no recorded id, its last row or last page is read and the loop ends.
	 */
	public static Cursor getPrevWidgetData(Context context, String lastAppsId, String lastReviewId, String lastCollectionId, int lastType, int widgetId) {
		int iteratorCount = 0;
		
		Cursor data;
		do {
			String idToUndo;
			String idToShowNow;
			
			// The reverse cycle is discount, collection, review, so each type is paired with the
			// id last shown for the type before it; unknown types act as discount.
			switch (lastType) {
			case Schema.WidgetData.TYPE_DISCOUNT:
				idToUndo = lastAppsId;
				idToShowNow = lastCollectionId;
				
				break;
			case Schema.WidgetData.TYPE_REVIEW:
				idToUndo = lastReviewId;
				idToShowNow = lastAppsId;

				break;
			case Schema.WidgetData.TYPE_COLLECTION:
				idToUndo = lastCollectionId;
				idToShowNow = lastReviewId;

				break;
			default:
				idToUndo = lastAppsId;
				idToShowNow = lastCollectionId;
				
				break;
			}
			
			// Storing the id before idToUndo means the next forward step from this type lands on
			// the undone item again.
			data = getWidgetData(context, lastType, idToUndo, false);
			if (data != null && data.getCount() > 0) {
				updateStoringIds(context, data, widgetId);
			}
			if (data != null) {
				data.close();
			}

			lastType = getPrevType(lastType);
			SQLiteDatabase db = DBConnection.getInstance(context).getDbHelper().getReadableDatabase();
			if (!TextUtils.isEmpty(idToShowNow)) {
				if (lastType != Schema.WidgetData.TYPE_DISCOUNT) {
					// Re-reads the exact row; null if it is gone, which sends the loop one type
					// further back.
					data = db.query("widget", Schema.WidgetData.COLUMN_NAMES,
							"type = ? AND _id = ? ", 
							new String[]{lastType + "", idToShowNow}, null, null, "timestamp DESC");
					if (data.getCount() == 0) {
						data.close();
						data = null;
					}
				} else {
					Cursor c = db.query("widget", Schema.WidgetData.COLUMN_NAMES,
							"type = ?", new String[]{"1"}, null, null, "timestamp ASC");
					
					int rowNumber = -1;
					if (!TextUtils.isEmpty(idToShowNow) && c != null && c.moveToFirst()) {
						do {
							rowNumber ++;
							String currentId = DatabaseUtils.getString(c, "_id"); 
							if (idToShowNow.equals(currentId)) {

								if (c.moveToPrevious()) {
									// Rounds the id's index down to a multiple of three, e.g.
									// index 5 gives offset 3, the page of rows 3 to 5.
									rowNumber = (rowNumber / DISCOUNT_ITEMS_PER_CALL) * DISCOUNT_ITEMS_PER_CALL;
								} else {
									if (rowNumber >= DISCOUNT_ITEMS_PER_CALL) {
										rowNumber -= DISCOUNT_ITEMS_PER_CALL;
									} else {
										// The id is the first row, so the last three rows are used
										// instead; fewer than three rows in total means no page
										// and null.
										if (c.getCount() < DISCOUNT_ITEMS_PER_CALL) {
											c.close();
											return null;
										}
										rowNumber = c.getCount() - (DISCOUNT_ITEMS_PER_CALL - rowNumber); 
									}
								}

								break;
							}
						} while (c.moveToNext());
					}
					if (c != null) {
						c.close();
					}

					data = db.query("widget", Schema.WidgetData.COLUMN_NAMES,
							"type = ? ", new String[]{"1"}, null, null, "timestamp ASC", rowNumber + ", " + DISCOUNT_ITEMS_PER_CALL);
				}
			} else {
				data = getWidgetData(context, lastType, idToShowNow, false);
				break;
			}
		} while (data == null && iteratorCount < TYPES_AMOUNT);
		
		return data;
	}

	/**
	 * Tries up to three types after lastType in the cycle discount, review, collection, each from
	 * its last shown id, and returns the first non-null cursor, or null.
	 */
	public static Cursor getNextWidgetData(Context context, String lastAppsId, String lastReviewId, String lastCollectionId, int lastType) {
		String lastId = null;
		int iteratorCount = 0;
		Cursor data;
		do {
			iteratorCount ++;
			lastType = getNextType(lastType);
			switch (lastType) {
			case Schema.WidgetData.TYPE_DISCOUNT:
				lastId = lastAppsId;
				
				break;
			case Schema.WidgetData.TYPE_REVIEW:
				lastId = lastReviewId;

				break;
			case Schema.WidgetData.TYPE_COLLECTION:
				lastId = lastCollectionId;

				break;
			default:
				lastId = lastAppsId;
				
				break;
			}
			
			data = getWidgetData(context, lastType, lastId, true);
		} while (data == null && iteratorCount < TYPES_AMOUNT);
		
		return data;
	}

	/**
	 * Finds the offset by scanning every row of the type in display order for lastId, then reads
	 * one page with a LIMIT offset, size query. Null when no page applies; a discount cursor
	 * always has at least three rows.
	 */
	public static Cursor getWidgetData(Context context, int type, String lastId, boolean next) {
		SQLiteDatabase db = DBConnection.getInstance(context).getDbHelper().getReadableDatabase();
		
		Cursor c = db.query("widget", Schema.WidgetData.COLUMN_NAMES,
				"type = ?", new String[]{type + ""}, null, null, type == Schema.WidgetData.TYPE_DISCOUNT ? "timestamp ASC" : "timestamp DESC");
		
		int rowNumber = -1;
		if (!TextUtils.isEmpty(lastId) && c != null && c.moveToFirst()) {
			do {
				rowNumber ++;
				String currentId = DatabaseUtils.getString(c, "_id"); 
				if (lastId.equals(currentId)) {
					// Past the last row the offset resets to -1, which the increment below makes
					// 0, wrapping to the start; going back from the first review or collection,
					// count becomes count - 1, the last row.
					if (next) {
						if (!c.moveToNext()) {
							rowNumber = -1;
						}
					} else {
						if (!c.moveToPrevious() && type != Schema.WidgetData.TYPE_DISCOUNT) {
							rowNumber = c.getCount();
						}
					}
					
					break;
				}
			} while (c.moveToNext());
			
			if (next) {
				rowNumber ++;
			} else {
				if (type == Schema.WidgetData.TYPE_DISCOUNT) {
					// A discount id ends its page, so going back skips two pages, e.g. index 8 of
					// 9 rows: 8 - 6 + 1 = 3, rows 3 to 5; a negative result is counted from the
					// end instead.
					rowNumber -= DISCOUNT_ITEMS_PER_CALL * 2;
					if (rowNumber < 0) {
						rowNumber = c.getCount() - Math.abs(rowNumber); 
					}
					rowNumber ++;
				} else {
					rowNumber -= OTHER_ITEMS_PER_CALL;
				}
			}
		}
		
		// No id: forward starts at 0, backward at the last row or the last three rows; an empty
		// table ends in null either way.
		if (TextUtils.isEmpty(lastId)) {
			if (next) {
				rowNumber = 0;
			} else {
				if (type != Schema.WidgetData.TYPE_DISCOUNT) {
					rowNumber = c.getCount() - 1;
				} else {
					rowNumber = c.getCount() - DISCOUNT_ITEMS_PER_CALL;
				}
			}
		}
		
		if (c != null) {
			c.close();
		}

		Cursor data = null;
		if (rowNumber >= 0) {
			data = db.query("widget", Schema.WidgetData.COLUMN_NAMES,
					"type = ?", new String[]{type + ""}, null, null, 
					type == Schema.WidgetData.TYPE_DISCOUNT ? "timestamp ASC" : "timestamp DESC", 
							rowNumber + ", " + (type == Schema.WidgetData.TYPE_DISCOUNT ? DISCOUNT_ITEMS_PER_CALL : OTHER_ITEMS_PER_CALL));
			if (type != Schema.WidgetData.TYPE_DISCOUNT && data.getCount() == 0) {
				data.close();
				data = null;
			}
			// A discount page cut off by the end of the table is topped up from its first rows,
			// wrapping around; fewer than three rows in total gives null.
			if (type == Schema.WidgetData.TYPE_DISCOUNT && data != null && data.getCount() < DISCOUNT_ITEMS_PER_CALL) {
				// adding items from the start of the list
				Cursor headRows = db.query("widget", Schema.WidgetData.COLUMN_NAMES,
						"type = ?", new String[]{type + ""}, null, null, 
						"timestamp ASC", "0, " + (DISCOUNT_ITEMS_PER_CALL - data.getCount()));

				data = new MergeCursor(new Cursor[]{ data, headRows });
				if (data.getCount() < DISCOUNT_ITEMS_PER_CALL) {
					data.close();
					data = null;
				}
			}
		}
		
		return data;
	}

	/**
	 * Any value outside the three types maps to discount, so getNextWidgetData with an unknown
	 * lastType tries discounts first.
	 */
	private static int getNextType(int type) {
		int newType = Schema.WidgetData.TYPE_DISCOUNT;
		switch (type) {
		case Schema.WidgetData.TYPE_DISCOUNT:
			newType = Schema.WidgetData.TYPE_REVIEW;
			break;

		case Schema.WidgetData.TYPE_REVIEW:
			newType = Schema.WidgetData.TYPE_COLLECTION;
			break;

		case Schema.WidgetData.TYPE_COLLECTION:
			newType = Schema.WidgetData.TYPE_DISCOUNT;
			break;

		}
		
		return newType;
	}
	
	/**
	 * Reverse of getNextType; unknown values also map to discount.
	 */
	private static int getPrevType(int type) {
		int newType = Schema.WidgetData.TYPE_DISCOUNT;
		switch (type) {
		case Schema.WidgetData.TYPE_DISCOUNT:
			newType = Schema.WidgetData.TYPE_COLLECTION;
			break;

		case Schema.WidgetData.TYPE_COLLECTION:
			newType = Schema.WidgetData.TYPE_REVIEW;
			break;

		case Schema.WidgetData.TYPE_REVIEW:
			newType = Schema.WidgetData.TYPE_DISCOUNT;
			break;

		}
		
		return newType;
	}

	
	/**
	 * Stores the id a later forward step starts from: the last row of a discount page, matching
	 * DiscountsContainerEntity's id, or the single review or collection row, under widgetId plus
	 * the type name; commit writes at once.
	 */
	private static void updateStoringIds(Context context, Cursor data, int widgetId) {
		if (data != null && data.moveToFirst()) {
			SharedPreferences preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			
			int eType = DatabaseUtils.getInt(data, "type");
			switch (eType) {
			case Schema.WidgetData.TYPE_DISCOUNT:
				data.moveToLast();
				editor.putString(widgetId + "discount", DatabaseUtils.getString(data, "_id"));
				break;
	
			case Schema.WidgetData.TYPE_REVIEW:
				data.moveToFirst();
				editor.putString(widgetId + "review", DatabaseUtils.getString(data, "_id"));
				break;
				
			case Schema.WidgetData.TYPE_COLLECTION:
				data.moveToFirst();
				editor.putString(widgetId + "collection", DatabaseUtils.getString(data, "_id"));
				break;
			}
			
			editor.commit();
		}
	}
}
