/*
 * Shows a list of image URLs as full-screen pages in a ViewPager created in code. The URL list and
 * starting page come from the intent on first launch and from saved state afterwards. A
 * page-change listener keeps curPage current, so onSaveInstanceState stores the page being viewed.
 * Each page inflates its own view and starts a BitmapDownloaderTask, whose onPostExecute scales
 * the bitmap to the screen width before showing it.
 */
package com.belvaren.candyapps.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 图片查看
 */
public class FullScreenViewerActivity extends Activity {

	/**
	 * 图片列表
	 */
	public static final String EXTRAS_ALL_IMAGES = "allImages";
	/**
	 * 第一次启动时展示哪一张图
	 */
	public static final String EXTRAS_START_PAGE = "startPage";
	/**
	 * 图片列表
	 */
	private ArrayList<String> images;
	/**
	 * 当前图片位置
	 */
	private int curPage;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			images = savedInstanceState.getStringArrayList(EXTRAS_ALL_IMAGES);
			// Under this key the saved value is the last viewed page, not the original start page,
			// so rotation keeps the user's place.
			curPage = savedInstanceState.getInt(EXTRAS_START_PAGE, 0);
		} else {
			images = getIntent().getStringArrayListExtra(EXTRAS_ALL_IMAGES);
			curPage = getIntent().getIntExtra(EXTRAS_START_PAGE, 0);
		}

		ViewPager viewPager = new ViewPager(this);
		viewPager.setAdapter(new ScreenshotsPagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				curPage = position;
			}
		});

		// Set after the adapter is attached, so the pager opens at the requested or restored page.
		viewPager.setCurrentItem(curPage);

		setContentView(viewPager);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putStringArrayList(EXTRAS_ALL_IMAGES, images);
		outState.putInt(EXTRAS_START_PAGE, curPage);
	}

	/**
	 * 截图展示适配器
	 */
	private class ScreenshotsPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public void startUpdate(View view) {

		}

		@Override
		public Object instantiateItem(View collection, int position) {
			LayoutInflater inflater = LayoutInflater
					.from(FullScreenViewerActivity.this);
			View view = inflater.inflate(R.layout.big_image_view, null);
			final ProgressBar progress = (ProgressBar) view
					.findViewById(android.R.id.progress);
			final ImageView imageView = (ImageView) view
					.findViewById(R.id.image);
			final DisplayMetrics dm = getResources().getDisplayMetrics();
			// 用异步的方式获取图片
			final BitmapDownloaderTask downloaderTask = new BitmapDownloaderTask(
					imageView) {
				/**
				 * 图片获取回来后的设置
				 */
				@Override
				protected void onPostExecute(Bitmap resultOld) {
					// A picture that failed to load or decode leaves the page empty.
					if (resultOld == null) {
						progress.setVisibility(View.GONE);
						return;
					}
					// 将图片缩放到手机的宽度,然后按照比例缩放它的高度
					int dstWidth = dm.widthPixels;
					// Keeps the aspect ratio at screen width. For example, a 480x800 image on a
					// 720-pixel-wide screen gives a factor of 720/480 = 1.5 and a height of 1200.
					// The product is computed in double and truncated to int.
					int dstHeight = (int) (resultOld.getHeight() * ((double) dstWidth / resultOld
							.getWidth()));

					Bitmap result = Bitmap.createScaledBitmap(resultOld,
							dstWidth, dstHeight, false);

					// The scaled bitmap, not the downloaded one, is handed to the base task.
					super.onPostExecute(result);
					if (result.getWidth() < dm.widthPixels
							&& result.getHeight() < dm.heightPixels) {
						imageView.setScaleType(ImageView.ScaleType.CENTER);
					} else {
						// CENTER_INSIDE shrinks a bitmap larger than the view so the whole image
						// stays visible, and never enlarges it.
						imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
					}
					progress.setVisibility(View.GONE);
					imageView.setVisibility(View.VISIBLE);
				}
			};
			// Each instantiated page starts its own task for its URL, so a page rebuilt after
			// destroyItem starts a new download.
			downloaderTask.execute(images.get(position));

			((ViewPager) collection).addView(view);
			// The inflated view is itself the page key, which isViewFromObject matches by
			// equality.
			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((View) view);

		}

		@Override
		public void finishUpdate(View view) {

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public Parcelable saveState() {
			// Returning null keeps no adapter state; the current page survives through curPage in
			// the activity's saved state instead.
			return null;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}
}
