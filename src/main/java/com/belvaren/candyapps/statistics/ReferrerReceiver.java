/*
 * Handles the install-referrer broadcast by passing the same intent to several analytics
 * receivers, one of them only when the ad-library flag is set in the configuration. It then
 * forwards a copy to a background IntentService. That service asks the backend for a user token
 * using the "referrer" extra and stores the returned id in user preferences.
 */
package com.belvaren.candyapps.statistics;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.AnalyticsReceiver;
import com.belvaren.android.statlog.ReffererBroadcaster;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.UserIdEntity;
import com.belvaren.candyapps.settings.Configuration;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.cs.network.JsonCallback;
import com.sponsorpay.sdk.android.advertiser.InstallReferrerReceiver;

public class ReferrerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
        new AnalyticsReceiver().onReceive(context, intent);

        if (Configuration.isUseAdlibs(context)) {
            new InstallReferrerReceiver().onReceive(context, intent);
        }

        new ReffererBroadcaster().onReceive(context, intent);

		// The backend call is handed to a service because onReceive runs on the main thread and a
		// receiver only lives until it returns.
		Intent i = new Intent(context, InstallService.class);
		// With flags 0, fillIn copies the broadcast's action, data and extras into fields of i
		// that are still empty. The explicit InstallService component is kept, and the "referrer"
		// extra reaches onHandleIntent.
		i.fillIn(intent, 0);
		context.startService(i);
	}

    public static class InstallService extends IntentService {
		public InstallService() {
			// The name is used for the IntentService worker thread.
			super("Install");
		}

		@Override
		protected void onHandleIntent(Intent intent) {
	        // we'll want to extract the referral token and use it to call our backend
			CandyConnectionManager.getUserToken(intent.getStringExtra("referrer"), new JsonCallback<UserIdEntity>(new UserIdEntity()) {
				@Override
				public void onError(Throwable exception) {
					// On failure nothing is stored, and any earlier token stays as it was.
					exception.printStackTrace();
				}

				@Override
				public void onResult(UserIdEntity result) {
					UserPreferences.saveUserToken(getBaseContext(), result.getId());
				}
			});
		}
	}
}
