// Stand-in for the maker's statlog library receiver of package install and removal broadcasts:
// logs each broadcast it is handed; sends nothing.
package com.belvaren.android.statlog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AllientReceiverBroadcaster extends BroadcastReceiver {

	private static final String TAG = "statlog";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "AllientReceiverBroadcaster received " + intent);
	}
}
