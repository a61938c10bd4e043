/*
 * Filter page that lists the app categories from the shared FilterCache as FilterCategoryItem
 * cells. Each cell is given this fragment so it can call notifyFiltersChanged, and a statistics
 * event is recorded when the page is shown.
 */
package com.belvaren.candyapps.fragments;

import android.os.Bundle;

import com.belvaren.candyapps.entities.FilterEntity;
import com.belvaren.candyapps.list.items.FilterCategoryItem;
import com.belvaren.candyapps.settings.FilterCache;
import com.belvaren.candyapps.statistics.StatisticsManager;

import java.util.Arrays;
import java.util.List;

import net.rennevia.adapter.grid.BaseGridCell;
import net.rennevia.adapter.grid.GridItemCreator;

public class FilterAppsFragment extends FilterFragment
{

	@Override
	protected List<FilterEntity> getData(FilterCache data)
	{
		// The list is backed by the cache's array, so the entities toggled in the grid are the
		// ones held in the cache.
		return Arrays.asList(data.getApps());
	}

	@Override
	protected GridItemCreator<FilterEntity> getListItemCreator()
	{
		return new GridItemCreator<FilterEntity>(getActivity())
		{
			@Override
			public BaseGridCell<FilterEntity> create(FilterEntity data)
			{
				return new FilterCategoryItem(getContext(), FilterAppsFragment.this);
			}
		};
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Sent after the base class has sized and filled the grid.
		StatisticsManager.get().getStatistics().activities.openFilterAppsSection(getActivity());
	}
}
