/*
 * Hosts a paged list of apps in a ViewPager, fed by an AppsAdapter, together with a filter button,
 * a payment sort menu item, a search view and buttons for the discounts and favorites screens. On
 * first creation it builds a FilterCache and downloads the category bundle; the reply fills the
 * cache (or the download fails), and then the pager is given its adapter. Later changes to the
 * payment flag or to the filters go through switchFragmentContent. That method rebuilds the pages
 * only when the adapter reports that the flag or the cache differ from what it shows.
 * filterController is created in onAttach, and every later lifecycle step reads it. A scroll-bar
 * painter follows the pager's offset while it moves.
 */
package com.belvaren.candyapps.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.belvaren.candyapps.PaymentFilterController;
import com.belvaren.candyapps.SearchWatcher;
import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.apps.AppsAdapter;
import com.belvaren.candyapps.entities.CategoriesBundleEntity;
import com.belvaren.candyapps.entities.FilterEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.FilterCache;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.ui.AppsActivity;
import com.belvaren.candyapps.ui.DiscountsActivity;
import com.belvaren.candyapps.ui.FavoritesActivity;
import com.belvaren.candyapps.ui.FilterActivity;
import com.belvaren.candyapps.ui.ImageUtils;
import com.belvaren.candyapps.ui.SettingsActivity;
import com.belvaren.view.ScrollBarDrawable;
import com.belvaren.view.ScrollPainter;

