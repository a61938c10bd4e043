/*
 * Turns event calls from subclasses into analytics events and hands them to a StatisticsSender on
 * a dedicated background thread. Every event overload ends in the Map form, which queues a message
 * on a Handler bound to that thread's Looper. The handler then calls sendEvent there, one event at
 * a time in queue order. Timed actions record a start time per id, and stopping one emits an event
 * that carries the elapsed milliseconds as duration.
 */
package com.belvaren.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class Statistics {

    protected StatisticsSender statisticsSender;

	public Statistics(StatisticsSender statisticsSender) {
		this.statisticsSender = statisticsSender;

		// The thread must be started before getLooper is read, because a HandlerThread creates its
		// Looper only once it runs; getLooper waits until the Looper exists.
		HandlerThread thread = new HandlerThread("StatisticsSender", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();

        mStatisticsLooper = thread.getLooper();
        mStatisticsHandler = new StatisticsHandler(mStatisticsLooper);
	}

    public StatisticsSender getStatisticsSender() {
        return statisticsSender;
    }

    protected void event(String eventName, Object... keysValues) {
        event(eventName, new Date(), keysValues);
    }

	/**
	 * Pairs alternating keys and values: ("screen", "home", "count", 3) yields screen=home and
	 * count=3. The loop runs length / 2 times, so a trailing unpaired key is ignored, and a
	 * non-String key throws ClassCastException at the cast.
	 */
	protected void event(String name, Date time, Object... keysValues) {
        assert keysValues.length % 2 == 0;
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysValues.length / 2; i++) {
            assert keysValues[i*2] instanceof String;
            map.put((String)keysValues[i*2], keysValues[i*2 + 1]);
        }
		event(name, time, map);
	}

    protected void event(String eventName, Map<String, Object> params) {
        event(eventName, new Date(), params);
    }

    /**
     * The assert lists the value types callers are expected to use: Integer, String, Float, Long
     * or Boolean. A null map skips the check and reaches the sender as null.
     */
    protected void event(String name, Date time, Map<String, Object> params) {
        if (params != null) {
            for (Object param : params.values()) {
                assert param instanceof Integer || param instanceof String || param instanceof Float || param instanceof Long || param instanceof  Boolean;
            }
        }

        // The map travels by reference inside the message, so changes the caller makes after this
        // call may be seen when the background thread sends it.
        mStatisticsHandler.sendMessage(mStatisticsHandler.obtainMessage(MESSAGE_EVENT, new StatisticsItem(name, time, params)));
    }

    /**
     * Start times in milliseconds, keyed by action id. A reused id overwrites the earlier start,
     * and stopAction reads entries without removing them.
     */
    private HashMap<Integer, Long> actionsStartTime = new HashMap<>();

    private Random rnd = new Random();

    protected void startAction(int actionId) {
        assert actionId < 1000;

        actionsStartTime.put(actionId, System.currentTimeMillis());
    }

    /**
     * Draws a random id from 0 to 999. Two running actions can draw the same id, and then the
     * later start replaces the earlier one.
     */
    protected int startAction() {
        int actionId = rnd.nextInt(1000);

        actionsStartTime.put(actionId, System.currentTimeMillis());

        return actionId;
    }

    /**
     * Duration is now minus the stored start, so an action started at 1000 and stopped at 3500
     * reports duration=2500. An id with no recorded start makes get return null, and unboxing it
     * throws NullPointerException. Extra params pair up like event's keysValues, and a caller key
     * named "duration" replaces the computed value.
     */
    protected void stopAction(int actionId, String action, Object... params) {
        long duration = System.currentTimeMillis() - actionsStartTime.get(actionId);

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("duration", duration);

        for (int i = 0; i < params.length / 2; i++) {
            assert params[2*i] instanceof String;
            paramsMap.put((String)params[2*i], params[2*i+1]);
        }

        event(action, new Date(), paramsMap);
    }

    private Looper mStatisticsLooper;
    private StatisticsHandler mStatisticsHandler;

    private final static int MESSAGE_EVENT = 124782181;

    /**
     * Runs on the statistics thread and handles only MESSAGE_EVENT; any other message is ignored.
     */
    private final class StatisticsHandler extends Handler {
        public StatisticsHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_EVENT: {
                    StatisticsItem item = (StatisticsItem) msg.obj;
                    statisticsSender.sendEvent(item.name, item.time, item.params);
                    break;
                }
            }
        }
    }

    /**
     * Bundles one event's arguments so that they travel together as a single Message.obj.
     */
    private class StatisticsItem {
        public String name;
        public Date time;
        public Map<String, Object> params;

        private StatisticsItem(String name, Date time, Map<String, Object> params) {
            this.name = name;
            this.time = time;
            this.params = params;
        }
    }
}
