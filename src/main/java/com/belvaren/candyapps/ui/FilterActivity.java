/*
 * Lets the user pick app, game and tag filters on three action-bar tabs and returns the selection
 * to the caller as a FilterCache in the result intent. Filter data comes from the intent's
 * FILTER_PARAM extra when it is already cached. Otherwise the categories are fetched from the
 * server, stored in a new FilterCache, and written back into the intent before the tabs are built,
 * because each tab's fragment takes its arguments from the intent. The result starts as
 * RESULT_CANCELED and becomes RESULT_OK on apply or reset. A failed fetch shows an error and
 * retries when the content area is tapped.
 */
package com.belvaren.candyapps.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.CategoriesBundleEntity;
import com.belvaren.candyapps.fragments.FilterAppsFragment;
import com.belvaren.candyapps.fragments.FilterGamesFragment;
import com.belvaren.candyapps.fragments.FilterTagsFragment;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.FilterCache;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.support.CompatTab;
import com.belvaren.candyapps.support.FragmentTabListener;
import com.belvaren.candyapps.utils.FragmentUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用检索条件页面
 */
public class FilterActivity extends CandyMenuActivity implements
		android.view.View.OnClickListener {

	/**
	 * Extra key used for the incoming cache, the fragment arguments and the returned result alike.
	 */
	public static final String FILTER_PARAM = "filter";

	/**
	 * Tags passed to newTab and the tab listeners. The selected tab is saved and restored by
	 * position index, not by these strings.
	 */
	public static final String APPS_TAB = "0";
	public static final String GAMES_TAB = "1";
	public static final String TAGS_TAB = "2";

	// 检索页面刷新动画
	private ProgressBar progressBar;
	// 内容容器，加载失败时点击重试
	private View container;
	// 加载失败的提示
	private TextView errorText;
	/**
	 * Kept so onDestroy can cancel a fetch that is still running when the activity is torn down.
	 */
	private AsyncTask<?, ?, ?> downloadTask;
	private FilterCache cache;

	// 执行检索按钮
	private View applyFilter;
	// 重置检索条件按钮
	private View resetFilter;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置空的返回结果
		setResult(RESULT_CANCELED);

		progressBar = (ProgressBar) findViewById(android.R.id.progress);
		errorText = (TextView) findViewById(android.R.id.empty);
		container = findViewById(R.id.content_container);

		// 应用和重置按钮点击监听
		applyFilter = findViewById(R.id.filter);
		applyFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyFilter();
			}
		});
		resetFilter = findViewById(R.id.reset);
		resetFilter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilters();
			}
		});

		// Must run after the views are looked up, because retrieveFilters and showError touch
		// progressBar, errorText and container.
		loadData(savedInstanceState);

		// 记录统计：打开检索条件页面
		StatisticsManager.get().getStatistics().activities.openFilters(this);
	}

	@Override
	protected int getMenuId() {
		return R.menu.menu_filters;
	}

	/**
	 * 创建actionbar上的Tabs
	 * 
	 * @param savedInstanceState
	 *            保存现场用bundle
	 */
	void createTabs(Bundle savedInstanceState) {
		// All three tabs share this one bundle. By now the intent carries the cache under
		// FILTER_PARAM, either from the caller or from onFiltersRetrieved.
		final Bundle args = FragmentUtils.intentToFragmentArguments(getIntent());
		// 设置应用检索Tab
		CompatTab appsTab = mActionBarHelper
				.newTab(APPS_TAB)
				.setText(R.string.tab_apps)
				.setLayout(R.layout.tab_filter)
				.setTabListener(
						new FragmentTabListener<FilterAppsFragment>(this,
								APPS_TAB, FilterAppsFragment.class, args));
		mActionBarHelper.addTab(appsTab);

		// 设置游戏检索Tab
		CompatTab gamesTab = mActionBarHelper
				.newTab(GAMES_TAB)
				.setText(R.string.tab_games)
				.setLayout(R.layout.tab_filter)
				.setTabListener(
						new FragmentTabListener<FilterGamesFragment>(this,
								GAMES_TAB, FilterGamesFragment.class, args));
		mActionBarHelper.addTab(gamesTab);

		// 设置标签检索Tab
		CompatTab tagsTab = mActionBarHelper
				.newTab(TAGS_TAB)
				.setText(R.string.tab_tags)
				.setLayout(R.layout.tab_filter)
				.setTabListener(
						new FragmentTabListener<FilterTagsFragment>(this,
								TAGS_TAB, FilterTagsFragment.class, args));
		mActionBarHelper.addTab(tagsTab);

		// 设置当前的Tab位置
		if (savedInstanceState != null) {
			// getInt returns 0 when "tab" was never saved, so the first tab is selected. A
			// negative saved value leaves the selection unchanged.
			int currentTab = savedInstanceState.getInt("tab");
			if (currentTab >= 0) {
				mActionBarHelper.setSelectedTab(currentTab);
			}
		} else {
			mActionBarHelper.setSelectedTab(0);
		}
	}

	@Override
	protected void setupActionBar() {
		super.setupActionBar();
		// 清除菜单
		mActionBarHelper.clearActions();
		// actionbar 标题设置
		mActionBarHelper.setTitle(R.string.title_app_filter);
		mActionBarHelper.setUpTabs(true);
	}

	// 加载页面布局
	@Override
	protected int getContentViewId() {
		return R.layout.activity_filter_app;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存当前的Tab位置
		if (mActionBarHelper.isTabSetUp()) {
			outState.putInt("tab", mActionBarHelper.getSelectedTab());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 停止加载检索类别的线程
		if (downloadTask != null) {
			downloadTask.cancel(true);
			downloadTask = null;
		}
	}

	/**
	 * 重置所有的检索
	 */
	private void resetFilters() {
		// Reset also sets RESULT_OK with the cleared cache, so the caller receives the cleared
		// filters even if the user then leaves with back instead of applying.
		cache.clearChecked();

		setFilterCount(cache.getAppliedCount());
		setActivityResult();
		updateFilterList();

		// 记录统计:重置所有的检索
		StatisticsManager.get().getStatistics().filter.filterReset();
	}

	/**
	 * 更新检索条件显示列表
	 */
	private void updateFilterList() {
		final Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.content);
		if (f instanceof ListFragment) {
			// Only the fragment currently in R.id.content is refreshed, and only when its list
			// adapter is a BaseAdapter.
			final ListAdapter adapter = ((ListFragment) f).getListView().getAdapter();
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}
		}
	}

	/**
	 * 设置返回值
	 */
	void setActivityResult() {
		final Intent i = new Intent();
		// When the cache holds no data, the result is still RESULT_OK but carries no FILTER_PARAM
		// extra.
		if (cache.isCached()) {
			i.putExtra(FILTER_PARAM, cache);
		}
		setResult(RESULT_OK, i);
	}

	/**
	 * 检索条件个数的显示（空实现）
	 */
	private void setFilterCount(int count) {
	}

	/**
	 * 刷新检索条件个数
	 */
	public void updateFilterCount() {
		setFilterCount(cache.getAppliedCount());
	}

	/**
	 * 初始化检索条件数据
	 * @param savedInstanceState 如果非null,则重建Tabs用的场景
	 */
	private void loadData(Bundle savedInstanceState) {
		// 尝试从intent读入缓存的检索条件数据
		cache = (FilterCache) getIntent().getSerializableExtra(FILTER_PARAM);

		// 如果缓存为空，则尝试从服务器获取
		if (cache == null || !cache.isCached()) {
			// Refetches when the extra is missing or empty. FilterCache.create supplies the cache
			// that onFiltersRetrieved fills.
			cache = FilterCache.create(this);
			// 从服务器获取
			retrieveFilters();
		} else {
			// 从缓存中读取
			createTabs(savedInstanceState);
			updateFilterCount();
		}
	}

	/**
	 * 从服务器获取检索条件数据
	 */
	private void retrieveFilters() {
		// 显示刷新动画
		progressBar.setVisibility(View.VISIBLE);
		// 开始获取
		downloadTask = CandyConnectionManager.getCategoriesBundle(this,
				new BaseRequestCallback<CategoriesBundleEntity>() {
					@Override
					public void onError(Throwable th) {
						th.printStackTrace();
						// 错误处理
						showError();
					}

					@Override
					public void onResult(CategoriesBundleEntity result) {
						// Skips building tabs when the activity is already finishing; onDestroy
						// separately cancels the task.
						if (!isFinishing()) {
							onFiltersRetrieved(result);
						}
					}
				});
	}

	/**
	 * 设置提示
	 */
	private void showError() {
		progressBar.setVisibility(View.GONE);
		errorText.setVisibility(View.VISIBLE);
		// Makes the whole content area a retry button until onClick unregisters it.
		container.setOnClickListener(this);
	}

	/**
	 * 检索条件数据到来后的回调
	 */
	private void onFiltersRetrieved(CategoriesBundleEntity result) {
		// 缓存数据
		cache.setApps(this, result.getApps());
		cache.setGames(this, result.getGames());
		cache.setTags(result.getTags());

		// 存入intent对象，以便为Fragment提供参数
		getIntent().putExtra(FILTER_PARAM, cache);

		progressBar.setVisibility(View.GONE);

		// 创建所有的Tab
		createTabs(null);
	}

	@Override
	public void onClick(View v) {
		// Unregistering first means further taps do not start more downloads during the retry.
		// showError registers the listener again if this attempt fails too.
		container.setOnClickListener(null);
		errorText.setVisibility(View.GONE);
		retrieveFilters();
	}

	/**
	 * 检索条件OK按钮的响应
	 */
	void applyFilter() {
		// 记录统计：执行检索应用
		StatisticsManager.get().getStatistics().filter.filterApply();
		// The result is set before finish so the caller receives it.
		setActivityResult();
		finish();
	}
}
