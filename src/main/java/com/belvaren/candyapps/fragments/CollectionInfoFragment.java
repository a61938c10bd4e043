/*
 * Shows one collection: a header with its name and description, a grid of its apps, and, when the
 * collection has reviews, a titled list of reviews below the grid. onCreate builds a MergeAdapter
 * that holds the app grid and connects the collection accessor to a listener. onActivityCreated
 * attaches a freshly inflated header and the merged adapter to each new list, and starts the first
 * request only once per instance. When the collection info arrives, the listener fills the header;
 * if the review count is above zero, it also creates the review adapter and accessor and starts
 * that request. A failed request turns the whole root view into a retry button that onClick
 * handles.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.accessors.CollectionInfoAccessor;
import com.belvaren.candyapps.api.accessors.ReviewsAccessor;
import com.belvaren.candyapps.entities.CollectionEntity;
import com.belvaren.candyapps.entities.GetCollectionInfoEntity;
import com.belvaren.candyapps.entities.ReviewShortEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.ApplicationFullCell;
import com.belvaren.candyapps.list.items.ReviewListItem;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.utils.MergeAdapter;
import com.belvaren.view.SwipingListener;
import com.belvaren.view.SwipyView;

import net.rennevia.adapter.EffectiveAdapter;
import net.rennevia.adapter.data.RequestListener;
import net.rennevia.adapter.grid.BaseGridCell;
import net.rennevia.adapter.grid.GridAdapter;
import net.rennevia.adapter.grid.GridItemCreator;
import net.rennevia.adapter.item.BaseListItem;
import net.rennevia.adapter.item.ListItemCreator;

/**
 * Fragment to show the collection info.
 * 
 */
public class CollectionInfoFragment extends RetainedListFragment implements View.OnClickListener {

    /**
     * Given the grid adapter at construction; its results and errors reach the listener that
     * onCreate sets.
     */
    CollectionInfoAccessor accessor;
    GridAdapter<Application> adapter;
    
    /**
     * Stays null until a loaded collection reports at least one review, which is why
     * onUpdateContext and onDestroy check it for null.
     */
    ReviewsAccessor reviewsAccessor;
    
    GetCollectionInfoEntity mData;

    GridItemCreator<Application> applicationItemCreator;

    /**
     * Holds the app grid in slot 0; retrieveReviews later adds the review title and the reviews to
     * slot 1.
     */
    MergeAdapter mergedAdapter;
    /**
     * Set after the first collection request, so re-creating the view does not request again;
     * onDestroy clears it.
     */
    private boolean initialized;

