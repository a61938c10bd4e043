/*
 * Games filter page that shows the grid of games and, below it, a tag grid under a header for each
 * checked game, all merged into one list. displayData builds the MergeAdapter with the games grid
 * and opens groups for games already checked. Game cells call showSubtags on each toggle, which
 * either adds a group from tags already on the entity or downloads them. Downloads are kept by
 * game id in tagTasks so that an uncheck or a detach can cancel them, and a finished download
 * stores the tags on the entity and then adds the group.
 */
package com.belvaren.candyapps.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.FilterEntity;
import com.belvaren.candyapps.entities.GameFilterEntity;
import com.belvaren.candyapps.entities.GetTagsEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.FilterGameItem;
import com.belvaren.candyapps.list.items.FilterTagItem;
import com.belvaren.candyapps.settings.FilterCache;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.utils.LayoutUtils;
import com.belvaren.candyapps.utils.MergeAdapter;

import java.util.Arrays;
import java.util.List;

import net.rennevia.adapter.grid.BaseGridCell;
import net.rennevia.adapter.grid.GridAdapter;
import net.rennevia.adapter.grid.GridItemCreator;

public class FilterGamesFragment extends FilterFragment
{
	/**
	 * Holds at most one running tag download per game id; entries are removed on result, error,
	 * cancel or uncheck.
	 */
	private SparseArray<AsyncTask> tagTasks = new SparseArray<AsyncTask>();
	
