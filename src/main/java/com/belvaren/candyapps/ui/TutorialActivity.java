/*
 * Shows a swipeable tutorial of three text pages, with indicator dots kept in step with the pager
 * and a start button that closes the screen. The pager's onPageSelected callback moves the dot,
 * and the adapter builds each page as a padded, centred TextView. onResume and onPause hand the
 * screen to MobclickAgent in pairs.
 */
package com.belvaren.candyapps.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.view.IndicatorView;
import com.umeng.analytics.MobclickAgent;

/**
 * 教程页面：可滑动的说明页、页码指示点和开始按钮
 */
public class TutorialActivity extends Activity {

	/**
	 * 每一页的说明文字
	 */
	private static final int[] PAGES = { R.string.tutorial_refine,
			R.string.tutorial_favorite, R.string.tutorial_pricedrops };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		// Final because the page listener below captures it. The count comes from PAGES.length, so
		// there is one dot per page and the "on" drawable marks the current one.
		final IndicatorView indicator = (IndicatorView) findViewById(R.id.indicator);
		indicator.setOnDrawable(getResources().getDrawable(R.drawable.circle_small));
		indicator.setOffDrawable(getResources().getDrawable(R.drawable.tutorial_dot));
		indicator.setCount(PAGES.length);

		ViewPager pager = (ViewPager) findViewById(R.id.tutorial);
		pager.setAdapter(new TutorialPagerAdapter());
		// The dots follow the page the user swipes to.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				indicator.setCurrent(position);
			}
		});

		findViewById(R.id.start_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the start button marks the tutorial as seen.
				UserPreferences.setAppTutorialShown(TutorialActivity.this);
				finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Must stay paired with the MobclickAgent.onPause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 说明页适配器，每页一个TextView
	 */
	private class TutorialPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return PAGES.length;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			TextView page = new TextView(TutorialActivity.this);
			page.setGravity(Gravity.CENTER);
			// The padding is 20 dp turned into pixels by the display density, so a density of 2.0
			// gives 40 px on every side.
			int padding = (int) (20 * getResources().getDisplayMetrics().density);
			page.setPadding(padding, padding, padding, padding);
			// position stays within 0 to PAGES.length - 1, because getCount returns PAGES.length.
			page.setText(PAGES[position]);
			((ViewPager) collection).addView(page);
			// The page view itself is the key object, which is why isViewFromObject can compare by
			// identity and destroyItem can remove it directly.
			return page;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
