// Stand-in for the Google Analytics for Android SDK (v1) tracker: keeps the session, referrer and
// tracked events in memory so a run can show them; sends nothing.
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleAnalyticsTracker {

    private static final GoogleAnalyticsTracker sInstance = new GoogleAnalyticsTracker();

    /** Events tracked since the last dispatch, as "category/action/label/value". */
    public final List<String> pending = Collections.synchronizedList(new ArrayList<String>());

    /** Events handed on by dispatch, oldest first. */
    public final List<String> dispatched = Collections.synchronizedList(new ArrayList<String>());

    /** The account of the session in progress, or null when none is. */
    public volatile String accountId;

    public volatile String referrer;

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return sInstance;
    }

    /** The dispatch period is ignored: events wait for dispatch(). */
    public void startNewSession(String accountId, int dispatchPeriod, Context context) {
        this.accountId = accountId;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public void trackEvent(String category, String action, String label, int value) {
        pending.add(category + "/" + action + "/" + label + "/" + value);
    }

    public void dispatch() {
        synchronized (pending) {
            dispatched.addAll(pending);
            pending.clear();
        }
    }

    public void stopSession() {
        accountId = null;
    }
}
