// Stand-in for the SponsorPay advertiser SDK: remembers that the app registered; sends nothing.
package com.sponsorpay.sdk.android.advertiser;

import android.content.Context;

public final class SponsorPayAdvertiser {

    public static volatile boolean registered;

    private SponsorPayAdvertiser() {
    }

    public static void register(Context context) {
        registered = true;
    }
}
