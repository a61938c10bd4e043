/*
 * Sends analytics to Flurry. start opens a Flurry session with logging turned off, stop ends it,
 * and both page opens and events become Flurry events.
 */
package com.belvaren.candyapps.statistics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.belvaren.statistics.StatisticsSender;

import java.util.Date;
import java.util.Map;

public class FlurryStatisticsSender implements StatisticsSender {

    /**
     * Set by start and cleared by stop; it reports only which of the two ran last.
     */
    private boolean initialized;

    @Override
	public void openPage(String page) {
        // The page name becomes the event name, with no parameters.
        FlurryAgent.onEvent(page, null);
	}

    @Override
    public void sendEvent(String eventName, Date eventTime, Map<String, Object> parameters) {
        // eventTime is ignored; only the name and the parameters reach Flurry.
        FlurryAgent.onEvent(eventName, parameters);
    }

    @Override
    public void start(Context context) {
        initialized = true;
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.onStartSession(context, "YOUR_FLURRY_API_KEY");
    }

    @Override
    public void stop(Context context) {
        initialized = false;
        FlurryAgent.onEndSession(context);
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

}
