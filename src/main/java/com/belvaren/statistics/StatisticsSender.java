/*
 * Contract for an analytics backend: start and stop with a Context, event and page reporting, and
 * a readiness check.
 */
package com.belvaren.statistics;

import android.content.Context;

import java.util.Date;
import java.util.Map;

public interface StatisticsSender {
    void sendEvent(String name, Date time, Map<String, Object> params);

    void start(Context context);

    void stop(Context context);

    void openPage(String url);

    boolean isInitialized();
}
