/*
 * Sends events to Google Analytics through the shared tracker instance. start opens a new session
 * with the configured account code and referrer, and stop flushes and closes it. A null tracker
 * marks the sender as stopped, which makes sendEvent do nothing.
 */
package com.belvaren.candyapps.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.belvaren.candyapps.settings.Configuration;
import com.belvaren.statistics.StatisticsSender;

import java.util.Date;
import java.util.Map;

public class GAStatisticsSender implements StatisticsSender {

    GoogleAnalyticsTracker tracker;

    @Override
    public boolean isInitialized() {
        return tracker != null;
    }

    /**
     * Page opens are not tracked by this sender.
     */
    @Override
    public void openPage(String page) {

    }

    @Override
    public void sendEvent(String eventName, Date eventTime, Map<String, Object> parameters) {
        if(tracker != null) {
            String key = null;
            String value = null;

            // Only one parameter is sent: with several, the pair visited last wins, and values
            // must be Strings. For example, {type=rate} on "RATE_US" becomes trackEvent("RATE_US",
            // "type", "rate", 0), and no parameters give ("RATE_US", "RATE_US", null, 0).
            if(parameters != null) {
                for(String parameterKey : parameters.keySet()) {
                    key = parameterKey;
                    value = (String) parameters.get(key);
                }
            }

            if(key == null) key = eventName;

            try {
                tracker.trackEvent(eventName, key, value, 0);
            } catch (Exception t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void start(Context context) {
        // Restarting first closes the previous session, which flushes its pending events.
        if(tracker != null) {
            stop(context);
        }

        tracker = GoogleAnalyticsTracker.getInstance();

        String referrer = Configuration.getReferrer(context);

        // 20 is the tracker's automatic dispatch interval in seconds.
        tracker.startNewSession(Configuration.getGACode(context), 20, context);
        if(!TextUtils.isEmpty(referrer)) {
            tracker.setReferrer(referrer);
        }
    }

    @Override
    public void stop(Context context) {
        if(tracker != null) {
            // Dispatches before stopping so queued hits are sent. Nulling the tracker then makes
            // isInitialized false and turns sendEvent into a no-op.
            tracker.dispatch();
            tracker.stopSession();
            tracker = null;
        }
    }
}
