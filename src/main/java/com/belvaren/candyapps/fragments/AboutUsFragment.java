/*
 * Shows a list of applications from one collection under a header with a linked description, and
 * requests the collection only once per fragment instance. onCreate builds the grid adapter, the
 * accessor given that adapter, and a listener that updates the progress bar, the empty text and
 * the header when the request ends. Because the instance is retained, those objects survive
 * activity recreation, while onActivityCreated rebuilds the view-side pieces each time. The
 * initialized flag lets only the first onActivityCreated start the request, and onDestroy cancels
 * it and clears the flag. After an error the whole fragment view becomes clickable, and onClick
 * repeats the request.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.accessors.CollectionInfoAccessor;
import com.belvaren.candyapps.entities.GetCollectionInfoEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.ApplicationFullCell;
import com.belvaren.candyapps.statistics.StatisticsManager;

import net.rennevia.adapter.data.RequestListener;
import net.rennevia.adapter.grid.BaseGridCell;
import net.rennevia.adapter.grid.GridAdapter;
import net.rennevia.adapter.grid.GridItemCreator;

public class AboutUsFragment extends RetainedListFragment implements View.OnClickListener {

    GridAdapter<Application> adapter;
    GridItemCreator<Application> itemCreator;
    CollectionInfoAccessor accessor;
    RequestListener<GetCollectionInfoEntity> listener;
    GetCollectionInfoEntity mData;
    private ProgressBar progressBar;
    private View titleContainer;
    private TextView emptyView;
    private boolean initialized;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps the adapter, accessor, listener, mData and initialized
        // across configuration changes, so onCreate does not run again for the new activity.
        setRetainInstance(true);
        itemCreator = new GridItemCreator<Application>(getActivity()) {
            @Override
            public BaseGridCell<Application> create(Application data) {
                // The data argument is not used when the cell is created.
                return new ApplicationFullCell(AboutUsFragment.this.getActivity());
            }
        };
        adapter = new GridAdapter(getActivity(), itemCreator);
        accessor = new CollectionInfoAccessor(getActivity(), adapter);
        accessor.setId(getString(R.string.collection_id_with_ifree_apps));
        listener = new RequestListener<GetCollectionInfoEntity>() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestComplete(GetCollectionInfoEntity data) {
                // Keeping the result lets a later onActivityCreated redraw the header without a
                // new request; these callbacks use progressBar, emptyView and titleContainer,
                // which are only assigned in onActivityCreated.
                mData = data;
                progressBar.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
                showTitle(data, titleContainer);
            }

            @Override
            public void onError(String message, Throwable throwable) {
                progressBar.setVisibility(View.GONE);
                emptyView.setText(R.string.error_retry);
                emptyView.setVisibility(View.VISIBLE);
                // The root view becomes the retry target, and onClick unregisters it again before
                // requesting.
                getView().setOnClickListener(AboutUsFragment.this);
            }
        };
        accessor.setRequestListener(listener);
    }

    /**
     * The retained item creator and accessor work on with the new activity.
     */
    @Override
    protected void onUpdateContext(Activity activity) {
        itemCreator.updateContext(activity);
        accessor.updateContext(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collection,
                container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        progressBar = (ProgressBar) getView().findViewById(android.R.id.progress);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);
        emptyView.setTextColor(Color.WHITE);
        // The column count comes from resources that can differ per configuration, so it is set
        // again each time the view is rebuilt.
        adapter.setColumnCount(getResources().getInteger(R.integer.collecton_info_column_count));
        // The header view is inflated for each new list with the current activity, because the one
        // of an earlier view still belongs to that list; loaded data is shown in it again, without
        // the progress.
        titleContainer = LayoutInflater.from(getActivity()).inflate(
                R.layout.about_us_header, null);
        if (mData != null) {
            progressBar.setVisibility(View.GONE);
            showTitle(mData, titleContainer);
        }
        // Clearing the adapter first lets the header be added, since older ListView versions
        // accept header views only while no adapter is set.
        setListAdapter(null);
        // Passing false makes the header unselectable, so it does not act like an application row.
        getListView().addHeaderView(titleContainer, null, false);
        getListView().setDividerHeight(0);

        setListAdapter(adapter);
        // Later view recreations skip the request; the retained adapter and listener still deliver
        // or show the existing result.
        if (!initialized) {
            accessor.get();
            initialized = true;
        }
        // This event is sent on every view creation, including recreation after a configuration
        // change.
        StatisticsManager.get().getStatistics().activities.openAboutUs(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops the request only when the retained instance is really destroyed,
        // not on rotation.
        accessor.cancel();
        initialized = false;
    }

    @Override
    public void onClick(View view) {
        // Removing the listener first prevents repeated taps from starting duplicate requests
        // while one is running.
        getView().setOnClickListener(null);
        progressBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        accessor.get();
    }

    /**
     * Builds the description from the resource text followed by a bold white link to the site URL.
     * LinkMovementMethod makes that link tappable. If the collection has no apps, emptyView shows
     * the empty-list message below the header.
     */
    void showTitle(GetCollectionInfoEntity data, View titleContainer) {
        String site = getString(R.string.about_us_website);
        String siteUrl = getString(R.string.about_us_website_url);
        TextView description = (TextView) titleContainer.findViewById(R.id.description);

        description.setMovementMethod(LinkMovementMethod.getInstance());
        description.setText(Html.fromHtml(getString(R.string.about_us_description) + " "
                + "<font color=white><b><a href=\"" + siteUrl + "\">" + site
                + "</a></b></font>"));

        if (data.getCollection().getApps().isEmpty()) {
            emptyView.setText(R.string.empty_list);
            emptyView.setVisibility(View.VISIBLE);
        }
        titleContainer.setVisibility(View.VISIBLE);
    }

}
