// Stand-in for the Tapjoy ads SDK: remembers the app id it was started with; connects to nothing.
package com.tapjoy;

import android.content.Context;

public final class TapjoyConnect {

    /** The app id of the last connect request, or null before one. */
    public static volatile String appId;

    private TapjoyConnect() {
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        TapjoyConnect.appId = appId;
    }
}
