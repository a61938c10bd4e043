package com.belvaren.candyapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.statistics.CandyStatistics.FilterStatistics;
import com.belvaren.candyapps.statistics.StatisticsManager;

/**
 * The price filter of the apps lists, kept in the UserPreferences file: 0 all, 1 free, 2 paid
 * (also the index into R.array.filter_apps_price).
 */
public class PaymentFilterController {
	/**
	 * Key in the shared UserPreferences.PREF file, next to the discounts sorting flag.
	 */
	private static final String PAYMENT_FLAG = "payment_flag";

	private final Context mContext;
	/**
	 * The flag as of the last constructor or isPaymentChanged call.
	 */
	private int mPaymentFlag;

	/**
	 * Remembers the flag stored now, so isPaymentChanged is false until another screen saves a
	 * different one.
	 */
	public PaymentFilterController(Context context) {
		mContext = context.getApplicationContext();
		// Reads the same preferences file as the application context would.
		mPaymentFlag = getPaymentFlag(context);
	}

	public static int getPaymentFlag(Context context) {
		SharedPreferences pref = context.getSharedPreferences(UserPreferences.PREF, Context.MODE_PRIVATE);
		return pref.getInt(PAYMENT_FLAG, 0);
	}

	public static void savePaymentFlag(Context context, int flag) {
		SharedPreferences pref = context.getSharedPreferences(UserPreferences.PREF, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(PAYMENT_FLAG, flag);
		editor.commit();

		FilterStatistics statistics = StatisticsManager.get().getStatistics().filter;
		if (flag == 1) {
			statistics.showPriceFree();
		} else if (flag == 2) {
			statistics.showPricePaid();
		} else {
			statistics.showPriceAll();
		}
	}

	/**
	 * True once after the stored flag differs from the remembered one; the new flag is
	 * remembered.
	 */
	public boolean isPaymentChanged() {
		int flag = getPaymentFlag(mContext);
		boolean changed = flag != mPaymentFlag;
		// Storing the flag read here makes a second call without a new save return false.
		mPaymentFlag = flag;
		return changed;
	}

	/**
	 * The label of the stored flag, read on each call.
	 */
	public CharSequence getSelectedFilterText() {
		// The stored flag is the array index with no range check, so it must stay within 0..2 for
		// this array.
		return mContext.getResources().getStringArray(R.array.filter_apps_price)[getPaymentFlag(mContext)];
	}
}
