/*
 * Runs an app search for the "query" argument with the current payment flag and shows the results
 * as a grid of full cards in a list with an endless-loading row. On an error it shows the retry
 * text and makes the whole view retry on a tap. onCreate builds the adapter, accessor and
 * listener. The first onActivityCreated starts the search, and the initialized flag stops later
 * view creations from starting it again. onUpdateContext passes a new activity to the item
 * creator, the accessor and the endless adapter.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.belvaren.candyapps.PaymentFilterController;
import com.belvaren.candyapps.adapter.CandyEndlessAdapter;
import com.belvaren.candyapps.adapter.FragmentRequestListener;
import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.accessors.SearchAppAccessor;
import com.belvaren.candyapps.entities.ApplicationEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.ApplicationFullCell;
import com.belvaren.candyapps.statistics.StatisticsManager;

import net.rennevia.adapter.data.RequestListener;
import net.rennevia.adapter.grid.BaseGridCell;
import net.rennevia.adapter.grid.GridAdapter;
import net.rennevia.adapter.grid.GridItemCreator;

public class ApplicationSearchFragment extends RetainedListFragment implements
		View.OnClickListener {

	GridAdapter<Application> adapter;
	CandyEndlessAdapter endlessAdapter;
	SearchAppAccessor accessor;

	private boolean initialized;
	GridItemCreator<Application> itemCreator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemCreator = new GridItemCreator<Application>(getActivity()) {

			@Override
			public BaseGridCell<Application> create(Application data) {
				return new ApplicationFullCell(getContext());
			}
		};
		adapter = new GridAdapter<Application>(getActivity(), itemCreator);
		accessor = new SearchAppAccessor(getActivity(), adapter);
		endlessAdapter = new CandyEndlessAdapter(adapter, getActivity(), accessor);
		// The same background color is also set on the list in onActivityCreated, so the loading
		// row matches the list.
		endlessAdapter.setBgColor(0xFFE8E7E5);
		endlessAdapter.setInvert(false);
		RequestListener<ApplicationEntity> listener = new FragmentRequestListener<ApplicationEntity>(
				this) {
			
			// Makes saveSearchResult run once, on the first reply that has at least one app.
			boolean requestProcessed;
			
			@Override
			public void onComplete(ApplicationEntity data) {
				if(!requestProcessed && !data.getAppList().isEmpty()) {
					requestProcessed = true;
					saveSearchResult();
				}
				setListShown(true);
				endlessAdapter.onDataRetrieved(accessor.hasNext());
				if (data.getAppList().isEmpty()) {
					setEmptyText(getString(R.string.empty_list));
				}
			}

			@Override
			public void onFailed(String message, Throwable throwable) {
				setListShown(true);
				setEmptyText(getString(R.string.error_retry));
				endlessAdapter.onError();
				getView().setOnClickListener(ApplicationSearchFragment.this);
			}
		};

		accessor.setRequestListener(listener);

	}

	/**
	 * Does the same work as the listener's onComplete: it hides the spinner, tells the endless
	 * adapter whether more pages exist, and shows the empty text for an empty list.
	 */
	protected void onResultsPublished(ApplicationEntity data) {
		setListShown(true);
		endlessAdapter.onDataRetrieved(accessor.hasNext());
		if (data.getAppList().isEmpty()) {
			setEmptyText(getString(R.string.empty_list));
		}
	}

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
		// The column count comes from a resource, so it can differ by screen configuration.
		adapter.setColumnCount(getResources().getInteger(
				R.integer.search_column_count));
		// The guard keeps a kept instance from searching again each time its view is created.
		if (!initialized) {
			setContent(getActivity());
			initialized = true;
		}
		StatisticsManager.get().getStatistics().activities.openSearch(getActivity());
	}

	private void setContent(Context context) {
		setListAdapter(endlessAdapter);
		setListShown(false);
		// Reads the query from the arguments, so the fragment must be created with a "query"
		// string. The payment flag is read fresh on every run.
		accessor.setText(getArguments().getString("query"));
		accessor.setPaymentType(PaymentFilterController
				.getPaymentFlag(context));
		accessor.get();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows when the fragment resumes, since data may have arrived while it was
		// paused.
		endlessAdapter.notifyDataSetChanged();
	}

	private void saveSearchResult() {

	}

	public void switchFragmentContent(Context context) {
		// Reruns the whole search, so a changed payment flag takes effect on the same query.
		setContent(context);
	}

	@Override
	public void onClick(View v) {
		// Unhooks the retry click before requesting again, so one tap starts one request.
		getView().setOnClickListener(null);
		setListShown(false);
		accessor.get();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling at destroy stops a running request from reporting to a fragment that is gone;
		// the retained instance keeps it across a configuration change, so its answer reaches the
		// new view.
		accessor.cancel();
	}
}
