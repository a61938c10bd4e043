/*
 * Shows the review list, loaded page by page through ReviewsAccessor into an EffectiveAdapter that
 * CandyEndlessAdapter wraps. onCreate builds these helpers once and attaches a listener that
 * reports each load. onActivityCreated sets the adapter and starts the first request only once;
 * later calls just restore the retry tap when needed. On failure the empty text asks for a retry
 * and the root view becomes a button whose onClick requests again. onUpdateContext hands each new
 * activity to the helpers.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belvaren.candyapps.adapter.CandyEndlessAdapter;
import com.belvaren.candyapps.adapter.FragmentRequestListener;
import com.belvaren.candyapps.api.accessors.ReviewsAccessor;
import com.belvaren.candyapps.entities.GetReviewsEntity;
import com.belvaren.candyapps.entities.ReviewShortEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.ReviewListItem;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.view.SwipingListener;
import com.belvaren.view.SwipyView;

import net.rennevia.adapter.EffectiveAdapter;
import net.rennevia.adapter.item.BaseListItem;
import net.rennevia.adapter.item.ListItemCreator;

public class ReviewsFragment extends MainScreenFragment implements View.OnClickListener {

	/**
	 * onActivityCreated sets the adapter and sends the first request only while this is false.
	 */
	private boolean listInitialized;

	CandyEndlessAdapter endlessAdapter;
	ListItemCreator<ReviewShortEntity> reviewItemCreator;
	EffectiveAdapter<?> adapter;
	ReviewsAccessor accessor;
	/**
	 * Set when a load fails before any has succeeded, so a new view gets the retry listener back
	 * in onActivityCreated.
	 */
	private boolean needSetRetryClick;

	@Override
	protected void onUpdateContext(Activity activity) {
		super.onUpdateContext(activity);
		this.reviewItemCreator.updateContext(activity);
		this.endlessAdapter.updateContext(activity);
		this.accessor.updateContext(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.reviewItemCreator = new ListItemCreator<ReviewShortEntity>(getActivity()) {

			@Override
			public BaseListItem<ReviewShortEntity> create(ReviewShortEntity data) {
				return new ReviewListItem(getActivity(), swipingListener);
			}
		};
		adapter = new EffectiveAdapter<ReviewShortEntity>(getActivity(), this.reviewItemCreator);
		accessor = new ReviewsAccessor(getActivity(), adapter);
		this.endlessAdapter = new CandyEndlessAdapter(adapter, getActivity(), accessor);
		this.accessor.setRequestListener(new FragmentRequestListener<GetReviewsEntity>(ReviewsFragment.this) {
			// Becomes false after the first successful load; from then on a failure no longer sets
			// needSetRetryClick.
			boolean firstTime = true;

			@Override
			public void onComplete(GetReviewsEntity data) {
				// hasNext tells the endless adapter whether to ask for another page.
				endlessAdapter.onDataRetrieved(accessor.hasNext());
				needSetRetryClick = false;
				if(firstTime == true) {
					firstTime = false;
				}
				setListShown(true);
				// Only an empty page sets the empty-list text; the empty text shows only while the
				// list has no rows.
				if (data.getItems().isEmpty()) {
					setEmptyText(getString(R.string.empty_list));
				}
			}

			@Override
			public void onFailed(String message, Throwable error) {
				if(firstTime == true) {
					needSetRetryClick = true;
				}
				setListShown(true);
				setEmptyText(getString(R.string.error_retry));
				// The root view acts as a retry button until onClick clears it.
				getView().setOnClickListener(ReviewsFragment.this);
			}
		});
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		adapter.onItemClick(l, v, position, id);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A transparent cache colour hint and a transparent selector leave the item
		// backgrounds to draw themselves.
		getListView().setCacheColorHint(Color.TRANSPARENT);
		getListView().setSelector(android.R.color.transparent);

		// Later calls, such as for a new view of the same instance, skip setup and the request.
		if (!this.listInitialized) {
			setListAdapter(endlessAdapter);
			setListShown(false);
			this.accessor.get();
			this.listInitialized = true;
		} else if (needSetRetryClick){
			getView().setOnClickListener(this);
		}
		StatisticsManager.get().getStatistics().activities
				.openReviewSection(getActivity());
	}

	@Override
	public void onClick(View v) {
		getView().setOnClickListener(null);
		// Hides the list behind the progress indicator until the listener calls
		// setListShown(true).
		setListShown(false);
		this.accessor.get();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any request still running when the fragment ends.
		accessor.stopRequest();
	}

	private SwipingListener swipingListener = new SwipingListener() {
		@Override
		public void onSwipingStart() {
			// In portrait, starting a swipe closes the swipe container of every visible row with
			// an animation; rows without one are skipped.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				for (int i = 0; i < getListView().getChildCount(); ++i) {
					View swipingContainer = getListView().getChildAt(i).findViewById(R.id.swipyContainer);
					if (swipingContainer instanceof SwipyView) {
						((SwipyView) swipingContainer).closeWithAnimation();
					}
				}
			}
		}
	};
}
