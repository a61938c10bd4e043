/*
 * Loads an app's comments in offset-based pages and hands each reply to listeners through
 * onRequestComplete. It never writes to an adapter, and its constructors take none. get() always
 * restarts with the first 3 comments, while getNext() asks for the current count starting at the
 * running offset. The app id comes from the constructor or from setAppId, and stopRequest()
 * cancels a request still in flight.
 */
package com.belvaren.candyapps.api.accessors;

import android.content.Context;
import android.os.AsyncTask;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.GetAppsCommentsEntity;

import net.rennevia.adapter.data.BaseDataAccessor;

public class CommentsAccessor extends BaseDataAccessor<GetAppsCommentsEntity> {

    private static final int FIRST_COMMENTS = 3;
    private int currentOffset;
    private boolean hasNext;
    private String appId;
    private AsyncTask<?, ?, ?> downloadTask;
    /**
     * Page size used by getNext(). get() resets it to FIRST_COMMENTS, so setCount only affects the
     * pages after the first.
     */
    private int count = FIRST_COMMENTS;

    public CommentsAccessor(Context context) {
        super(context);
    }

    public CommentsAccessor(Context context, String appId){
        this(context);
        this.appId = appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Exposes the running offset so callers can tell how many comments have been requested so far.
     */
    public int getCurrentOffset() {
        return currentOffset;
    }

    @Override
    public void get() {
        count = FIRST_COMMENTS;
        currentOffset = 0;
        getPage(0, count, false);
    }

    @Override
    public void getNext() {
        getPage(currentOffset, count, true);
    }

    @Override
    public boolean hasNext() {
        return hasNext;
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
        BaseRequestCallback callback = new BaseRequestCallback<GetAppsCommentsEntity>() {

            @Override
            public void onError(Throwable e) {
                downloadTask = null;
                onRequestError("", e);
                e.printStackTrace();
            }

            @Override
            public void onResult(GetAppsCommentsEntity object) {
                downloadTask = null;
                hasNext = object.hasBelow();
                // The offset grows by the requested count, not by how many comments came back. For
                // example, get() leaves it at 3, and then setCount(10) followed by getNext()
                // leaves it at 13.
                currentOffset += count;
                onRequestComplete(object);
            }
        };

        downloadTask = CandyConnectionManager
                .getAppComments(mContext, appId, count, offset, callback);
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
