package com.belvaren.candyapps.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.GetSplashBannerEntity;
import com.belvaren.candyapps.entities.SplashBannerEntity;
import com.belvaren.candyapps.entities.UserIdEntity;
import com.belvaren.candyapps.fragments.ApplicationFilterFragment;
import com.belvaren.candyapps.fragments.CollectionsFragment;
import com.belvaren.candyapps.fragments.FeaturedAppsFragment;
import com.belvaren.candyapps.fragments.ReviewsFragment;
import com.belvaren.candyapps.fragments.SplashBannerDialogFragment;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.Configuration;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.statistics.AdsController;
import com.belvaren.candyapps.support.CompatTab;
import com.belvaren.candyapps.support.FragmentTabListener;
import com.belvaren.cs.network.JsonCallback;
import com.belvaren.view.LegacyPaymentSortable;
import com.umeng.analytics.MobclickAgent;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 主页面：应用、推荐、专题、评测四个Tab
 */
public class AppsActivity extends CandyMenuActivity implements
		LegacyPaymentSortable {

	/**
	 * The opening count on which the featured tab offers the rate-us dialog; FeaturedAppsFragment
	 * raises it.
	 */
	public static int SHOW_RATE_US = 5;

	/**
	 * Tab tags; their order in createTabs gives positions 0 to 3.
	 */
	public static final String APPS_TAB = "0";
	public static final String FEATURED_TAB = "1";
	public static final String COLLECTIONS_TAB = "2";
	public static final String REVIEWS_TAB = "3";

	private static final String SPLASH_BANNER_FILE = "splash_banner.png";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createTabs(savedInstanceState);

		// Launch duties run once per start, not again when the activity is recreated.
		if (savedInstanceState == null) {
			UserPreferences.incrementNumberOfOpenings(this);
			if (UserPreferences.needShowAppTutorial(this)) {
				startActivity(new Intent(this, TutorialActivity.class));
			}
			if (!UserPreferences.isUserAuthenticated(this)) {
				requestUserToken();
			}
			UserPreferences.startSyncServiceIfEnabled(this);
			if (Configuration.isUseAdlibs(this)) {
				new AdsController().start(this);
			}
			retrieveSplashBanner();
		}
	}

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
	protected int getContentViewId() {
		return R.layout.activity_main;
	}

	@Override
	protected boolean isInitial() {
		return true;
	}

	@Override
	protected void setupActionBar() {
		// The base only shows the back arrow, which the main screen has none of, so it is not
		// called.
		mActionBarHelper.setBackShown(false);
		mActionBarHelper.setUpTabs(false);
	}

	/**
	 * 创建actionbar上的Tabs
	 * 
	 * @param savedInstanceState
	 *            保存现场用bundle
	 */
	void createTabs(Bundle savedInstanceState) {
		// The tab listener goes in before the tabs, so adding the first tab already selects it
		// through the listener.
		mActionBarHelper.endSetUpTabs();

		CompatTab appsTab = mActionBarHelper
				.newTab(APPS_TAB)
				.setText(R.string.tab_apps)
				.setTabListener(
						new FragmentTabListener<ApplicationFilterFragment>(this,
								APPS_TAB, ApplicationFilterFragment.class, null));
		mActionBarHelper.addTab(appsTab);

		CompatTab featuredTab = mActionBarHelper
				.newTab(FEATURED_TAB)
				.setText(R.string.featured_apps)
				.setTabListener(
						new FragmentTabListener<FeaturedAppsFragment>(this,
								FEATURED_TAB, FeaturedAppsFragment.class, null));
		mActionBarHelper.addTab(featuredTab);

		CompatTab collectionsTab = mActionBarHelper
				.newTab(COLLECTIONS_TAB)
				.setText(R.string.tab_collections)
				.setTabListener(
						new FragmentTabListener<CollectionsFragment>(this,
								COLLECTIONS_TAB, CollectionsFragment.class, null));
		mActionBarHelper.addTab(collectionsTab);

		CompatTab reviewsTab = mActionBarHelper
				.newTab(REVIEWS_TAB)
				.setText(R.string.tab_reviews)
				.setTabListener(
						new FragmentTabListener<ReviewsFragment>(this,
								REVIEWS_TAB, ReviewsFragment.class, null));
		mActionBarHelper.addTab(reviewsTab);

		// 设置当前的Tab位置
		mActionBarHelper.setSelectedTab(savedInstanceState != null ? savedInstanceState
				.getInt("tab") : 0);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存当前的Tab位置
		if (mActionBarHelper.isTabSetUp()) {
			outState.putInt("tab", mActionBarHelper.getSelectedTab());
		}
	}

	/**
	 * The apps tab's fragment, or null when another tab is shown.
	 */
	private ApplicationFilterFragment getAppsFragment() {
		final Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.content);
		return f instanceof ApplicationFilterFragment ? (ApplicationFilterFragment) f
				: null;
	}

	@Override
	public void onSort(int id) {
		final ApplicationFilterFragment f = getAppsFragment();
		if (f != null) {
			f.onSort(id);
		}
	}

	/**
	 * Target of the sort items' android:onClick in the apps tab's menu.
	 */
	public void onSort(MenuItem item) {
		final ApplicationFilterFragment f = getAppsFragment();
		if (f != null) {
			f.onSort(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The apps tab starts the filter screen through this activity, so its result arrives
		// here.
		final ApplicationFilterFragment f = getAppsFragment();
		if (f != null) {
			f.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 获取用户token
	 */
	private void requestUserToken() {
		final Context context = getApplicationContext();
		CandyConnectionManager.getUserToken(new JsonCallback<UserIdEntity>(new UserIdEntity()) {
			@Override
			public void onError(Throwable exception) {
				exception.printStackTrace();
			}

			@Override
			public void onResult(UserIdEntity result) {
				UserPreferences.saveUserToken(context, result.getId());
			}
		});
	}

	/**
	 * 获取启动广告；新的广告先保存图片再显示
	 */
	private void retrieveSplashBanner() {
		CandyConnectionManager.getSplashBanner(this,
				new BaseRequestCallback<GetSplashBannerEntity>() {
					@Override
					public void onError(Throwable th) {
						th.printStackTrace();
					}

					@Override
					public void onResult(GetSplashBannerEntity result) {
						final SplashBannerEntity banner = result.getBanner();
						if (banner != null && !banner.getBannerId().equals(
								UserPreferences.getLastSplashBannerId(AppsActivity.this))) {
							saveSplashBanner(banner);
						} else {
							showSplashBanner();
						}
					}
				});
	}

	private void saveSplashBanner(final SplashBannerEntity banner) {
		final Context context = getApplicationContext();
		UserPreferences.saveSplashBannerId(context, banner.getBannerId());
		UserPreferences.saveSplashBannerUrl(context, banner.getPlayGoogleUrl());
		UserPreferences.saveSplashBannerImage(context, banner.getImage());
		UserPreferences.saveSplashBannerShowTimes(context, banner.getShowCount());
		UserPreferences.zeroSplashBannerShowed(context);
		// The old image no longer belongs to the stored banner.
		UserPreferences.setSplashImageSaved(context, false);

		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				final Bitmap bitmap = ImageUtils.getImageBitmap(context, banner.getImage());
				if (bitmap == null) {
					return false;
				}
				FileOutputStream out = null;
				try {
					out = context.openFileOutput(SPLASH_BANNER_FILE, Context.MODE_PRIVATE);
					return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} finally {
					ImageUtils.closeStream(out);
				}
			}

			@Override
			protected void onPostExecute(Boolean saved) {
				if (saved) {
					UserPreferences.setSplashImageSaved(context, true);
					showSplashBanner();
				}
			}
		}.execute();
	}

	/**
	 * 显示启动广告
	 */
	void showSplashBanner() {
		if (!isFinishing() && UserPreferences.isShowSplashBanner(this)) {
			// The answer may come while another screen (the first run's tutorial) covers this
			// one and its state is saved; the dialog then shows when the user comes back.
			getSupportFragmentManager().beginTransaction()
					.add(new SplashBannerDialogFragment(), "splash_banner")
					.commitAllowingStateLoss();
		}
	}
}
