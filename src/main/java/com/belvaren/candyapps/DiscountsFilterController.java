/*
 * Stores the discounts sort order as an int in the UserPreferences file and turns it into its
 * label. Saving writes the value and then records the choice in the filter statistics; the label
 * is found by using the stored value as an index into the string array.
 */
package com.belvaren.candyapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.statistics.CandyStatistics.FilterStatistics;
import com.belvaren.candyapps.statistics.StatisticsManager;

/**
 * The sorting of the discounts list, kept in the UserPreferences file: 0 rating, 1 date, 2 price
 * (also the index into R.array.filter_discounts).
 */
public class DiscountsFilterController {
	/**
	 * Key of the flag inside the UserPreferences.PREF file.
	 */
	private static final String SORTING_FLAG = "discounts_sorting_flag";

	private final Context mContext;

	public DiscountsFilterController(Context context) {
		// Holding the application context keeps a controller from keeping a calling activity
		// alive.
		mContext = context.getApplicationContext();
	}

	public static int getSortingFlag(Context context) {
		SharedPreferences pref = context.getSharedPreferences(UserPreferences.PREF, Context.MODE_PRIVATE);
		// With nothing stored yet this returns 0, so the default sort is by rating.
		return pref.getInt(SORTING_FLAG, 0);
	}

	public static void saveSortingFlag(Context context, int flag) {
		SharedPreferences pref = context.getSharedPreferences(UserPreferences.PREF, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(SORTING_FLAG, flag);
		// commit writes to disk before returning; the statistics below are recorded whatever it
		// returns.
		editor.commit();

		FilterStatistics statistics = StatisticsManager.get().getStatistics().filter;
		// Any value other than 1 or 2 is counted as rating, e.g. a flag of 5 calls
		// showDiscountsByRating.
		if (flag == 1) {
			statistics.showDiscountsByDate();
		} else if (flag == 2) {
			statistics.showDiscountsByPrice();
		} else {
			statistics.showDiscountsByRating();
		}
	}

	/**
	 * The label of the stored flag, read on each call.
	 */
	public CharSequence getSelectedFilterText() {
		// A flag of 2, for example, picks the third entry of the array.
		return mContext.getResources().getStringArray(R.array.filter_discounts)[getSortingFlag(mContext)];
	}
}