@SuppressLint("NewApi")
public class ApplicationFilterFragment extends Fragment {
	ViewPager viewPager;
	private ImageView filterBtn;
	private AppsAdapter adapter;
	FilterCache mFilterCache;
	private PaymentFilterController filterController;
	private ProgressBar progressBar;
	private AsyncTask<?, ?, ?> downloadTask;
	private MenuItem sortItem;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the fields across a configuration change, including the adapter, the filter cache
		// and the running download. This is why onActivityCreated can tell a first start from a
		// recreated view by whether mFilterCache is null.
		setRetainInstance(true);
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_apps, container, false);
		progressBar = (ProgressBar) v.findViewById(android.R.id.progress);
		filterBtn = (ImageView) v.findViewById(R.id.btn_filters);
		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Relies on filterController, which was created in onAttach, so the attach step must come
		// first.
		checkPaymentChanged();
		if(adapter != null) {
			adapter.update();
		}
	}

	void checkPaymentChanged() {
		// On API 11 and later, the new flag is shown by retitling the stored sort item and
		// rebuilding the menu. Older versions redraw the helper's action bar instead.
		if(filterController.isPaymentChanged()) {
			switchFragmentContent(getActivity());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				setSorting(sortItem);
				getActivity().invalidateOptionsMenu();
			} else {
				updateActionBar();
			}
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.filtered, menu);
		// The sort item and SearchView are wired only on API 11 and later, where menu items can
		// hold action views.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setSorting(menu.findItem(R.id.action_sort));
			SearchManager searchManager =
				    (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
			MenuItem search = menu.findItem(R.id.menu_search);
			SearchView searchView =
			    (SearchView) search.getActionView();
			SearchWatcher watcher = new SearchWatcher(search);
			searchView.setOnQueryTextListener(watcher);
			searchView.setOnSuggestionListener(watcher);
			// Assumes current activity is the searchable activity
			searchView.setSearchableInfo(
			        searchManager.getSearchableInfo(getActivity().getComponentName()));
		}
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	/**
	 * Stores the item so that later payment changes in checkPaymentChanged can retitle the same
	 * item.
	 */
	private void setSorting(MenuItem item) {
		sortItem = item;
        item.setTitle(filterController.getSelectedFilterText());
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings and feedback are consumed here; any other item is left to the superclass
		// result.
		boolean handled = true;
		if (item.getItemId() == R.id.settings) {
			onSettings();
        } else if (item.getItemId() == R.id.send_feedback) {
        	onSendFeedback();
        } else {
        	handled = super.onOptionsItemSelected(item);
        }
		return handled;
    }
	
	
	private void onSendFeedback() {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// Removes an earlier feedback dialog with the same tag before showing a new one, so only
		// one stays on screen. The transaction goes on the back stack, so Back dismisses it.
		Fragment prev = getFragmentManager().findFragmentByTag("feedback_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = new SendFeedbackFragment();
        newFragment.show(ft, "feedback_dialog");
	}

	/**
	 * Maps the chosen id to the stored payment flag: free gives 1, paid gives 2, and any other id
	 * gives 0. The content is then rebuilt only if the flag differs from the adapter's.
	 */
	public void onSort(int id) {
		if(id == R.id.action_sort_free) {
			PaymentFilterController.savePaymentFlag(getActivity(), 1);
		} else if(id == R.id.action_sort_paid) {
			PaymentFilterController.savePaymentFlag(getActivity(), 2);
		} else {
			PaymentFilterController.savePaymentFlag(getActivity(), 0);
		}
		switchFragmentContent(getActivity());
	}
	
	public void onSort(MenuItem item) {
		onSort(item.getItemId());
		setSorting(item);
		getActivity().invalidateOptionsMenu();
	}
	
	private void onDiscounts() {
		Intent intent = new Intent(getActivity(),
				DiscountsActivity.class);
		startActivity(intent);
	}

	private void onFavorites() {
		Intent intent = new Intent(getActivity(),
				FavoritesActivity.class);
		startActivity(intent);
	}
	
	private void onSettings() {
		Intent intent = new Intent(getActivity(),
				SettingsActivity.class);
		startActivity(intent);
	}

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A retained instance still holds the old pager here; its adapter is detached before the
		// new view's pager replaces it.
		if (viewPager != null) {
			viewPager.setAdapter(null); // remove adapter before all clear...
		}

		filterBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startFilterActivity(getActivity());
			}
		});
		getView().findViewById(R.id.btn_discounts).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDiscounts();
			}
		});
		getView().findViewById(R.id.btn_favorites).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFavorites();
			}
		});

		// Must be assigned before setScrollBars, which attaches its page listener to this pager.
		viewPager = (ViewPager) getView().findViewById(R.id.pager);

		setScrollBars();

		// A null cache means a first start: the filters are downloaded, and the callback then
		// calls retrieveApps. A retained instance already has a cache and shows the apps at once.
		if (mFilterCache == null) {
			mFilterCache = FilterCache.create(getActivity());
			retrieveFilters();
		} else {
			retrieveApps();
		}
		
		StatisticsManager.get().getStatistics().activities.openAppsSection(getActivity());
	}

	private void retrieveApps() {
		// Not forced, so a retained adapter is reused and is attached only if the pager has none.
		setContent(getActivity());
		updateFilterCount();
		updateActionBar();
	}

	private void updateActionBar() {
		((AppsActivity) getActivity()).getActionBarHelper().clearActions();
		((AppsActivity) getActivity()).getActionBarHelper().showSearchAction();
		((AppsActivity) getActivity()).getActionBarHelper().showPaymentFilterAction();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		filterController = new PaymentFilterController(getActivity());
	}

	@Override
	public void onDestroy() {
		if (viewPager != null) {
			viewPager.setAdapter(null);
		}
		if (adapter != null) {
			adapter.clear();
		}
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
		super.onDestroy();
		ImageUtils.clear();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result with data replaces the cache, from its "filter" extra. The
		// pages are then rebuilt if the cache no longer matches the adapter's.
		if (resultCode == Activity.RESULT_OK && data != null) {
			mFilterCache = (FilterCache) data
					.getSerializableExtra("filter");
			switchFragmentContent(getActivity());
			updateFilterCount();

		}

	}

	public void switchFragmentContent(Context context) {
		// Returns early when the adapter already shows this payment flag and cache. Otherwise the
		// content is reset with a forced adapter.
		if ((adapter != null)
				&& adapter.equal(
						PaymentFilterController.getPaymentFlag(context),
						mFilterCache)) {
			return;
		}
		setContent(context, true);
	}

	void startFilterActivity(Activity activity) {
		Intent i = new Intent(activity, FilterActivity.class);
		i.putExtra("filter", mFilterCache);
		// Passes the current cache to the filter screen with request code 0; the edited cache
		// returns in the same "filter" extra.
		activity.startActivityForResult(i, 0);
	}

	public void updateFilterCount() {
		setFilterCount(mFilterCache != null ? mFilterCache.getAppliedCount()
				: 0);
	}

	public FilterCache getFilterCache() {
		return mFilterCache;
	}

	private void setFilterCount(int count) {
		// Any applied filter switches the button to its active icon; zero, or no cache at all,
		// shows the plain icon.
		if (count > 0) {
			filterBtn.setImageResource(R.drawable.refine_on);
		} else {
			filterBtn.setImageResource(R.drawable.refine);
		}
	}

	private void setContent(Context context, boolean forceSetAdapter) {
		if (adapter == null) {
			adapter = new AppsAdapter(
					this);
		}
		// A forced reset shrinks the pager to one page and empties the adapter. Each screen's
		// first load then adds one page to the right when its data reports one.
		if (forceSetAdapter) {
			adapter.setCount(1);
			adapter.clear();
		}
		// Setting the adapter again makes the pager rebuild its pages even when it is the same
		// adapter object.
		if (viewPager.getAdapter() == null || forceSetAdapter) {
			viewPager.setAdapter(adapter);
		}
	}

	private void setContent(Context context) {
		setContent(context, false);

	}

	private void setScrollBars() {
		final ScrollPainter scrollPainter = (ScrollPainter) getView().findViewById(
				R.id.top);

		ScrollBarDrawable scrollBar = new ScrollBarDrawable();
		scrollBar.setHorizontalTrackDrawable(getResources().getDrawable(
				R.drawable.scroll_rect));
		scrollPainter.setScroll(scrollBar);
		scrollPainter.setHorizontal(true);
		scrollPainter.setVisibility(View.INVISIBLE);

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			int prevPage;
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// The track is the pager width minus 10 scaled pixels, and the thumb is one page's
				// share of it. For example, with width 1080, scaledDensity 3 and 3 pages, cw is
				// 1050 and w is 350; position 1 at offset 0.5 gives p = 1.5 * 1050 / 3 = 525.
				int cw = viewPager.getWidth() - getScaled(10);

				int w = cw / viewPager.getAdapter().getCount();

				// A zero pixel offset means the pager is at rest, so the position is taken from
				// the current item instead of the moving offset.
				if (positionOffsetPixels != 0) {
					int p = (int) ((position + positionOffset) * cw / viewPager
							.getAdapter().getCount());
					scrollPainter.setScrollPos(p, w);
				} else {
					int p = (int) (viewPager.getCurrentItem() * cw / viewPager
							.getAdapter().getCount());
					scrollPainter.setScrollPos(p, w);
				}

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// The bar is shown only while the user drags or the pager settles, and hidden
				// again when it goes idle.
				if (state == ViewPager.SCROLL_STATE_DRAGGING
						|| state == ViewPager.SCROLL_STATE_SETTLING) {
					scrollPainter.setVisibility(View.VISIBLE);
				} else if (state == ViewPager.SCROLL_STATE_IDLE) {
					scrollPainter.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Compares with the last selected page to log the scroll direction; prevPage
				// starts at 0, and a repeated position logs nothing.
				if(position > prevPage) {
					StatisticsManager.get().getStatistics().appList.scrollRight();
				} else if(position < prevPage) {
					StatisticsManager.get().getStatistics().appList.scrollLeft();
				}
				prevPage = position;
			}
		});

	}

	private int getScaled(int value) {
		// Converts a size in scaled pixels to pixels by scaledDensity, truncated toward zero.
		return (int) (getResources().getDisplayMetrics().scaledDensity * value);
	}

	private void retrieveFilters() {
		// The spinner stays visible until either callback hides it.
		progressBar.setVisibility(View.VISIBLE);

		downloadTask = CandyConnectionManager.getCategoriesBundle(
				getActivity(),
				new BaseRequestCallback<CategoriesBundleEntity>() {

					@Override
					public void onError(Throwable th) {
						progressBar.setVisibility(View.GONE);
						th.printStackTrace();
						// The apps are still shown, unfiltered; their pages offer their own retry.
						retrieveApps();
					}

					@Override
					public void onResult(CategoriesBundleEntity result) {
						// If the activity is finishing, the spinner is hidden and the bundle is
						// dropped, so no pages are built.
						if(getActivity().isFinishing()) {
							progressBar.setVisibility(View.GONE);
						} else {
							onFiltersRetrieved(getActivity(), result);
						}
					}
				});
	}

	private void onFiltersRetrieved(Context context,
			CategoriesBundleEntity result) {
		// Copies the apps, games and tags from the bundle into the cache before the default tag is
		// ticked and the pages are attached.
		mFilterCache.setApps(context, result.getApps());
		mFilterCache.setGames(context, result.getGames());
		mFilterCache.setTags(result.getTags());

		// tag 177 is checked by default
		for (FilterEntity tag : mFilterCache.getTags()) {
			if (tag.getId() == 177) {
				tag.setChecked(true);
			}
		}

		progressBar.setVisibility(View.GONE);

		retrieveApps();
	}

}
