/*
 * Shows a paged grid of discounted apps, sorted by the flag that DiscountsFilterController
 * returns. The fragment is retained, so the adapters, accessor and listener built once in onCreate
 * survive configuration changes. onUpdateContext hands them the new activity, and
 * onActivityCreated styles each new list. The adapter is attached and data requested only on the
 * first view. Failures turn the root view into a retry button, and switchFragmentContent reloads
 * with a new sort order through the same retry path.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvaren.candyapps.DiscountsFilterController;
import com.belvaren.candyapps.adapter.CandyEndlessAdapter;
import com.belvaren.candyapps.adapter.FragmentRequestListener;
import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.accessors.DiscountDataAccessor;
import com.belvaren.candyapps.entities.ApplicationEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.ApplicationFullCell;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.ui.DiscountsActivity;

import net.rennevia.adapter.data.RequestListener;
import net.rennevia.adapter.grid.BaseGridCell;
import net.rennevia.adapter.grid.GridAdapter;
import net.rennevia.adapter.grid.GridItemCreator;

public class DiscountsFragment extends RetainedListFragment implements View.OnClickListener {

    GridAdapter<Application> adapter;
    GridItemCreator<Application> itemCreator;
    CandyEndlessAdapter endlessAdapter;

    DiscountDataAccessor accessor;

    /**
     * Kept in a field and passed to the accessor in onCreate.
     */
    RequestListener<ApplicationEntity> listener;

    /**
     * Was the list initialized.
     */
    private boolean initialized;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Redraws the grid through the endless adapter each time the fragment resumes.
        endlessAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps this instance, with its adapters and any running request, across configuration
        // changes.
        setRetainInstance(true);

        itemCreator = new GridItemCreator<Application>(getActivity()) {

            @Override
            public BaseGridCell<Application> create(Application data) {
                return new ApplicationFullCell(DiscountsFragment.this.getActivity());
            }
        };
        adapter = new GridAdapter<Application>(getActivity(), itemCreator);

        accessor = new DiscountDataAccessor(getActivity(), adapter);
        // The sort flag is read once at creation; after that, only switchFragmentContent changes
        // it.
        accessor.setSortBy(DiscountsFilterController.getSortingFlag(getActivity()));

        endlessAdapter = new CandyEndlessAdapter(adapter, getActivity(), accessor);
        // The same color onActivityCreated gives the list background and cache hint.
        endlessAdapter.setBgColor(0xFFE8E7E5);
        endlessAdapter.setInvert(false);

        this.listener = new FragmentRequestListener<ApplicationEntity>(this) {

            @Override
            public void onComplete(ApplicationEntity data) {
                DiscountsFragment.this.setListShown(true);
                // Passes accessor.hasNext() so the endless adapter knows whether more pages can be
                // loaded.
                endlessAdapter.onDataRetrieved(accessor.hasNext());

                // The empty text is set only when this page has no apps.
                if (data.getAppList().isEmpty()) {
                    DiscountsFragment.this.setEmptyText(DiscountsFragment.this.getString(R.string.empty_list));
                }
            }

            @Override
            public void onFailed(String message, Throwable throwable) {
                DiscountsFragment.this.setListShown(true);
                DiscountsFragment.this.setEmptyText(DiscountsFragment.this.getString(R.string.error_retry));
                // Also reports the failure to the endless adapter, besides showing the retry
                // message on the root view.
                endlessAdapter.onError();
                DiscountsFragment.this.getView().setOnClickListener(DiscountsFragment.this);
            }
        };

        accessor.setRequestListener(this.listener);
    }

    /**
     * The retained endless adapter, item creator and accessor work on with the new activity.
     */
    @Override
    protected void onUpdateContext(Activity activity) {
        itemCreator.updateContext(activity);
        accessor.updateContext(activity);
        endlessAdapter.updateContext(activity);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getListView().setCacheColorHint(0xFFE8E7E5);
        getListView().setBackgroundColor(0xFFE8E7E5);
        getListView().setDividerHeight(0);
        // Re-read for each new view, so a new configuration can change the column count.
        adapter.setColumnCount(getResources().getInteger(R.integer.search_column_count));

        // Only the first view attaches the adapter and requests; the retained instance keeps them
        // for later views.
        if (!initialized) {
            setListAdapter(endlessAdapter);
            setListShown(false);
            initialized = true;
            accessor.get();
        }

        ((DiscountsActivity) getActivity()).getActionBarHelper().showDiscountsFilterAction();

        // Records a discounts-opened event on every view creation.
        StatisticsManager.get().getStatistics().activities.openDiscount(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Removes the retry listener, so extra taps start no further requests, and shows the
        // progress until the answer arrives.
        getView().setOnClickListener(null);
        setListShown(false);
        accessor.get();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending request only when the fragment is destroyed: the retained instance
        // keeps it across a configuration change, so its answer reaches the new view.
        accessor.cancel();
    }

    /**
     * Reads the new sort flag from the given context, sets the endless adapter on the list again,
     * and then reuses onClick to show the progress and request again with that order.
     */
    public void switchFragmentContent(Context context) {
        accessor.setSortBy(DiscountsFilterController.getSortingFlag(context));
        getListView().setAdapter(endlessAdapter);
        onClick(getView());
    }
}
