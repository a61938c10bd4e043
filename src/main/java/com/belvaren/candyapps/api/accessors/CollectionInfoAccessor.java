/*
 * Fetches one collection by its string id and takes the collection out of the response before
 * filling the adapter. It offers a single load with no paging. get() starts the request, the
 * callback updates the adapter and reports completion, and cancel() stops the request.
 */
package com.belvaren.candyapps.api.accessors;

import android.content.Context;
import android.os.AsyncTask;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.GetCollectionInfoEntity;

import net.rennevia.adapter.ContinuosAdapter;
import net.rennevia.adapter.data.BaseDataAccessor;

public class CollectionInfoAccessor extends BaseDataAccessor<GetCollectionInfoEntity> {

    private AsyncTask<?, ?, ?> task;
    private String id;
    public CollectionInfoAccessor(Context context, ContinuosAdapter adapter) {
        super(context, adapter);
    }

    public void setId(String id) {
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
        // The id is passed exactly as set, so calling get() before setId sends null.
        task = CandyConnectionManager.getCollectionInfo(mContext, id, new BaseRequestCallback<GetCollectionInfoEntity>() {
            @Override
            public void onError(Throwable e) {
                onRequestError("", e);
            }

            @Override
            public void onResult(GetCollectionInfoEntity object) {
                // A response without a collection goes to this callback's own onError. Listeners
                // see it as a request error, and the adapter is left untouched.
                if (object.getCollection() == null) onError(new IllegalStateException("no collection found"));
                else{
                    mAdapter.update(object.getCollection().getApps(), append);
                    onRequestComplete(object);
                }
            }
        });
    }

    /**
     * Interrupts the running task and forgets it. The return value tells whether a handle was
     * held.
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
