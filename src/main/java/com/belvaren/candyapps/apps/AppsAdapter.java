/*
 * Shows filtered application lists as ViewPager pages, one ApplicationScreen per position, each
 * fed from a PagedData slot in dataCache so a page that is destroyed and recreated reuses the data
 * already loaded for its position. update() sets needPopulate and calls notifyDataSetChanged,
 * which makes the pager call getItemPosition for each live page, where the screen is refreshed in
 * place. finishUpdate then clears both flags once at least one page has been visited. equal()
 * compares the current filter against prevParam to tell whether a new request is needed.
 */
package com.belvaren.candyapps.apps;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.belvaren.candyapps.RequestParams;
import com.belvaren.candyapps.adapter.PagedData;
import com.belvaren.candyapps.adapter.PagedDataGrid;
import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.accessors.FilterAppAccessor;
import com.belvaren.candyapps.fragments.ApplicationFilterFragment;
import com.belvaren.candyapps.fragments.ApplicationScreen;
import com.belvaren.candyapps.settings.FilterCache;

public class AppsAdapter extends PagerAdapter {
    private int mCount = 1;

    private PagedDataGrid<Application> dataCache;
    private ApplicationFilterFragment mFragment;

    public AppsAdapter(ApplicationFilterFragment fragment) {
        mFragment = fragment;
        dataCache = new PagedDataGrid<Application>();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    /**
     * Changing the count must notify the pager, or it keeps using the old getCount value.
     */
    public void setCount(int count) {
        mCount = count;
        notifyDataSetChanged();
    }

    public void setPrevParam(RequestParams prevParam) {
        this.prevParam = prevParam;
    }
    public RequestParams getPrevParam() {
        return prevParam;
    }

    public boolean equal(int payment, FilterCache cache) {
        return equal(payment, cache, prevParam);
    }

    /**
     * Builds a fresh RequestParams from the filter cache plus the payment value and compares it
     * with prev, so true means the filter is unchanged since that request.
     */
    public boolean equal(int payment, FilterCache cache, RequestParams prev) {
        RequestParams param = new RequestParams();
        FilterAppAccessor.applyParams(cache, param);
        param.setFree(payment);
        return param.equals(prev);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        ApplicationScreen screen = (ApplicationScreen)object;
        return view.equals(screen.getView());
    }
    /**
     * Empties each page's PagedData before dropping the slots, so a screen still holding one of
     * those objects also sees it empty.
     */
    public void clear() {
        for(PagedData<?> data: dataCache.getData()) {
            data.clear();
        }
        dataCache.clear();
    }
    /**
     * Grows the cache so the index exists: position 2 on an empty list adds three slots (0, 1, 2).
     * Negative positions add nothing.
     */
    private void ensureCacheSize(int position) {
        if (position >= 0) {
            while(dataCache.getData().size() <= position) {
                dataCache.getData().add(new PagedData<Application>());
            }
        }
    }
    private boolean needPopulate;
    private boolean populated;
    private RequestParams prevParam;

    @Override
    public ApplicationScreen instantiateItem(ViewGroup container, int position) {
        ensureCacheSize(position);
        // ensureCacheSize must run first, or getItem would be asked for a slot that does not exist
        // yet.
        PagedData<Application> cache = dataCache.getItem(position);
        ApplicationScreen screen = ApplicationScreen.newInstance(container.getContext(),
                position, mFragment.getFilterCache(), cache);

        container.addView(screen.getView());
        screen.setContainer(this);
        screen.populate();

        return screen;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ApplicationScreen screen = (ApplicationScreen)object;
        screen.onDetach();
        container.removeView(screen.getView());
    }
    @Override
    public int getItemPosition(Object object) {
        // Records that the pager has reached the pages during this pass, so finishUpdate can drop
        // needPopulate.
        populated = true;
        if (needPopulate) {
            ApplicationScreen screen = (ApplicationScreen)object;
            screen.notifyDataSetChanged();
        }
        // The default result keeps every page where it is, so refreshed screens are reused, not
        // recreated.
        return super.getItemPosition(object);
    }
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (populated) {
            needPopulate = false;
            populated = false;
        }
    }
    public void update() {
        needPopulate = true;
        notifyDataSetChanged();
    }
}
