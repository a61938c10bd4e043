package com.belvaren.candyapps.utils;

import android.content.Intent;
import android.os.Bundle;

public class FragmentUtils {
	/**
	 * Turns an activity's intent into fragment arguments: a new Bundle with the intent's extras,
	 * empty when the intent has none.
	 */
	public static Bundle intentToFragmentArguments(Intent intent) {
		// A new Bundle, so the fragment's arguments are not the intent's own extras Bundle. The
		// intent must not be null.
		final Bundle arguments = new Bundle();
		final Bundle extras = intent.getExtras();
		if (extras != null) {
			arguments.putAll(extras);
		}
		return arguments;
	}
}
