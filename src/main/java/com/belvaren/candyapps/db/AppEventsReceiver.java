/*
 * Receives package install and removal broadcasts and passes each one to the stats library's
 * receiver first. It then logs fresh installs and full removals as rows in the applications table,
 * through the content resolver.
 */
package com.belvaren.candyapps.db;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.belvaren.android.statlog.AllientReceiverBroadcaster;

public class AppEventsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		new AllientReceiverBroadcaster().onReceive(context, intent);

		String action = intent.getAction();
		// EXTRA_REPLACING is true while a package is being updated, so updates log neither a
		// removal nor an install.
		boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
		if(Intent.ACTION_PACKAGE_ADDED.equals(action) && !replacing){
			// The stored value is the intent's data URI as a string, and no version name is
			// recorded.
			processInfo(context, intent.getData().toString(), null, true);
		}else if(Intent.ACTION_PACKAGE_REMOVED.equals(action) && !replacing){
			processInfo(context, intent.getData().toString(), null, false);
		}
	}

	/**
	 * TIMESTAMP holds wall-clock milliseconds, and ACTION_TYPE holds either INSTALLED or DELETED.
	 */
	private void processInfo(Context context, String packageName, String versionName, boolean added) {
		ContentValues values = new ContentValues();
		values.put(Schema.Applications.TIMESTAMP,System.currentTimeMillis());
		values.put(Schema.Applications.PACKAGE_NAME, packageName);
		values.put(Schema.Applications.VERSION_NAME, versionName);
		values.put(Schema.Applications.ACTION_TYPE, added ? Schema.Applications.INSTALLED : Schema.Applications.DELETED);

		context.getContentResolver().insert(getApplicationsUri(), values);
	}

	/**
	 * By default this uri refers to this application's applications uri. Children can represent their own.
	 */
	protected Uri getApplicationsUri(){
		return Schema.uri.applications;
	};

}
