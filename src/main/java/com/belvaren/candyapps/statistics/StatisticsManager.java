/*
 * Keeps one lazily created, process-wide manager holding a composite statistics sender made of a
 * Flurry sender and a Google Analytics sender. onSectionOpen creates the CandyStatistics wrapper,
 * starts the composite if needed, and logs the main screen when the initial flag is set. Callers
 * must run onSectionOpen before getStatistics returns anything other than null.
 */
package com.belvaren.candyapps.statistics;

import android.content.Context;

import com.belvaren.statistics.CompositeSender;

public class StatisticsManager {

    private static StatisticsManager sInstance;

    private FlurryStatisticsSender flurrySender;
    private GAStatisticsSender googleSender;
    private CompositeSender sender;

    private CandyStatistics mCandyStatistics;

    public static StatisticsManager get() {
        if (sInstance == null) {
            sInstance = new StatisticsManager();
        }
        return sInstance;
    }

    public void onSectionOpen(Context context, boolean initial) {
        // The wrapper is built once, around the same composite that getSender keeps returning.
        if (mCandyStatistics == null) {
            mCandyStatistics = new CandyStatistics(getSender());
        }
        // Starting only when not yet initialized keeps repeated section openings from restarting
        // the senders.
        if (!getSender().isInitialized()) {
            getSender().start(context);
        }
        if(initial){
            mCandyStatistics.activities.openMain(context);
        }
    }

    public void onSectionClose(Context context, boolean initial) {
        // Only the Flurry sender is stopped; the Google sender and the composite are left running.
        if (initial) {
            getFlurrySender().stop(context);
        }
    }

    /**
     * Returns null until onSectionOpen has run once.
     */
    public CandyStatistics getStatistics() {
        return mCandyStatistics;
    }

    public GAStatisticsSender getGoogleSender() {
        if(googleSender == null){
            googleSender = new GAStatisticsSender();
        }
        return googleSender;
    }

    private FlurryStatisticsSender getFlurrySender() {
        if (flurrySender == null) {
            flurrySender = new FlurryStatisticsSender();
        }
        return flurrySender;
    }

    /**
     * Built once with Flurry first and then Google. The lazy getters hand back the same instances,
     * so stopping the Flurry sender in onSectionClose acts on the one inside the composite.
     */
    public CompositeSender getSender() {
        if (sender == null) {
            sender = new CompositeSender();
            sender.add(getFlurrySender());
            sender.add(getGoogleSender());
        }
        return sender;
    }

}
