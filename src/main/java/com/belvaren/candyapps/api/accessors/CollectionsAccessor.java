/*
 * Pages through the collection list for a review id, 12 items per request, adding each later page
 * to the adapter. get() restarts from offset 0 and replaces the adapter contents. getNext()
 * requests from the running offset, and hasNext() reports the server's below-flag from the last
 * reply. Both callbacks clear the task handle, so stopRequest() only acts on a request still in
 * flight.
 */
package com.belvaren.candyapps.api.accessors;

import android.content.Context;
import android.os.AsyncTask;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.GetCollectionsEntity;

import net.rennevia.adapter.ContinuosAdapter;
import net.rennevia.adapter.data.BaseDataAccessor;

public class CollectionsAccessor extends BaseDataAccessor<GetCollectionsEntity> {
    private static final int ITEM_COUNT = 12;
    private boolean hasNext;
    /**
     * Offset for the next page. It grows by the total reported in each reply, so it goes from 0 to
     * 12 after a reply whose total is 12.
     */
    private int currentOffset;
    private AsyncTask<?, ?, ?> task;
    private String reviewId;

    public CollectionsAccessor(Context context, ContinuosAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public void get() {
        currentOffset = 0;
        getPage(0, false);
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public void getNext() {
        getPage(currentOffset, true);
    }

    @Override
    public boolean hasPrev() {
        return false;
    }

    @Override
    public void getPrev() {
    }

    private void getPage(final int offset, final boolean append) {
        onRequestStart();
        BaseRequestCallback callback = new BaseRequestCallback<GetCollectionsEntity>() {

            @Override
            public void onError(Throwable e) {
                task = null;
                e.printStackTrace();
                onRequestError("", e);
            }

            @Override
            public void onResult(GetCollectionsEntity object) {
                task = null;
                hasNext = object.isHasBelow();
                // The offset advances by the reply's total field, not by ITEM_COUNT.
                currentOffset += object.getTotal();
                mAdapter.update(object.getItems(), append);
                onRequestComplete(object);
            }
        };
        // reviewId is sent as is and is null if setReviewId was never called.
        task = CandyConnectionManager.getCollections(mContext, reviewId, offset, ITEM_COUNT, callback);
    }

    public void setReviewId(String reviewId) {
        this.reviewId = reviewId;
    }

    /**
     * Stops active request, if any. Ignores it otherwise
     * */
    public void stopRequest(){
        if (task != null){
            task.cancel(true);
            task = null;
        }
    }

}
