/*
 * Fetches the featured banners in one request and regroups them into rows before filling the
 * adapter, replacing its contents. processBanners walks the list once. It pairs two adjacent
 * half-size banners into one row and gives every other banner a row of its own. There is no
 * paging: hasNext and hasPrev are false, and getNext and getPrev do nothing. Both callbacks clear
 * the request handle, so stopRequest() only cancels a request that is still pending.
 */
package com.belvaren.candyapps.api.accessors;

import android.content.Context;
import android.os.AsyncTask;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.FeaturedAppEntity;
import com.belvaren.candyapps.entities.FeaturedDoubleAppsEntity;
import com.belvaren.candyapps.entities.GetFeaturedAppsEntity;

import java.util.ArrayList;

import net.rennevia.adapter.ContinuosAdapter;
import net.rennevia.adapter.data.BaseDataAccessor;

public class FeaturedAppsAccessor extends BaseDataAccessor<GetFeaturedAppsEntity> {

    private AsyncTask<?, ?, ?> downloadTask;

    public FeaturedAppsAccessor(Context context, ContinuosAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public void get() {
        getPage(false);
    }

    @Override
    public void getNext() {
    }

    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public void getPrev() {
    }

    @Override
    public boolean hasPrev() {
        return false;
    }

    private void getPage(final boolean append) {
        onRequestStart();
        BaseRequestCallback callback = new BaseRequestCallback<GetFeaturedAppsEntity>() {

            @Override
            public void onError(Throwable e) {
                downloadTask = null;
                onRequestError("", e);
                e.printStackTrace();
            }

            @Override
            public void onResult(GetFeaturedAppsEntity object) {
                downloadTask = null;
                mAdapter.update(processBanners(object.getFeaturedApps()), append);
                onRequestComplete(object);
            }
        };

        downloadTask = CandyConnectionManager.getFeaturedApps(mContext, callback);
    }

    /**
     * Stops active request, if any. Ignores it otherwise
     */
    public void stopRequest() {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    // Pairs consecutive half-size banners (type 3) into one row
    private ArrayList<FeaturedDoubleAppsEntity> processBanners(ArrayList<FeaturedAppEntity> data){
        ArrayList<FeaturedDoubleAppsEntity>  result = new ArrayList<FeaturedDoubleAppsEntity>();
        // A null or empty list yields an empty result rather than null, so the adapter always
        // receives a list.
        if ((data == null) || (data.isEmpty())) return result;

        for (int i = 0; i < data.size(); i++) {
            FeaturedAppEntity app = data.get(i);
            FeaturedDoubleAppsEntity halfedApps = new FeaturedDoubleAppsEntity();
            halfedApps.setFirstApp(app);
            // Pairs two banners only when the current one and the next one are both half-size.
            // Types [half, half, half, full] give rows (0,1), (2) and (3), so the third half-size
            // banner gets a row alone.
            if ((app.getBannerType() == FeaturedAppEntity.HALFED_FEATURED) && (i + 1 < data.size()) && (data.get(i + 1).getBannerType() == FeaturedAppEntity.HALFED_FEATURED)) {
                halfedApps.setSecondApp(data.get(i + 1));
                // Skips the banner just placed as second so it isn't added again as a row of its
                // own.
                i++;
            }
            result.add(halfedApps);
        }
        return result;
    }
}