	private MergeAdapter mAdapter = null;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		StatisticsManager.get().getStatistics().activities.openFilterGamesSection(getActivity());
	}

	@Override
	protected GridItemCreator<FilterEntity> getListItemCreator()
	{
		return new GridItemCreator<FilterEntity>(getActivity())
		{
			@Override
			public BaseGridCell<FilterEntity> create(FilterEntity data)
			{
				return new FilterGameItem(getContext(), FilterGamesFragment.this);
			}
		};
	}
	
	private GridItemCreator<FilterEntity> getTagItemCreator()
	{
		return new GridItemCreator<FilterEntity>(getActivity())
		{
			@Override
			public BaseGridCell<FilterEntity> create(FilterEntity data)
			{
				return new FilterTagItem(getContext(), FilterGamesFragment.this);
			}
		};
	}

	@Override
	protected List<FilterEntity> getData(FilterCache data)
	{
		return Arrays.asList(data.getGames());
	}
	
	@Override
	protected void displayData(int columns)
	{
		mAdapter = new MergeAdapter(2048);
		// Sections in the merge adapter are keyed by game id, with the games grid under key 0,
		// which is why addTagGroup skips id 0.
		mAdapter.addAdapter(mainAdapter, 0);
		getListView().setAdapter(mAdapter);
		for (FilterEntity entity : mDataContainer.getGames())
		{
			if (entity.isChecked())
			{
				// No checkbox is passed here, so a checked game whose tags were never loaded gets
				// no download; only games already holding tags get a group.
				showSubtags(null, (GameFilterEntity) entity, true, false);
			}
		}
	}

	/**
	 * Showing with reset unchecks the held tags before the group is rebuilt; hiding removes the
	 * group and cancels any pending download for that game.
	 */
	public void showSubtags(final CheckBox btn, final GameFilterEntity entity, boolean show, boolean reset)
	{
		if (show) // Check tag set
		{
			if (entity.getGameTags() != null) // subset exists
			{
				if (reset) // uncheck all tags of the subset
				{
					for (FilterEntity tag : entity.getGameTags())
						tag.setChecked(false);
				}
				addTagGroup(entity);
			}
			else // request subset
			{
				retrieveTags(btn, entity);
			}
		}
		else // Uncheck tag set
		{
			removeTagGroup(entity.getId());
			cancelTagsDownloading(btn, entity);
		}
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		cancellAll();
	}

	/**
	 * Cancels every pending tag download when the fragment leaves its activity, then forgets them.
	 */
	private void cancellAll()
	{
		for (int i = 0; i < tagTasks.size(); i++)
			tagTasks.valueAt(i).cancel(true);
		tagTasks.clear();
	}

	/**
	 * Acts only when a checkbox is given: it hides that row's spinner, found next to the checkbox,
	 * cancels the task and drops it from tagTasks.
	 */
	private void cancelTagsDownloading(final CheckBox btn, final GameFilterEntity gameEntity)
	{
		if (btn != null)
		{
			AsyncTask task = tagTasks.get(gameEntity.getId());
			if (task != null)
			{
				ProgressBar progress = (ProgressBar) ((View) btn.getParent()).findViewById(android.R.id.progress);
				progress.setVisibility(View.GONE);
				task.cancel(true);
				tagTasks.remove(gameEntity.getId());
			}
		}
	}

	private void removeTagGroup(int id)
	{
		mAdapter.removeSectionById(id);
	}

	private void addTagGroup(final GameFilterEntity entity)
	{
		// Id 0 is the key of the games grid itself, so a game with id 0 never gets a group.
		if (entity.getId() != 0)
		{
			// A group left from before a Reset is replaced, not shown twice.
			removeTagGroup(entity.getId());
			View header = LayoutUtils.loadLayout(getActivity(), R.layout.tags_group);
			header.setId(entity.getId());
			TextView title = (TextView) header.findViewById(R.id.tags_title);
			title.setText(getString(R.string.refine_tags_for) + " " + entity.getName());
			mAdapter.addView(header, entity.getId());
			GridAdapter<FilterEntity> tagAdapter = new GridAdapter<FilterEntity>(getActivity(), getTagItemCreator());
			tagAdapter.update(Arrays.asList(entity.getGameTags()), false);
			// Uses the same column count as the games grid so that the tag cells line up with it.
			tagAdapter.setColumnCount(mainAdapter.getColumnCount());
			mAdapter.addAdapter(tagAdapter, entity.getId());
		}
	}

	/**
	 * Nothing is requested without a checkbox, because the spinner is found next to it and the
	 * callbacks uncheck it on failure.
	 */
	private void retrieveTags(final CheckBox btn, final GameFilterEntity entity)
	{
		if (btn != null)
		{
			final ProgressBar progress = (ProgressBar) ((View) btn.getParent()).findViewById(android.R.id.progress);
			progress.setVisibility(View.VISIBLE);
			final int id = entity.getId();
			// The single game id is sent as a one-element array, widened from int to long.
			AsyncTask task = CandyConnectionManager.getTags(getActivity(), new long[] { id }, new BaseRequestCallback<GetTagsEntity>()
			{
				@Override
				public void onError(Throwable t)
				{
					t.printStackTrace();
					showError();
				}

				void showError()
				{
					// Errors and cancellations alike uncheck the game in both the view and the
					// entity, then refresh the filter count in FilterActivity.
					tagTasks.remove(id);
					progress.setVisibility(View.GONE);
					Toast.makeText(progress.getContext(), R.string.list_error, Toast.LENGTH_SHORT).show();
					btn.setChecked(false);
					entity.setChecked(false);
					notifyFiltersChanged();
				}

				@Override
				public void onCancelled()
				{
					super.onCancelled();
					showError();
				}

				@Override
				public void onResult(GetTagsEntity data)
				{
					tagTasks.remove(id);
					progress.setVisibility(View.GONE);
					// A null result unchecks the game and refreshes the filter count; an empty tag
					// list changes nothing.
					if (data == null)
					{
						btn.setChecked(false);
						entity.setChecked(false);
						notifyFiltersChanged();
					}
					else if (data.getItems() != null && data.getItems().length != 0)
					{
						entity.setGameTags(data.getItems());
						// Posted through the checkbox so the group is added on the UI thread after
						// this callback returns.
						btn.post(new Runnable()
						{
							@Override
							public void run()
							{
								addTagGroup(entity);
							}
						});
					}
				}
			});
			// Stored under the game id so that cancelTagsDownloading and cancellAll can find it.
			tagTasks.put(id, task);
		}
	}
}
