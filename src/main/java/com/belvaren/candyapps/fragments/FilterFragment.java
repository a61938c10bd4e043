/*
 * Base for the filter pages: onCreate reads a FilterCache from the "filter" argument and builds a
 * GridAdapter using the subclass's cell creator. onActivityCreated sizes the column count to the
 * screen width and fills the adapter with the slice of the cache that getData returns. Subclasses
 * may override displayData to wrap the adapter, and cells report changes through
 * notifyFiltersChanged.
 */
package com.belvaren.candyapps.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvaren.candyapps.entities.FilterEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.FilterCache;
import com.belvaren.candyapps.ui.FilterActivity;

import java.util.List;

import net.rennevia.adapter.grid.GridAdapter;
import net.rennevia.adapter.grid.GridItemCreator;

public abstract class FilterFragment extends ListFragment
{
	GridAdapter<FilterEntity> mainAdapter;

	FilterCache mDataContainer;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The fragment requires arguments that hold a serializable FilterCache under "filter".
		mDataContainer = (FilterCache) getArguments().getSerializable("filter");
		// getListItemCreator is called during onCreate, so overrides can use only what exists at
		// that point.
		mainAdapter = new GridAdapter<FilterEntity>(getActivity(), getListItemCreator());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		int itemWidth = getResources().getDimensionPixelOffset(R.dimen.tag_width);
		// Integer division rounds down: a 1080-pixel screen with 200-pixel tags gives 5 columns.
		int columnCount = getResources().getDisplayMetrics().widthPixels / itemWidth;
		mainAdapter.setColumnCount(columnCount);
		mainAdapter.update(getData(mDataContainer), false);
		displayData(columnCount);
	}

	protected void displayData(int columns)
	{
		getListView().setAdapter(mainAdapter);
	}

	public void notifyFiltersChanged()
	{
		// Skipped once detached, when there is no activity; otherwise the host must be a
		// FilterActivity.
		if (getActivity() != null)
			((FilterActivity) getActivity()).updateFilterCount();
	}

	protected abstract GridItemCreator<FilterEntity> getListItemCreator();

	protected abstract List<FilterEntity> getData(FilterCache data);
}
