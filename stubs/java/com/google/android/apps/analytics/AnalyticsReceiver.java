// Stand-in for the Google Analytics SDK's install-referrer receiver: hands the broadcast's
// "referrer" extra to the in-memory tracker.
package com.google.android.apps.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnalyticsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (referrer != null) {
            GoogleAnalyticsTracker.getInstance().setReferrer(referrer);
        }
    }
}
