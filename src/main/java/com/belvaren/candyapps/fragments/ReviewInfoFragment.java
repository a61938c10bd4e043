/*
 * Shows one review, fetched by the id passed in the arguments, with its text, main image, linked
 * apps and share buttons. onCreate reads the id and builds the image size query. onActivityCreated
 * either redraws from the retained reviewInfo or starts retrieveData, whose callback calls fillUI
 * or shows an error. After an error, tapping the root view runs onClick, which requests again.
 * Sharing opens a ShareDialogFragment that targets this fragment and calls back shareFacebook;
 * Facebook results come back through onActivityResult.
 */
package com.belvaren.candyapps.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.AppInReviewEntity;
import com.belvaren.candyapps.entities.FacebookShareEntity;
import com.belvaren.candyapps.entities.GetReviewInfoEntity;
import com.belvaren.candyapps.entities.ReviewEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.social.FacebookUtil;
import com.belvaren.candyapps.social.ShareDialogFragment;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.ui.AppFullInfoActivity;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;
import com.belvaren.candyapps.utils.ImageCache;
import com.belvaren.view.ScrollViewListener;
import com.belvaren.view.SocialBtnsScrollView;

import java.text.SimpleDateFormat;

public class ReviewInfoFragment extends Fragment implements
		View.OnClickListener, ShareDialogFragment.ShareListener {

	/**
	 * Argument key for the review id; onCreate reads it, so the fragment must be created with an
	 * arguments bundle holding it.
	 */
	public static final String REV_ID = "id";

	private String reviewId;
	/**
	 * Latest image download started by fillUI or showApplications; fillUI stops the one held here
	 * before starting the main image.
	 */
	protected BitmapDownloaderTask downloaderTask;
	/**
	 * Placeholder put into image views while a download runs; while it is null those views are
	 * simply cleared.
	 */
	protected Drawable noImageDrawable;

	/**
	 * Review from the last request; it outlives the view because the instance is retained, so
	 * onActivityCreated can redraw without a new request.
	 */
	private ReviewEntity reviewInfo;
	/**
	 * Query appended to the review image URL so the server gets the wanted width and height.
	 */
	private String imageUrlSuffix;
	/**
	 * Set while a review request runs, so retrieveData starts at most one; both callbacks clear
	 * it.
	 */
	private boolean requestInProgress;
	private SocialBtnsScrollView scrollContainer;
	private TextView errorMessage;

	private ProgressBar progress;
	/**
	 * Pending review request, cancelled in onDestroy.
	 */
	private AsyncTask<?, ?, ?> dataTask;
	private View socialBtns;
	private View scrollingContent;
	private FacebookUtil mFacebookUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields when the activity is recreated: onCreate runs once,
		// while onCreateView and onActivityCreated run for each new view.
		setRetainInstance(true);

		int viewHeight = getActivity().getResources().getDimensionPixelOffset(
				R.dimen.review_info_height);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		// The smaller side is the portrait width in either orientation, so the URL stays the same
		// after rotation. For a 1080x1920 screen and a review_info_height of 400 the suffix is
		// "?w=1080&h=400".
		int viewWidth = Math.min(dm.widthPixels, dm.heightPixels);
		this.imageUrlSuffix = String.format("?w=%d&h=%d", viewWidth, viewHeight);
		reviewId = getArguments().getString(REV_ID);
		
		mFacebookUtil = new FacebookUtil();
		// The helper is loaded with the activity that exists now; onActivityCreated passes it each
		// later activity.
		mFacebookUtil.load(this.getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_review_info, container, false);

		progress = (ProgressBar) v.findViewById(android.R.id.progress);
		errorMessage = (TextView) v.findViewById(R.id.errorOccurred);
		scrollContainer = (SocialBtnsScrollView) v
				.findViewById(R.id.scrollContainer);
		socialBtns = v.findViewById(R.id.social_btns);
		// Stays hidden until fillUI has data to share.
		socialBtns.setVisibility(View.GONE);

		scrollingContent = v.findViewById(R.id.scrolling_content);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A retained fragment outlives its activity, so the helper gets the current one.
		mFacebookUtil.update(this.getActivity());
		if (this.reviewInfo != null) {
			fillUI(this.reviewInfo);
		} else {
			retrieveData();
		}
		// Counted on every onActivityCreated, including after recreation.
		StatisticsManager.get().getStatistics().activities
				.openReview(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results on so the Facebook flow started by the helper can finish.
		mFacebookUtil.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void shareFacebook(FacebookShareEntity shareInfo) {
		mFacebookUtil.shareUrl(shareInfo);
	}

	/**
	 * One-second fade-out. On the end it hides the view and clears its animation, so a null
	 * animation means no fade is pending.
	 */
	public Animation getHideAnimation(final View view) {
		AlphaAnimation hide = new AlphaAnimation(1f, 0f);
		hide.setInterpolator(new DecelerateInterpolator());
		hide.setDuration(1000L);

		hide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.GONE);
				view.setAnimation(null);
			}
		});

		return hide;
	}

	/**
	 * Swaps the progress and error views for the content, then fills every part of the review and
	 * wires the sharing controls.
	 */
	private void fillUI(ReviewEntity data) {
		progress.setVisibility(View.GONE);
		errorMessage.setVisibility(View.GONE);
		scrollContainer.setVisibility(View.VISIBLE);

		scrollContainer
				.setScrollViewListener(new ScrollViewListener() {
					@Override
					public void onScrollChanged(
							SocialBtnsScrollView scrollView, int x, int y,
							int oldx, int oldy) {
						// Buttons stay visible within 10px of the top or bottom. For content
						// 3000px high in a 1000px container that is y <= 10 or y >= 1990.
						if (y <= 10
								|| y >= scrollingContent.getHeight()
										- scrollContainer.getHeight() - 10) {
							socialBtns.setVisibility(View.VISIBLE);
							socialBtns.setAnimation(null);
						} else {
							// A fade is attached only when the buttons are shown and none is
							// pending, so steady scrolling does not restart it.
							if (socialBtns.getVisibility() == View.VISIBLE
									&& socialBtns.getAnimation() == null) {
								socialBtns
										.setAnimation(getHideAnimation(socialBtns));
							}
						}
					}
				});
		socialBtns.setVisibility(View.VISIBLE);

		displayReviewInfo(data);
		WebView content = (WebView) getView().findViewById(R.id.text);
		content.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// A link that no installed app opens is left alone.
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});
		// The review text is HTML with no base URL, so relative links have nothing to resolve
		// against.
		content.loadDataWithBaseURL(null, data.getText(), "text/html", "utf-8",
				"about:blank");
		// Stops the earlier download so it cannot finish later and replace the new image.
		if (this.downloaderTask != null) {
			this.downloaderTask.stop();
		}
		// downloadAsync returns null when the image is cached, leaving nothing to stop next time.
		this.downloaderTask = downloadAsync(
				(ImageView) getView().findViewById(R.id.reviewImage),
				data.getImage() + imageUrlSuffix, data.getImageCache());
		showApplications(data);

		initSharingViews(data);
	}

	void displayReviewInfo(ReviewEntity data) {
		View root = getView();
		// Five Ms give the full month name in the default locale; a null date clears the field.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMMM yyyy");
		((TextView) root.findViewById(R.id.date)).setText(data.getDate() == null ? null : dateFormat
				.format(data.getDate()));
		((TextView) root.findViewById(R.id.author)).setText(data.getAuthor());
		((TextView) root.findViewById(R.id.revName)).setText(data.getName());
		((TextView) root.findViewById(R.id.announce)).setText(data
				.getAnnounce());
	}

	/**
	 * Hides the favourites controls; the share icon and its label both open the share dialog.
	 */
	void initSharingViews(final ReviewEntity data) {

		getView().findViewById(R.id.app_fav).setVisibility(View.GONE);
		getView().findViewById(R.id.strToFavs).setVisibility(View.GONE);

		getView().findViewById(R.id.app_share).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareReview();
					}
				});

		getView().findViewById(R.id.strSharing).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						shareReview();
					}
				});
	}

	void showApplications(ReviewEntity data) {
		// A null or empty app list hides the whole apps section.
		if (data.getApps() == null || data.getApps().isEmpty()) {
			getView().findViewById(R.id.apps_container).setVisibility(
					View.GONE);
			return;
		}

		HorizontalScrollView appsPanel = (HorizontalScrollView) getView()
				.findViewById(R.id.apps_panel);
		appsPanel.setVisibility(View.VISIBLE);
		LinearLayout appsGallery = (LinearLayout) getView().findViewById(
				R.id.apps_gallery);
		LayoutInflater li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		for (final AppInReviewEntity appDetails : data.getApps()) {
			final ViewGroup appItem = (ViewGroup) li.inflate(
					R.layout.review_app, null);

			((RatingBar) appItem.findViewById(R.id.rating)).setRating(appDetails
					.getRate());
			((TextView) appItem.findViewById(R.id.app_name))
					.setText(appDetails.getName());

			final ImageView img = (ImageView) appItem.findViewById(R.id.image);
			// A cached icon is used at once; otherwise the placeholder shows and the downloaded
			// drawable is stored in the app's cache.
			if (appDetails.getImageCache().isCached()) {
				img.setImageDrawable(appDetails.getImageCache()
						.getImage());
			} else {
				img.setImageDrawable(noImageDrawable);
				this.downloaderTask = new BitmapDownloaderTask(img, false) {
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						// super.onPostExecute has put the bitmap into the view, so its drawable is
						// what gets cached; null means nothing was loaded.
						Drawable res = img.getDrawable();
						if (res != null) {
							appDetails.getImageCache().setImage(res);
						}
					}
				};
				this.downloaderTask
						.execute(CandyConnectionManager
								.prepareDpiUrl(getActivity(),
										appDetails.getImage()));
			}

			appItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					openAppScreen(appDetails);
				}
			});
			appsGallery.addView(appItem);
		}
	}

	private void retrieveData() {
		// A call while a request runs is dropped.
		if (requestInProgress) {
			return;
		}
		requestInProgress = true;
		this.dataTask = CandyConnectionManager.getReviewInfo(this.getActivity(),
				reviewId, new BaseRequestCallback<GetReviewInfoEntity>() {

					@Override
					public void onError(Throwable throwable) {
						throwable.printStackTrace();
						requestInProgress = false;
						// Without a view (the fragment waits on the back stack) the request is
						// sent again when the view is made.
						if (getView() == null) {
							return;
						}
						errorMessage.setText(R.string.error_retry);
						// The whole view becomes a retry button; onClick removes this listener
						// before requesting again.
						getView().setOnClickListener(ReviewInfoFragment.this);
						onErrorOccured();
					}

					@Override
					public void onResult(GetReviewInfoEntity entity) {
						requestInProgress = false;
						reviewInfo = entity.getReview();
						// Without a view (the fragment waits on the back stack) the review is kept
						// and shown when the view is made.
						if (getView() == null) {
							return;
						}
						// A review is shown only when the error code is 0 and a review came back;
						// otherwise the empty-list message appears.
						if (entity.getErrorCode() == 0 && reviewInfo != null) {
							fillUI(reviewInfo);
						} else {
							errorMessage.setText(R.string.empty_list);
							onErrorOccured();
						}

					}

				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// With a retained instance this runs only when the fragment is finished for good, not on
		// rotation.
		if (this.dataTask != null) {
			this.dataTask.cancel(true);
		}
	}

	private void onErrorOccured() {
		progress.setVisibility(View.GONE);
		errorMessage.setVisibility(View.VISIBLE);
		scrollContainer.setVisibility(View.GONE);
	}

	/**
	 * Puts a cached image in place, or the placeholder plus a download that fills the cache when
	 * it ends; returns the task, or null on a cache hit.
	 */
	protected BitmapDownloaderTask downloadAsync(final ImageView image,
			String url, final ImageCache<Drawable> cache) {
		BitmapDownloaderTask downloaderTask = null;
		if (cache.isCached()) {
			image.setImageDrawable(cache.getImage());
		} else {
			image.setImageDrawable(noImageDrawable);
			downloaderTask = new BitmapDownloaderTask(image, false) {
				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					Drawable res = image.getDrawable();
					if (res != null) {
						cache.setImage(res);
					}
				}
			};
			downloaderTask.execute(url);
		}
		return downloaderTask;
	}

	@Override
	public void onClick(View v) {
		getView().setOnClickListener(null);
		scrollContainer.setVisibility(View.GONE);
		errorMessage.setVisibility(View.GONE);
		progress.setVisibility(View.VISIBLE);
		retrieveData();
	}

	void openAppScreen(final AppInReviewEntity appDetails) {
		Intent intent = new Intent(getActivity(), AppFullInfoActivity.class);
		// The app is passed to AppFullInfoActivity by id under "app_id".
		intent.putExtra("app_id", appDetails.getId());
		startActivity(intent);
	}

	private void shareReview() {

		StatisticsManager.get().getStatistics().shareApplication();

		// Any open "dialog" fragment is removed in the same transaction, so only one share dialog
		// shows; the back stack entry lets Back close it.
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		Fragment prev = getFragmentManager().findFragmentByTag("dialog");
		if (prev != null) {
			ft.remove(prev);
		}
		ft.addToBackStack(null);

		FacebookShareEntity shareInfo = new FacebookShareEntity();
		// The share controls are wired only in fillUI, which always runs on reviewInfo, so a
		// review is present here.
		shareInfo.setIcon(this.reviewInfo.getImage());
		shareInfo.setName(this.reviewInfo.getName());
		shareInfo.setUrl(getString(R.string.playstore_url));
		shareInfo.setUrlDescription(this.reviewInfo.getAnnounce());

		// Create and show the dialog
		DialogFragment newFragment = ShareDialogFragment.newInstance(shareInfo,
				String.format(getString(R.string.cool_review),
						getString(R.string.app_name), reviewInfo.getName()));
		// Lets the dialog reach this fragment's shareFacebook.
		newFragment.setTargetFragment(this, 0);
		newFragment.show(ft, "dialog");
	}
}
