/*
 * Runs an app search by text and pages the results into the adapter over a grid of 5 rows by 2
 * columns. Each request copies the current payment type into the shared params, so setPaymentType
 * and setText take effect on the next get() or getNext(). get() restarts at row 0 and replaces the
 * adapter contents. getNext() adds to them, and cancel() interrupts the pending request.
 */
package com.belvaren.candyapps.api.accessors;

import android.content.Context;
import android.os.AsyncTask;

import com.belvaren.candyapps.RequestParams;
import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.ApplicationEntity;

import net.rennevia.adapter.ContinuosAdapter;
import net.rennevia.adapter.data.BaseDataAccessor;

public class SearchAppAccessor extends BaseDataAccessor<ApplicationEntity> {
    RequestParams param = new RequestParams();
    private boolean hasNext;
    private AsyncTask<?, ?, ?> dataTask;
    private int paymentType;

    public SearchAppAccessor(Context context, ContinuosAdapter adapter) {
        super(context, adapter);
        // The grid size is set only here, at 5 rows by 2 columns per page, and nothing else in
        // this class changes it.
        param.setScreenRowCount(5);
        param.setScreenColumnCount(2);
    }

    @Override
    public void get() {
        param.setRow(0);
        getPage(false);
    }

    private void getPage(final boolean append) {
        onRequestStart();
        // The payment type lives in its own field and is copied in on every request, so
        // getPaymentType() reports what the next request will send.
        param.setFree(paymentType);
        dataTask = CandyConnectionManager.searchApps(mContext, param, new BaseRequestCallback<ApplicationEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                onRequestError("", e);
            }

            @Override
            public void onResult(ApplicationEntity object) {
                // The row advances by one only when the server flags more results and the total is
                // positive. Otherwise hasNext() turns false and the row stays where it was.
                hasNext = object.hasBelow() && object.getTotal() > 0;
                if (hasNext)
                    param.setRow(param.getRow() + 1);
                mAdapter.update(object.getAppList(), append);

                onRequestComplete(object);
            }
        });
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

    public void setText(String text) {
        param.setSearchString(text);
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void cancel()
    {
        if (dataTask != null)
        {
            dataTask.cancel(true);
            dataTask = null;
        }
    }
}
