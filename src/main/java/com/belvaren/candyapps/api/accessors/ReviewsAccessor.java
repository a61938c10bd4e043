/*
 * Pages through reviews for a collection id, 10 per request by default, filling the adapter. get()
 * restarts at offset 0 and replaces the adapter contents, and getNext() adds the page at the
 * running offset. hasNext() mirrors the server's below-flag from the last reply. Both callbacks
 * clear the task handle, so stopRequest() only cancels a pending request.
 */
package com.belvaren.candyapps.api.accessors;

import android.content.Context;
import android.os.AsyncTask;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.GetReviewsEntity;

import net.rennevia.adapter.ContinuosAdapter;
import net.rennevia.adapter.data.BaseDataAccessor;

public class ReviewsAccessor extends BaseDataAccessor<GetReviewsEntity> {

    private static final int DEFAULT_COUNT = 10;
    private boolean hasNext;
    private int count = DEFAULT_COUNT;
    private int currentOffset;
    private String collectionId;
    private AsyncTask<?, ?, ?> downloadTask;

    public ReviewsAccessor(Context context, ContinuosAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public void get() {
        currentOffset = 0;
        getPage(0, count, false);
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public void getNext() {
        getPage(currentOffset, count, true);
    }

    @Override
    public boolean hasPrev() {
        return false;
    }

    @Override
    public void getPrev() {
    }

    private void getPage(final int offset, final int count, final boolean append) {
        onRequestStart();
        BaseRequestCallback callback = new BaseRequestCallback<GetReviewsEntity>() {

            @Override
            public void onError(Throwable e) {
                downloadTask = null;
                onRequestError("", e);
                e.printStackTrace();
            }

            @Override
            public void onResult(GetReviewsEntity object) {
                downloadTask = null;
                hasNext = object.isHasBelow();
                // The offset grows by the requested count, not by the number of items returned.
                // Two pages of 10 leave it at 20 even if the second page held only 4.
                currentOffset += count;
                mAdapter.update(object.getItems(), append);
                onRequestComplete(object);
            }
        };

        downloadTask = CandyConnectionManager
                .getReviews(mContext, collectionId, offset, count, callback);
    }

    /**
     * A new count applies to the next request, and get() does not reset it.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * collectionId is sent as is and is null if never set.
     */
    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    /**
     * Stops active request, if any. Ignores it otherwise
     * */
    public void stopRequest(){
        if (downloadTask != null){
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }
}
