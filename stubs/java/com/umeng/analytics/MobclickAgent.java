// Stand-in for the Umeng analytics SDK: remembers which screen was last resumed and paused; sends
// nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {

    /** Class name of the context last resumed, or null. */
    public static volatile String resumed;

    /** Class name of the context last paused, or null. */
    public static volatile String paused;

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        resumed = context.getClass().getName();
    }

    public static void onPause(Context context) {
        paused = context.getClass().getName();
    }
}
