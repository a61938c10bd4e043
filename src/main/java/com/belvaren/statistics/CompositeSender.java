/*
 * Forwards each StatisticsSender call to every registered sender, in the order they were added, so
 * several backends can sit behind one sender. The list is a plain ArrayList that each call
 * iterates directly. Calling add, remove or clear from inside a sender's callback during one of
 * these loops would throw ConcurrentModificationException.
 */
package com.belvaren.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class CompositeSender implements StatisticsSender {
    private ArrayList<StatisticsSender> items = new ArrayList<>();

    public void add(StatisticsSender sender) {
        items.add(sender);
    }

    public void remove(StatisticsSender sender) {
        items.remove(sender);
    }

    public void clear() { items.clear(); }

    @Override
    public void sendEvent(String name, Date time, Map<String, Object> params) {
        for (StatisticsSender sender : items) {
            sender.sendEvent(name, time, params);
        }
    }

    @Override
    public void start(Context context) {
        for (StatisticsSender sender : items) {
            sender.start(context);
        }
    }

    @Override
    public void stop(Context context) {
        for (StatisticsSender sender : items) {
            sender.stop(context);
        }
    }

    @Override
    public void openPage(String url) {
        for (StatisticsSender sender : items) {
            sender.openPage(url);
        }
    }

    /**
     * Returns true only when every sender reports initialized, and stops at the first one that
     * does not. With no senders registered it returns true.
     */
    @Override
    public boolean isInitialized() {
        for (StatisticsSender sender : items) {
            if (!sender.isInitialized()) {
                return false;
            }
        }
        return true;
    }
}