    /**
     * Handed to every review item. When one of them starts swiping in portrait, each visible list
     * row whose swipyContainer is a SwipyView is closed with animation. In landscape nothing
     * happens.
     */
    SwipingListener swipingListener = new SwipingListener() {
        @Override
        public void onSwipingStart() {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                for (int i = 0; i < getListView().getChildCount(); i++) {
                    View swiperContainer = getListView()
                            .getChildAt(i).findViewById(R.id.swipyContainer);
                    if (swiperContainer instanceof SwipyView) {
                        ((SwipyView) swiperContainer).closeWithAnimation();
                    }
                }
            }
        }
    };

    private String collectionId;
    private ProgressBar progressBar;
    private TextView emptyView;
    private View titleContainer;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();

        // Redraws the grid cells each time the fragment resumes.
        adapter.notifyDataSetChanged();
    }

    /**
     * The item creator and the accessors were built with the activity present in onCreate; this
     * passes them the current one.
     */
    @Override
    protected void onUpdateContext(Activity context) {
        super.onUpdateContext(context);
        applicationItemCreator.updateContext(context);
        accessor.updateContext(context);
        if (reviewsAccessor != null) {
            reviewsAccessor.updateContext(context);
        }
    };

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mergedAdapter = new MergeAdapter(3);

        // Precondition: the fragment must be created with arguments that hold the collection "id".
        collectionId = getArguments().getString("id");

        applicationItemCreator = new GridItemCreator<Application>(getActivity()) {
            @Override
            public BaseGridCell<Application> create(Application data) {
                return new ApplicationFullCell(CollectionInfoFragment.this.getActivity());
            }
        };

        adapter = new GridAdapter<Application>(getActivity(),
                applicationItemCreator);

        mergedAdapter.addAdapter(adapter, 0);

        // The accessor gets the same grid adapter that sits in slot 0 of the merged adapter.
        accessor = new CollectionInfoAccessor(getActivity(), adapter);
        accessor.setId(collectionId);

        RequestListener<GetCollectionInfoEntity> listener = new RequestListener<GetCollectionInfoEntity>() {

            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestComplete(GetCollectionInfoEntity data) {
                // Keeps the result so it outlives the request and fills the header again when the
                // view is re-created.
                mData = data;
                // Hides both the progress and the empty view, so the header and grid show.
                toggleList(true);
                showCollectionTitle(data, titleContainer);
                // The review section is built only when the count is positive; with zero reviews,
                // reviewsAccessor stays null.
                if (data.getCollection().getReviewCount() > 0) {
                    retrieveReviews(data.getCollection().getId());
                }
            }

            @Override
            public void onError(String message, Throwable throwable) {
                // The progress goes away and the empty text becomes the retry message; a tap
                // anywhere on the root view then calls onClick.
                progressBar.setVisibility(View.GONE);
                emptyView.setText(R.string.error_retry);
                getView().setOnClickListener(CollectionInfoFragment.this);
            }
        };
        accessor.setRequestListener(listener);
    }

    /**
     * Adds the review title view to slot 1 first and then the review adapter, so the title sits
     * above the reviews, and only then starts the request. Each review item receives
     * swipingListener.
     */
    private void retrieveReviews(String collectionId) {

        EffectiveAdapter<ReviewShortEntity> reviewAdapter = new EffectiveAdapter<ReviewShortEntity>(
                getActivity(), new ListItemCreator<ReviewShortEntity>(getActivity()) {

                    @Override
                    public BaseListItem<ReviewShortEntity> create(ReviewShortEntity data) {
                        return new ReviewListItem(CollectionInfoFragment.this.getActivity(), swipingListener);
                    }
                });

        mergedAdapter.addView(LayoutInflater.from(getActivity()).inflate(
                R.layout.collection_info_review_title, null), 1);

        reviewsAccessor = new ReviewsAccessor(getActivity(), reviewAdapter);
        reviewsAccessor.setCollectionId(collectionId);
        mergedAdapter.addAdapter(reviewAdapter, 1);

        reviewsAccessor.get();
    };

    /**
     * true hides both the progress and the empty view; false shows both, as onClick does before a
     * retry.
     */
    private void toggleList(boolean shown) {
        progressBar.setVisibility(shown ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(shown ? View.GONE : View.VISIBLE);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_collection, container, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // The collection request is always cancelled; the review request is stopped only if
        // retrieveReviews created it.
        accessor.cancel();
        if (reviewsAccessor != null) {
            reviewsAccessor.stopRequest();
        }
        initialized = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looked up again for each new view, because the old widgets belong to the destroyed view.
        progressBar = (ProgressBar) getView().findViewById(android.R.id.progress);
        emptyView = (TextView) getView().findViewById(android.R.id.empty);

        // Read from resources on each view creation, so a new configuration can give a different
        // column count.
        adapter.setColumnCount(getResources().getInteger(R.integer.collecton_info_column_count));
        
        // The header view is inflated for each new list with the current activity, because the one
        // of an earlier view still belongs to that list; loaded data is shown in it again, without
        // the progress.
        titleContainer = LayoutInflater.from(getActivity()).inflate(
                R.layout.collection_info_header, null);
        // mData is non-null once a request has succeeded; the progress is then hidden at once
        // instead of waiting for a request.
        if (mData != null) {
            progressBar.setVisibility(View.GONE);
            showCollectionTitle(mData, titleContainer);
        }

        // The adapter is detached before the header is added, because ListView before API 19
        // accepts a header only while no adapter is set; the header is added as not selectable.
        setListAdapter(null);
        getListView().addHeaderView(titleContainer, null, false);
        setListAdapter(mergedAdapter);

        // Only the first view of this instance starts the request; later views reuse mData and the
        // adapters.
        if (!initialized) {
            accessor.get();
            initialized = true;
        }

        // Records a collection-opened event on every view creation, including re-creations.
        StatisticsManager.get().getStatistics().activities.openCollection(getActivity());

    }

    /**
     * Removes the click listener first, so repeated taps do not start more requests while one is
     * running.
     */
    @Override
    public void onClick(View v) {
        //the button "retry" was clicked
        getView().setOnClickListener(null);
        // Shows the progress and the empty view again until the new result arrives.
        toggleList(false);
        accessor.get();
    }

    /**
     * Called by the listener with the live header, and by onActivityCreated with a newly inflated
     * one.
     */
    void showCollectionTitle(GetCollectionInfoEntity data, View titleContainer) {
        CollectionEntity collection = data.getCollection();

        TextView title = (TextView) titleContainer.findViewById(R.id.title);
        title.setText(collection.getName());

        TextView description = (TextView) titleContainer.findViewById(R.id.description);
        description.setText(collection.getText());
        
        // An empty collection replaces the empty-view text and shows it; the grid stays empty.
        if (collection.getApps().isEmpty()){
            emptyView.setText(R.string.empty_list);
            emptyView.setVisibility(View.VISIBLE);
        }
        
        // The header is made visible only after its texts are set.
        titleContainer.setVisibility(View.VISIBLE);
    }

}
