/*
 * Inflates a layout resource through the system LayoutInflater.
 */
package com.belvaren.candyapps.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LayoutUtils {
	public static View loadLayout(Context context, int resId) {
		return loadLayout(context, null, resId);
	}
	
	public static View loadLayout(Context context, ViewGroup parent, int resId) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With a non-null parent, the view is attached to it and the parent is returned. With
		// null, the inflated root itself is returned.
		return inflator.inflate(resId, parent);
	}
}
