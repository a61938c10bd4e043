// Stand-in for the SponsorPay advertiser SDK's install-referrer receiver: remembers the broadcast's
// "referrer" extra; sends nothing.
package com.sponsorpay.sdk.android.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {

    /** The referrer of the last broadcast received, or null. */
    public static volatile String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
    }
}
