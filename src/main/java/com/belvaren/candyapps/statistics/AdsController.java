/*
 * Starts the Tapjoy connection with an app ID and secret key, then registers with SponsorPay, both
 * using the given context.
 */
package com.belvaren.candyapps.statistics;

import android.content.Context;

import com.sponsorpay.sdk.android.advertiser.SponsorPayAdvertiser;
import com.tapjoy.TapjoyConnect;

public class AdsController {

	public void start(Context context) {
		TapjoyConnect.requestTapjoyConnect(context,
				"YOUR_TAPJOY_APP_ID",
				"YOUR_TAPJOY_SECRET_KEY");

		SponsorPayAdvertiser.register(context);

	}
}
