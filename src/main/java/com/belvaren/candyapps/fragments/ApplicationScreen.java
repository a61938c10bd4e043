/*
 * Builds one page of the app pager: a list whose rows are grids of app cards, loaded page by page
 * by a FilterAppAccessor, with a CandyEndlessAdapter that adds the loading or error row. Loaded
 * apps are also appended to a shared PagedData. A new screen for the same page can then refill its
 * list from that data without a request. Callers must call getView (which inflates the list) and
 * setContainer before populate, because populate uses both the list view and the container.
 */
package com.belvaren.candyapps.fragments;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvaren.candyapps.PaymentFilterController;
import com.belvaren.candyapps.RequestParams;
import com.belvaren.candyapps.adapter.CandyEndlessAdapter;
import com.belvaren.candyapps.adapter.PagedData;
import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.accessors.FilterAppAccessor;
import com.belvaren.candyapps.apps.AppsAdapter;
import com.belvaren.candyapps.entities.ApplicationEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.ApplicationCardCell;
import com.belvaren.candyapps.settings.FilterCache;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.utils.ImageTasksWatcher;

import java.util.List;

import net.rennevia.adapter.ContextHandler;
import net.rennevia.adapter.data.RequestListener;
import net.rennevia.adapter.grid.BaseGridCell;
import net.rennevia.adapter.grid.GridAdapter;
import net.rennevia.adapter.grid.GridItemCreator;

public class ApplicationScreen implements View.OnClickListener, ContextHandler {

	GridAdapter<Application> adapter;
	CandyEndlessAdapter endlessAdapter;
	/**
	 * One watcher for the image tasks of every card on this page; onDetach clears its tasks.
	 */
	ImageTasksWatcher mImageTasksWatcher = new ImageTasksWatcher();
	FilterAppAccessor accessor;

	private ListView listView;
	private TextView emptyText;
	private ProgressBar progressBar;

	private Context mContext;

	private int mPage;
	private FilterCache mFilterCache;
	private PagedData<Application> mDataCache;

	private AppsAdapter container;
	private View root;
	
	public ApplicationScreen(Context context, int page,
			FilterCache filterCache, PagedData<Application> applications) {
		mContext = context;
		mPage = page;
		mFilterCache = filterCache;
		mDataCache = applications;
		init(context);
	}

	@Override
	public void updateContext(Context context) {
		mContext = context;
		accessor.updateContext(context);
		endlessAdapter.updateContext(context);
	}
	
	public void init(Context context) {
		adapter = new GridAdapter<Application>(context,
				new GridItemCreator<Application>(context) {

					@Override
					public BaseGridCell<Application> create(Application data) {
						return new ApplicationCardCell(getContext(),
								mImageTasksWatcher);
					}
				});
		accessor = new FilterAppAccessor(context, adapter);
		// The page index is fixed here. Column and row counts are set later, in recomputeColumns,
		// which runs at each populate.
		accessor.setPage(mPage);
		accessor.setDataCache(mFilterCache);
		endlessAdapter = new CandyEndlessAdapter(adapter, context, accessor);
		RequestListener<ApplicationEntity> listener = new RequestListener<ApplicationEntity>() {
			// Counts the completed requests of this screen, so the first and second replies can be
			// handled differently.
			int requestCount;
			@Override
			public void onRequestStart() {
			}

			@Override
			public void onRequestComplete(ApplicationEntity data) {
				// The second reply logs a scroll down. The first reply grows the pager by one
				// page, but only when this is the last page and the data reports more to the
				// right. For example, page 0 of a 1-page pager becomes page 0 of 2.
				if (requestCount == 1) {
					StatisticsManager.get().getStatistics().appList.scrollDown();
				} else if (requestCount == 0 && data.hasRight() && mPage == container.getCount() - 1) {
					container.setCount(container.getCount() + 1);
				}
				requestCount++;
				setListShown(true);
				endlessAdapter.onDataRetrieved(accessor.hasNext());
				// An empty reply shows the empty text. Otherwise the apps and the downloaded page
				// count go into the shared cache for later repopulation.
				if (data.getAppList().isEmpty()) {
					setEmptyText(R.string.empty_list);
				} else {
					mDataCache.add(data.getAppList());
					mDataCache.setPageCount(accessor.getDownloadedPages());
				}
				mDataCache.setHasNext(accessor.hasNext());
			}

			@Override
			public void onError(String message, Throwable throwable) {
				setListShown(true);
				setEmptyText(R.string.error_retry);
				// A failed next page turns the loading row into the error row with its retry button.
				endlessAdapter.onError();
				getView().setOnClickListener(ApplicationScreen.this);
			}

		};

		accessor.setRequestListener(listener);

	}

