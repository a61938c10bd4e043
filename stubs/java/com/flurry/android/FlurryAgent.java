// Stand-in for the Flurry analytics SDK: keeps events and the session state in memory so a run can
// show them; sends nothing.
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    /** Every event logged, as "name" or "name {key=value, ...}", oldest first. */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    /** The API key of the session in progress, or null when none is. */
    public static volatile String sessionKey;

    public static volatile boolean logEnabled;

    private FlurryAgent() {
    }

    public static void onEvent(String eventId, Map<String, ?> parameters) {
        EVENTS.add(parameters == null ? eventId : eventId + " " + parameters);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void onStartSession(Context context, String apiKey) {
        sessionKey = apiKey;
    }

    public static void onEndSession(Context context) {
        sessionKey = null;
    }
}
