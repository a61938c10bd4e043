/*
 * Checks whether packages are installed by asking the package manager. The array methods test in
 * array order and stop at the first hit.
 */
package com.belvaren.candyapps.utils;

import android.content.Context;
import android.text.TextUtils;

public class AppsManagerUtils {

	public static boolean isApplicationInstalled(Context context,
			String appPackage) {
		boolean installed = false;
		// A null or empty package name counts as not installed, and no lookup is made.
		if (!TextUtils.isEmpty(appPackage)) {
			try {
				// The returned enabled state is ignored. The call is only a probe: it throws
				// IllegalArgumentException for an unknown package, so a disabled app still counts
				// as installed.
				context.getPackageManager().getApplicationEnabledSetting(
						appPackage);
				installed = true;
			} catch (IllegalArgumentException e) {
				installed = false;
			}
		}
		return installed;
	}

	public static boolean isAnyApplicationInstalled(Context context,
			String[] appPackages) {
		boolean installed = false;
		for (String appPackage : appPackages) {
			if (isApplicationInstalled(context, appPackage)) {
				installed = true;
				break;
			}
		}
		return installed;
	}

	public static String getFirstInstalledApplication(Context context,
			String[] appPackages) {
		for (String appPackage : appPackages) {
			if (isApplicationInstalled(context, appPackage)) {
				return appPackage;
			}
		}
		return null;
	}
}
