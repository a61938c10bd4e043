/*
 * Shows a paged grid of collections. onCreate wraps the grid adapter in a CandyEndlessAdapter that
 * pages through a CollectionsAccessor. The request listener reports each page to the endless
 * adapter together with whether more pages follow. onActivityCreated styles each new list, but it
 * attaches the adapter and makes the first request only once per instance; it also restores the
 * retry click if the first load failed. On a failure, the root view becomes a retry button.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.belvaren.candyapps.adapter.CandyEndlessAdapter;
import com.belvaren.candyapps.adapter.FragmentRequestListener;
import com.belvaren.candyapps.api.accessors.CollectionsAccessor;
import com.belvaren.candyapps.entities.CollectionShortEntity;
import com.belvaren.candyapps.entities.GetCollectionsEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.CollectionGridItem;
import com.belvaren.candyapps.statistics.StatisticsManager;

import net.rennevia.adapter.data.RequestListener;
import net.rennevia.adapter.grid.BaseGridCell;
import net.rennevia.adapter.grid.GridAdapter;
import net.rennevia.adapter.grid.GridItemCreator;

public class CollectionsFragment extends MainScreenFragment implements View.OnClickListener {

    GridItemCreator<CollectionShortEntity> itemCreator;

    GridAdapter<CollectionShortEntity> adapter;

    CandyEndlessAdapter endlessAdapter;

    CollectionsAccessor accessor;

    /**
     * Set by a failure that comes before any success, and cleared by every success;
     * onActivityCreated reads it to put the retry click back onto a re-created view.
     */
    private boolean needSetRetryClick;
    /**
     * Keeps a re-created view from setting the adapter and requesting the first page again.
     */
    private boolean listInitialized;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        itemCreator = new GridItemCreator<CollectionShortEntity>(getActivity()) {
            @Override
            public BaseGridCell<CollectionShortEntity> create(CollectionShortEntity data) {
                return new CollectionGridItem(getContext());
            }
        };

        adapter = new GridAdapter<CollectionShortEntity>(getActivity(),
                itemCreator);
        adapter.setColumnCount(getResources().getInteger(R.integer.collectons_column_count));

        accessor = new CollectionsAccessor(getActivity(), adapter);
        // The endless adapter wraps the grid and is given the accessor, so it can ask for further
        // pages.
        endlessAdapter = new CandyEndlessAdapter(adapter, getActivity(), accessor);

        final RequestListener<GetCollectionsEntity> listener = new FragmentRequestListener<GetCollectionsEntity>(
                this) {

            // Becomes false at the first success; after that, failures no longer set
            // needSetRetryClick.
            boolean firstTime = true;

            @Override
            public void onComplete(GetCollectionsEntity data) {
                if (firstTime) {
                    firstTime = false;
                }

                CollectionsFragment.this.setListShown(true);
                needSetRetryClick = false;
                // Passes accessor.hasNext() so the endless adapter knows whether to keep offering
                // more pages.
                endlessAdapter.onDataRetrieved(accessor.hasNext());

                // The empty text is set only when this page has no items.
                if (data.getItems().isEmpty()) {
                    CollectionsFragment.this.setEmptyText(CollectionsFragment.this.getString(R.string.empty_list));
                }

            }

            @Override
            public void onFailed(String message, Throwable throwable) {
                if (firstTime) {
                    needSetRetryClick = true;
                }
                CollectionsFragment.this.setListShown(true);
                CollectionsFragment.this.setEmptyText(CollectionsFragment.this.getString(R.string.error_retry));
                // The whole root view acts as the retry button until onClick removes the listener.
                CollectionsFragment.this.getView().setOnClickListener(CollectionsFragment.this);
            }
        };

        accessor.setRequestListener(listener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onUpdateContext(Activity context) {
        super.onUpdateContext(context);
        itemCreator.updateContext(context);
        accessor.updateContext(context);
        // The adapters and accessor built in onCreate receive the current activity.
        endlessAdapter.updateContext(context);
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running request, so no result arrives after the fragment is destroyed.
        accessor.stopRequest();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Transparent cache hint and selector, and no dividers, so the grid rows show no list
        // styling.
        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setDividerHeight(0);
        getListView().setSelector(android.R.color.transparent);
        
        if (!listInitialized) {
            setListAdapter(endlessAdapter);

            // Shows the progress in place of the list until the first page answers.
            setListShown(false);
            accessor.get();
            listInitialized = true;
        }
        // Checked on every view creation, because a new view has no click listener of its own.
        if (needSetRetryClick) {
            getView().setOnClickListener(this);
        }

        // Records a collection-section-opened event on every view creation.
        StatisticsManager.get().getStatistics().activities.openCollectionSection(getActivity());
    }

    @Override
    public void onClick(View v) {

        // the button "retry" was clicked
        getView().setOnClickListener(null);
        setListShown(false);
        accessor.get();
    }

}