	public RequestParams getFragmentParam() {
		return accessor.getParam();
	}

	void setEmptyText(int messageId) {
		// Setting the empty view makes the list show this text whenever it has no rows.
		emptyText.setText(messageId);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setVisibility(View.VISIBLE);
		listView.setEmptyView(emptyText);
	}

	void setListShown(boolean shown) {
		// Each call also hides the empty text and drops the empty view, so a message from an
		// earlier request does not remain.
		progressBar.setVisibility(shown ? View.GONE : View.VISIBLE);
		listView.setEmptyView(null);
		emptyText.setVisibility(View.GONE);
		listView.setVisibility(shown ? View.VISIBLE : View.GONE);
	}

	void recomputeColumns(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		int itemWidth = context.getResources().getDimensionPixelOffset(
				R.dimen.app_width);
		int itemHeight = context.getResources().getDimensionPixelOffset(
				R.dimen.app_height);

		// Integer division of the screen size by the card size. For example, 1080 pixels wide with
		// 300-pixel cards gives 3 columns; the same count goes to the adapter and the accessor, so
		// rows and requests agree.
		adapter.setColumnCount(dm.widthPixels / itemWidth);
		accessor.setColumnCount(dm.widthPixels / itemWidth);
		accessor.setRowCount(dm.heightPixels / itemHeight);
	}

	public void onDetach() {
		// Stops the running request and the image loads, then detaches the list adapter.
		accessor.cancel();
		mImageTasksWatcher.clearTasks();
		getListView().setAdapter(null);
	}

	public void notifyDataSetChanged() {
		endlessAdapter.notifyDataSetChanged();
	}

	public ListView getListView() {
		return listView;
	}

	public void populate() {
		recomputeColumns(mContext);
		// The container receives the accessor's parameters before the payment type is changed, so
		// it sees the previous request.
		container.setPrevParam(accessor.getParam());
		accessor.setPaymentType(PaymentFilterController.getPaymentFlag(mContext));
		getListView().setAdapter(endlessAdapter);
		List<Application> cached = mDataCache.getData();
		setListShown(!cached.isEmpty());
		// With no cached apps, a request starts. Otherwise the cache is replayed, and its page
		// count and hasNext are restored so that the endless adapter knows whether to load more.
		if (cached.isEmpty()) {
			accessor.get();
		} else {
			adapter.update(cached, false);
			accessor.setDownloadedPages(mDataCache.getPageCount());
			endlessAdapter.onDataRetrieved(mDataCache.hasNext());
		}
	}

	public static ApplicationScreen newInstance(Context context, int page,
			FilterCache filterCache, PagedData<Application> applications) {
		return new ApplicationScreen(context, page,
				filterCache, applications);
	}

	public final View getView() {
		// Inflates once; later calls return the same view, and the list, progress bar and empty
		// text fields are set only by this first call.
		if (root == null) {
			root = instantiateView();
		}
		return root;
	}

	private View instantiateView() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.list, null);
		listView = (ListView) v.findViewById(android.R.id.list);
		progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
		emptyText = (TextView) v.findViewById(android.R.id.empty);
		
		return v;
	}

	public void setContainer(AppsAdapter container) {
		this.container = container;
	}

	@Override
	public void onClick(View v) {
		// Removes the click listener first, so one tap starts only one retry. The spinner is then
		// shown and the same request is sent again.
		getView().setOnClickListener(null);
		setListShown(false);
		accessor.get();
	}
}
