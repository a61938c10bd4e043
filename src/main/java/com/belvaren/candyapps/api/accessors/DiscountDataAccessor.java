/*
 * Loads discounted apps in pages of 12, sorted by rating, date or price. It marks every returned
 * app as a discount and puts the list into the adapter. get() resets the offset and captures the
 * current time, and later pages send that same timestamp unchanged. getNext() adds the next page
 * while hasNext() holds, and cancel() interrupts the request.
 */
package com.belvaren.candyapps.api.accessors;

import android.content.Context;
import android.os.AsyncTask;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.ApplicationEntity;

import net.rennevia.adapter.ContinuosAdapter;
import net.rennevia.adapter.data.BaseDataAccessor;

public class DiscountDataAccessor extends BaseDataAccessor<ApplicationEntity> {

    private boolean hasNext;
    private static final int COUNT = 12;
    private AsyncTask<?, ?, ?> dataTask;
    private String sortBy = RATING;
    /**
     * Timestamp in milliseconds taken by get(). getNext() reuses it, so every page of one listing
     * sends the same value.
     */
    private long firstCallDate;
    public static final String RATING = "rating";
    public static final String PRICE = "price";
    public static final String DATE = "date";
    private int mOffset;

    public DiscountDataAccessor(Context context, ContinuosAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public void get() {
        mOffset = 0;
        firstCallDate = System.currentTimeMillis();
        getPage(false);
    }

    private void getPage(final boolean append) {
        onRequestStart();
        dataTask = CandyConnectionManager.getDiscounts(mContext, COUNT, mOffset, sortBy, firstCallDate, new BaseRequestCallback<ApplicationEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                onRequestError("", e);
            }

            @Override
            public void onResult(ApplicationEntity object) {
                // Paging continues only if the server flags more rows and reports a nonzero total.
                // The offset then grows by the page's actual size, so a page of 12 apps moves it
                // from 0 to 12.
                hasNext = object.hasBelow() && object.getTotal() > 0;
                if (hasNext)
                    mOffset += object.getAppList().size();
                // Every app is flagged as a discount before the adapter receives the list.
                for (Application app: object.getAppList())
                    app.setDiscount(true);
                mAdapter.update(object.getAppList(), append);
                onRequestComplete(object);
            }
        });
    }

    /**
     * Maps a number to a sort key: 1 gives date, 2 gives price, and any other value gives rating.
     * The change applies to the next request, and get() does not reset it.
     */
    public void setSortBy(int type) {
        switch (type) {
            case 1:
                sortBy = DATE;
                break;
            case 2:
                sortBy = PRICE;
                break;
            default:
                sortBy = RATING;
        }
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public void getNext() {
        getPage(true);
    }

    @Override
    public boolean hasPrev() {
        return false;
    }

    @Override
    public void getPrev() {

    }

    public void cancel() {
        if (dataTask != null) {
            dataTask.cancel(true);
            dataTask = null;
        }
    }
}
