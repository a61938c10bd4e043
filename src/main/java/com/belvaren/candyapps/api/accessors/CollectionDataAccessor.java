/*
 * Loads one collection's app list in a single request and puts it into the adapter, replacing what
 * it held. There is no paging, so hasNext and hasPrev stay false and getNext and getPrev do
 * nothing. The caller sets the numeric id, calls get(), and may stop the request through cancel().
 */
package com.belvaren.candyapps.api.accessors;

import android.content.Context;
import android.os.AsyncTask;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.CollectionEntity;

import net.rennevia.adapter.ContinuosAdapter;
import net.rennevia.adapter.data.BaseDataAccessor;

public class CollectionDataAccessor extends BaseDataAccessor<CollectionEntity> {

    /**
     * Handle of the last started request. The callbacks never clear it, so it stays set after the
     * request finishes.
     */
    private AsyncTask<?, ?, ?> task;
    /**
     * The collection to load, set by the caller before get().
     */
    private long id;

    public CollectionDataAccessor(Context context, ContinuosAdapter adapter) {
        super(context, adapter);
    }

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void get() {
        getPage(0, false);
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public void getNext() {
    }

    @Override
    public boolean hasPrev() {
        return false;
    }

    @Override
    public void getPrev() {
    }

    private void getPage(final int page, final boolean append) {
        onRequestStart();
        // The numeric id is sent as its decimal string, so 42 becomes "42". The reply's apps
        // replace the adapter contents because get() passes append=false.
        task = CandyConnectionManager.getCollectionInfo(mContext, Long.toString(id), new BaseRequestCallback<CollectionEntity>() {
            @Override
            public void onError(Throwable e) {
                onRequestError("", e);
            }

            @Override
            public void onResult(CollectionEntity object) {
                mAdapter.update(object.getApps(), append);
                onRequestComplete(object);
            }
        });
    }

    /**
     * Returns true whenever a handle is held, even for a request that has already finished, and
     * then drops it. A second call in a row returns false.
     */
    public boolean cancel(){
        if (task != null){
            task.cancel(true);
            task = null;
            return true;
        }
        else return false;
    }
}
