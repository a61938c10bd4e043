/*
 * Shows the full details of one application, chosen by the id in the fragment arguments. On first
 * view creation it requests the data asynchronously through CandyConnectionManager. A valid result
 * goes through fillUI, which fills in the icon, stats, description, price and download button,
 * screenshots, video, share and favorite controls, and a comments child fragment. The instance is
 * retained, so a loaded appInfo lets a recreated view be refilled without a new request, and
 * onResume refreshes the install state. requestInProgress blocks parallel requests. A failed load
 * shows an error and turns the root view into a retry target. Image downloads are registered by
 * URL in an ImageTasksWatcher so onDetach can clear them along with the data request.
 */
package com.belvaren.candyapps.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.AppFullInfoEntity;
import com.belvaren.candyapps.entities.FacebookShareEntity;
import com.belvaren.candyapps.entities.GetFullAppInfoEntity;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.social.FacebookUtil;
import com.belvaren.candyapps.social.ShareDialogFragment;
import com.belvaren.candyapps.statistics.StatisticsManager;
import com.belvaren.candyapps.ui.FullScreenViewerActivity;
import com.belvaren.candyapps.utils.AppsManagerUtils;
import com.belvaren.candyapps.utils.BitmapDownloaderTask;
import com.belvaren.candyapps.utils.ImageCache;
import com.belvaren.candyapps.utils.ImageTasksWatcher;
import com.belvaren.candyapps.utils.NavigationUtils;
import com.belvaren.view.ScrollViewListener;
import com.belvaren.view.SocialBtnsScrollView;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * {@code AppFullInfoFragment} displays detailed info about single application:
 * <ol>
 *     <li>Application name, size, options to download, share, add it to favorites</li>
 *     <li>Application rate</li>
 *     <li>Application full description</li>
 *     <li>Screenshots and video preview</li>
 *     <li>List of comments</li>
 * </ol>
 */
public class AppFullInfoFragment extends Fragment implements View.OnClickListener, ShareDialogFragment.ShareListener {

    /**
     * Argument key for the id of the app to show. onCreate reads it through getArguments() without
     * a null check, so the fragment must be created with arguments.
     */
    public static final String APP_ID = "app_id";
    /**
     * Argument key for an int that is only passed on to the statistics calls on open and on
     * download. A missing key reads as 0.
     */
    public static final String FEATURED_BANNER_SIZE = "featured_banner_size";
    /**
     * Maximum number of characters of the plain-text description stored with a favorite, applied
     * in prepareAppShortInfo after the HTML is stripped.
     */
    private static final int SHORT_DESC_LENGTH = 210;

    private String appId;
    private int featuredBannerSize;
    private ProgressBar progress;
    private TextView errorMessage;
    private SocialBtnsScrollView scrollContainer;

    /**
     * Pending app info request, kept so clearDataRequests can cancel it with cancel(true).
     */
    private AsyncTask<?, ?, ?> dataTask;
    private ImageTasksWatcher mImageTasksWatcher;
    private FacebookUtil mFacebookUtil;
    /**
     * Result of the last successful request callback. It stays null until onResult runs and
     * outlives view recreation because the instance is retained.
     */
    private AppFullInfoEntity appInfo;
    /**
     * Set while a request is pending so retrieveApplicationData starts no second one. It is reset
     * in both callbacks and in clearDataRequests.
     */
    private boolean requestInProgress;
    /**
     * Records that the user pressed read more, so a later showDescription call for a recreated
     * view shows the full text at once.
     */
    private boolean descriptionExpanded;
    //~ Inits

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With the instance retained, appInfo, descriptionExpanded and the watcher survive
        // configuration changes, and this method runs once per instance rather than once per
        // activity.
        setRetainInstance(true);
        appId = getArguments().getString(APP_ID);
        featuredBannerSize = getArguments().getInt(FEATURED_BANNER_SIZE);
        mImageTasksWatcher = new ImageTasksWatcher();
        mFacebookUtil = new FacebookUtil();
        mFacebookUtil.load(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (appInfo != null) { //to check if user has download this application we should update view here
            showDownloadOptions(appInfo);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to the Facebook helper so its login or share flow can
        // finish.
        mFacebookUtil.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_app_info, container, false);
        progress = (ProgressBar) v.findViewById(android.R.id.progress);
        errorMessage = (TextView) v.findViewById(R.id.errorOccurred);
        scrollContainer = (SocialBtnsScrollView) v.findViewById(R.id.scrollContainer);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The retained fragment outlives its activity, so the helper is rebound to the current one
        // each time.
        mFacebookUtil.update(getActivity());
        // A retained result refills the new view with no network call. Otherwise the first request
        // starts here, after the views from onCreateView exist.
        if (appInfo != null) {
            fillUI(getActivity(), appInfo);
        } else {
            retrieveApplicationData();
        }
        // Logged on every activity creation, recreations included, not only on first load.
        StatisticsManager.get().getStatistics().activities.openApplicationInfo(getActivity(), appId, featuredBannerSize);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels the request and image tasks once detached, because their callbacks call
        // getView() and touch views that no longer exist.
        clearDataRequests();

    }

    //~ Logic and actions

    /**
     * View click listener
     */
    @Override
    public void onClick(View v) {
        // The fragment is set as click listener only on the root view after a failed request, so
        // any click it receives means retry.
        retryApplicationDataRequest();
    }


    /**
     * Starts asynchronous task to download app info
     */
    private void retrieveApplicationData() {
        if (!requestInProgress) {
            requestInProgress = true;
            // Makes the progress bar visible before the request starts.
            progress.setVisibility(View.VISIBLE);
            dataTask = CandyConnectionManager.getAppInfo(getActivity(), appId, new BaseRequestCallback<GetFullAppInfoEntity>() {
                @Override
                public void onError(Throwable th) {
                    th.printStackTrace();
                    requestInProgress = false;
                    errorMessage.setText(R.string.error_retry);
                    // The whole root view becomes the retry target; retryApplicationDataRequest
                    // removes this listener again.
                    getView().setOnClickListener(AppFullInfoFragment.this);
                    onApplicationRetrieveError();
                }

                @Override
                public void onResult(GetFullAppInfoEntity result) {
                    requestInProgress = false;
                    // Stored before validation, so appInfo may hold a result that fails the check
                    // below.
                    appInfo = result.getAppInfo();
                    // Data counts as valid only with error code 0, a non-null entity and a
                    // non-empty name; anything else shows the empty-list message.
                    if (result.getErrorCode() == 0 && appInfo != null && !TextUtils.isEmpty(appInfo.getName())) {
                        fillUI(getActivity(), appInfo);
                    } else { // error occurred
                        errorMessage.setText(R.string.empty_list);
                        onApplicationRetrieveError();
                    }
                }
            });
        }
    }

    /**
     * Fill out application info view with data from <code>data</code>
     */

    private void fillUI(Context context, AppFullInfoEntity data) {
        // Swaps the progress bar for the scroll content before filling it.
        setViewShown(true);
        setSocialBarDisplayLogic();
        // The icon URL is adjusted for screen density by prepareDpiUrl before download.
        showImageInView((ImageView) getView().findViewById(R.id.app_icon), CandyConnectionManager.prepareDpiUrl(context, data.getIconUrl()));
        showApplicationInfo(data);
        showDescription(data.getFullDescription());
        showDownloadOptions(data);
        showScreenshots(data);
        showVideoPreview(data);
        showSocialOptions(data);
        checkCommentsFragment(data);
    }

    private void checkCommentsFragment(AppFullInfoEntity data) {
        // A count of 0 means no comments section is added at all.
        if (data.getCommentsCount() != 0) {
            // The lookup by tag keeps fillUI from adding a second comments fragment when it runs
            // again after the activity's fragment manager has restored the first.
            Fragment commentsFragment = getFragmentManager().findFragmentByTag("comments");

            if (commentsFragment == null) {
                FragmentTransaction ft = getFragmentManager().beginTransaction();

                commentsFragment = AppCommentsFragment.newInstance(data.getId(), data.getCommentsCount());
                ft.add(R.id.comments, commentsFragment, "comments");
                ft.commit();
            }
        }
    }

    /**
     * Fill out application short info with data from <code>data</code>
     *
     * @param data data to apply
     */
    private void showApplicationInfo(AppFullInfoEntity data) {
        View root = getView();
        ((TextView) root.findViewById(R.id.app_name)).setText(data.getName());
        TextView appInstalls = (TextView) root.findViewById(R.id.app_installs);
        // Each bound is shortened by getInstallsValueString, so min 5000 and max 10000 read as "5K
        // - 10K" followed by the downloads string.
        appInstalls.setText(getInstallsValueString(data.getInstallsMin()) + " - " + getInstallsValueString(data.getInstallsMax()) + " " + getString(R.string.downloads));
        TextView appSizeView = (TextView) root.findViewById(R.id.app_size);
        appSizeView.setText(" | " + data.getSize());
        TextView appAvgRatingCount = (TextView) root.findViewById(R.id.app_avg_rating_count);
        appAvgRatingCount.setText(getString(R.string.formated_rate_count, data.getRateCount()));
        ((RatingBar) root.findViewById(R.id.app_rate)).setRating(data.getRate());
    }

    /**
     * Fill out application description
     *
     * @param text text to show. (Complete description)
     */
    private void showDescription(final String text) {
        View root = getView();
        // Collapsed mode applies only when getShortDesc actually shortened the text and the user
        // has not expanded it. For example, a 30-word description comes back unchanged and is
        // shown in full.
        String firstParagraph = getShortDesc(text);
        boolean showCollapsed = firstParagraph.length() != text.length() && !descriptionExpanded;
        final TextView appDescStart = (TextView) root.findViewById(R.id.app_full_desc_start);
        final Button readMore = (Button) root.findViewById(R.id.btn_read_more);
        // The listener is set in both branches but only matters while the button is visible; it
        // shows the full HTML and hides itself.
        readMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                descriptionExpanded = true;
                appDescStart.setText(Html.fromHtml(text));
                readMore.setVisibility(View.GONE);
                StatisticsManager.get().getStatistics().app.onShowMore();
            }
        });
        if (showCollapsed) {
            appDescStart.setText(Html.fromHtml(firstParagraph));
            readMore.setVisibility(View.VISIBLE);
        } else {
            appDescStart.setText(Html.fromHtml(text));
            readMore.setVisibility(View.GONE);
        }
        // Lets links inside the HTML description be tapped.
        appDescStart.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Initialize download options on view
     */
    private void showDownloadOptions(final AppFullInfoEntity data) {
        View root = getView();
        final Context context = getActivity();
        final View downloadAppContainer = root.findViewById(R.id.downloadAppContainer);
        TextView appLinkView = (TextView) root.findViewById(R.id.app_link);
        // Zero shows "Free"; other prices are appended as a float, so 1.99 gives "$1.99" and 2
        // gives "$2.0".
        appLinkView.setText(data.getPrice() == 0f ? "Free" : "$" + data.getPrice());
        final TextView downloadTextView = (TextView) root.findViewById(R.id.downloadText);
        // For an installed app, the prices and the text shadow are removed and the container
        // switches to the installed background.
        if (AppsManagerUtils.isApplicationInstalled(context, data.getPackageName())) {
            root.findViewById(R.id.old_price).setVisibility(View.GONE);
            appLinkView.setVisibility(View.GONE);
            downloadTextView.setShadowLayer(0f, 0f, 0f, Color.TRANSPARENT);
            downloadTextView.setText(R.string.installed);
            downloadAppContainer.setBackgroundResource(R.drawable.bag_installed);
        } else {
            appLinkView.setVisibility(View.VISIBLE);
            appLinkView.setTextColor(getResources().getColor(R.color.white));
            downloadTextView.setText(R.string.app_market_link);
            downloadAppContainer.setBackgroundResource(R.drawable.bag);

            TextView oldPrice = (TextView) root.findViewById(R.id.old_price);
            if (data.isDiscount()) {
                oldPrice.setText(data.getOldPrice() == 0f ? "Free" : "$" + data.getOldPrice());
                // ORs the strike-through flag into the existing paint flags, leaving the others as
                // they are.
                oldPrice.setPaintFlags(oldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            oldPrice.setVisibility(View.VISIBLE);


            downloadAppContainer.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Removed on the first tap so repeated taps do not open the browser several
                    // times. It is set again the next time showDownloadOptions runs, for example
                    // from onResume.
                    downloadAppContainer.setOnClickListener(null);
                    String url = data.getMarketUrl();
                    NavigationUtils.openBrowser(context, url);
                    StatisticsManager.get().getStatistics().app.onDownload(getActivity(), appId, featuredBannerSize);
                }
            });
        }

    }

    /**
     * Fills screenshots panel with data
     */
    private void showScreenshots(final AppFullInfoEntity data) {
        View root = getView();
        HorizontalScrollView screenShotsPanel = (HorizontalScrollView) root.findViewById(R.id.screenshots_panel);
        // Both a null list and an empty list hide the whole panel.
        if (data.getScreenshots() == null || data.getScreenshots().size() == 0) {
            screenShotsPanel.setVisibility(View.GONE);
        } else {
            screenShotsPanel.setVisibility(View.VISIBLE);
            LinearLayout screens = (LinearLayout) root.findViewById(R.id.screenshots_gallery);
            for (String url : data.getScreenshots()) {
                View screen = createScreenshotItem(data, url);
                screens.addView(screen);
            }

        }
    }

    /**
     * Crates new screenshot item for screenshots gallery
     *
     * @param data - application
     * @param url  - screenshot URL
     */
    private View createScreenshotItem(final AppFullInfoEntity data, final String url) {

        // Inflated with no parent because showScreenshots adds the item to the gallery afterward.
        RelativeLayout screenshotItem = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.screenshot_item, null);
        ImageView img = (ImageView) screenshotItem.findViewById(R.id.screenshot);
        img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Taps do nothing until every screenshot has a cached drawable, measured by
                // comparing the map size with the URL list size.
                if (data.getScreenshotMap() == null || data.getScreenshots().size() != data.getScreenshotMap().size()) {
                    return;
                } else {
                    openFullScreenImage(url);
                }
            }
        });
        // Once every screenshot is cached in appInfo, the stored drawables are reused instead of
        // being downloaded again.
        if (data.getScreenshotMap() != null && data.getScreenshotMap().size() == data.getScreenshots().size()) {
            Drawable fullBmp = appInfo.getFromMap(url).getImage();
            if (fullBmp != null) {
                img.setImageDrawable(fullBmp);
            }
        } else {
            BitmapDownloaderTask downloaderTask = new BitmapDownloaderTask(img) {
                @Override
                protected void onPostExecute(final Bitmap result) {
                    super.onPostExecute(result);
                    mImageTasksWatcher.clearTask(url);
                    if (result != null) {
                        int height = getResources().getDimensionPixelOffset(R.dimen.app_screenshot_height);
                        // Keeps the aspect ratio at a fixed height. For example, with a height of
                        // 300 px, an 800-high, 480-wide bitmap gives 300 / 800 * 480 = 180 px of
                        // width.
                        int width = (int) ((float) height / result.getHeight() * result.getWidth());
                        img.setImageBitmap(Bitmap.createScaledBitmap(result, width, height, true));

                        // Only the first download for a URL fills the cache; once all URLs are
                        // cached, later fills and full-screen clicks use the map.
                        if (appInfo.getFromMap(url) == null) {
                            appInfo.addToMap(url, new ImageCache<Drawable>());
                            appInfo.getFromMap(url).setImage(img.getDrawable());
                        }
                    }
                }
            };
            downloaderTask.execute(url);
            // Registered by URL so clearTasks in clearDataRequests covers it. onPostExecute
            // removes it again when done.
            mImageTasksWatcher.storeTask(url, downloaderTask);
        }

        return screenshotItem;
    }

    /**
     * Shows the video preview image and opens the video on click
     */
    private void showVideoPreview(final AppFullInfoEntity data) {
        View root = getView();
        View videoChapter = root.findViewById(R.id.video_chapter);
        // The video section appears only when a non-empty video URL exists; its preview image is
        // downloaded like the icon.
        if (!TextUtils.isEmpty(data.getVideoUrl())) {
            videoChapter.setVisibility(View.VISIBLE);
            ImageView appVideoView = (ImageView) root.findViewById(R.id.app_video);
            showImageInView(appVideoView, data.getVideoPreviewUrl());
            appVideoView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    NavigationUtils.openYoutubeVideo(getActivity(), data.getVideoUrl(), data.getVideoId());
                }
            });
        } else {
            videoChapter.setVisibility(View.GONE);
        }
    }

    private void showSocialOptions(final AppFullInfoEntity data) {
        View root = getView();
        // The share icon and its label both open the same share dialog.
        root.findViewById(R.id.app_share).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareApplication();
            }
        });

        root.findViewById(R.id.strSharing).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                shareApplication();
            }
        });

        final View favorites = root.findViewById(R.id.app_fav);
        final TextView favString = (TextView) root.findViewById(R.id.strToFavs);
        // The initial selected state comes from the stored favorites. Selected means already a
        // favorite, which updateFavoritesStatus relies on.
        if (UserPreferences.inFavoriteApps(getActivity(), data.getId())) {
            favorites.setSelected(true);
            favString.setText(R.string.at_my_favorites);
        }


        // The icon and its label both toggle the favorite through the same method, keeping their
        // states in step.
        favorites.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateFavoritesStatus(data, favorites, favString);
            }
        });

        favString.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                updateFavoritesStatus(data, favorites, favString);
            }
        });
    }

    /**
     * Displays social buttons bar at the top of the scrolling content and adds auto-hide/auto-show logic to it.
     */
    private void setSocialBarDisplayLogic() {
        View root = getView();
        final View scrollingContent = getView().findViewById(R.id.scrolling_content);
        final View socialBtns = root.findViewById(R.id.social_btns);
        socialBtns.setVisibility(View.VISIBLE);
        scrollContainer.setScrollViewListener(new ScrollViewListener() {
            @Override
            public void onScrollChanged(SocialBtnsScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The bar stays visible within 10 px of the top or of the bottom. For example,
                // with content 2000 high and a container 800 high, the maximum scroll is 1200, so
                // the bar shows at y ≤ 10 or y ≥ 1190.
                if (y <= 10 || y >= scrollingContent.getHeight() - scrollContainer.getHeight() - 10) {
                    socialBtns.setVisibility(View.VISIBLE);
                    socialBtns.setAnimation(null);
                } else {
                    // The hide animation is started only when the bar is visible and not already
                    // animating, so scroll events during the animation do not restart it. When it
                    // ends, the bar becomes GONE.
                    if (socialBtns.getVisibility() == View.VISIBLE && socialBtns.getAnimation() == null) {
                        socialBtns.setAnimation(getHideAnimation(socialBtns));
                    }
                }
            }
        });
    }

    /**
     * Call if uses was open application description, but there was errors
     */
    private void retryApplicationDataRequest() {
        // Removes the root retry listener so further taps on the content do not start new
        // requests.
        getView().setOnClickListener(null);
        setViewShown(false);
        retrieveApplicationData();
    }

    /**
     * Package-private helper. It always hides the error, then shows either the content or the
     * progress bar.
     */
    void setViewShown(boolean shown) {
        errorMessage.setVisibility(View.GONE);
        if (shown) {
            progress.setVisibility(View.GONE);
            scrollContainer.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            scrollContainer.setVisibility(View.GONE);
        }
    }

    /**
     * When we can't download application description we should disabled main logic
     */
    private void onApplicationRetrieveError() {
        // Shows only the error message, hiding both the progress bar and the content.
        errorMessage.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        scrollContainer.setVisibility(View.GONE);
    }

    /**
     * Creates short description of the application
     *
     * @param fullDescription full description to create short from it
     */
    private String getShortDesc(final String fullDescription) {
        // A description of 70 space-separated words or fewer is returned as it is. A longer one is
        // cut to its first line if that line has 25 to 70 words, and otherwise to its first 50
        // words. For example, 100 words with a 10-word first line give the first 50 words.
        String description = fullDescription;
        String shortText = "";
        // Null or empty input gives an empty string, so callers can compare lengths safely.
        if (TextUtils.isEmpty(description)) {
            description = "";
        } else {
            StringTokenizer fullTokenizer = new StringTokenizer(description, " ");
            if (fullTokenizer.countTokens() > 70) {
                // Words are counted only between spaces, so words joined by a newline count as
                // one. A newline at index 0 makes the whole description the first paragraph.
                int firstParagraphEnd = description.indexOf("\n");
                String firstParagraph;
                if (firstParagraphEnd > 0) {
                    firstParagraph = description.substring(0, firstParagraphEnd);
                } else {
                    firstParagraph = description;
                }
                StringTokenizer shortTokenizer = new StringTokenizer(firstParagraph, " ");
                if (shortTokenizer.countTokens() >= 25 && shortTokenizer.countTokens() <= 70) {
                    description = firstParagraph;
                } else {
                    // countTokens does not move the tokenizer, so this loop starts from the first
                    // word. Each word is followed by a space, so the result ends in a space.
                    for (int i = 0; i < 50 && fullTokenizer.hasMoreTokens(); i++) {
                        shortText += fullTokenizer.nextToken() + " ";
                    }
                    description = shortText;
                }
            }
        }
        return description;
    }


    /**
     * Divides with truncation at most twice. For example, 1500 gives "1K", 1500000 gives 1500 and
     * then "1M", and 999 stays "999".
     */
    private String getInstallsValueString(int value) {
        int result = value;
        String postfix = "";
        if (result >= 1000) {
            result /= 1000;
            postfix = "K";
        }
        if (result >= 1000) {
            result /= 1000;
            postfix = "M";
        }
        return result + postfix;
    }

    /**
     * Open screen in full screen using gallery to navigate among screens
     *
     * @param url URL of first screen
     */
    private void openFullScreenImage(final String url) {
        // The same completeness check as the click handler; the viewer opens only when every
        // screenshot is cached.
        if (appInfo.getScreenshotMap().values().size() != appInfo.getScreenshots().size()) {
            return;
        }
        ArrayList<String> paths = new ArrayList<String>();
        // curPage stays 0 when no URL matches. With duplicate URLs, the last match wins.
        int i = 0, curPage = 0;
        for (String imgUrl : appInfo.getScreenshots()) {
            paths.add(imgUrl);
            if (imgUrl.equals(url)) {
                curPage = i;
            }
            i++;
        }
        Intent intent = new Intent(getActivity(), FullScreenViewerActivity.class);
        // The viewer receives the start index and the full list of screenshot URLs under these
        // extra keys.
        intent.putExtra("startPage", curPage);
        intent.putExtra("allImages", paths);
        startActivity(intent);
    }

    /**
     * Downloads into the given view and registers the task so clearDataRequests can clear it; the
     * finished task removes itself from the watcher.
     */
    public void showImageInView(final ImageView imageView, final String url) {
        BitmapDownloaderTask bitmapDownloaderTask = new BitmapDownloaderTask(imageView) {
            @Override
            protected void onPostExecute(Bitmap result) {
                super.onPostExecute(result);
                mImageTasksWatcher.clearTask(url);
            }
        };
        bitmapDownloaderTask.execute(url);
        mImageTasksWatcher.storeTask(url, bitmapDownloaderTask);

    }

    /**
     * Opens the share dialog for the application
     */

    private void shareApplication() {
        String url = appInfo.getMarketUrl();
        StatisticsManager.get().getStatistics().shareApplication();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        // Removes any previous dialog tagged "dialog" so only one is shown. The back stack entry
        // lets the back key undo the transaction.
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        FacebookShareEntity shareInfo = new FacebookShareEntity();
        shareInfo.setIcon(appInfo.getIconOriginalUrl());
        shareInfo.setUrl(url);

        DialogFragment newFragment = ShareDialogFragment.newInstance(shareInfo, "");
        // The target fragment is set so the dialog can reach this ShareListener and call
        // shareFacebook.
        newFragment.setTargetFragment(this, 0);
        newFragment.show(ft, "dialog");
    }

    /**
     * Share facebook link.
     *
     * @param shareInfo Information about sharing.
     */
    @Override
    public void shareFacebook(FacebookShareEntity shareInfo) {
        // Forwards the share to the Facebook helper, which onActivityCreated bound to the current
        // activity.
        mFacebookUtil.shareUrl(shareInfo);
    }


    /**
     * Changes favorites status
     *
     * @param data       application based which favorite state will be changed
     */
    private void updateFavoritesStatus(final AppFullInfoEntity data, final View favorites, final TextView favString) {
        // The selected state of the icon tells whether the app is currently a favorite. Adding
        // stores a short copy of the app; removing goes by id.
        if (!favorites.isSelected()) {
            Application shortInfo = prepareAppShortInfo(data);
            UserPreferences.addAppToFavorites(getActivity(), shortInfo);
            favString.setText(R.string.at_my_favorites);
            StatisticsManager.get().getStatistics().app.onAddToFavorites();
        } else {
            UserPreferences.deleteAppFromFavorites(getActivity(), data.getId());
            favString.setText(R.string.to_my_favorites);
        }
        // Flipped last because the branch above reads the old state.
        favorites.setSelected(!favorites.isSelected());
    }

    /**
     * Prepares application object with short info for saving in favorites
     */
    private Application prepareAppShortInfo(final AppFullInfoEntity data) {
        Application shortInfo = new Application();
        shortInfo.setId(data.getId());
        shortInfo.setName(data.getName());
        shortInfo.setPrice(data.getPrice());
        shortInfo.setRate(data.getRate());
        shortInfo.setIconUrl(data.getIconUrl());
        // The short description is turned from HTML into plain text, cut to SHORT_DESC_LENGTH
        // characters, and every "\n\n" is replaced once, so "\n\n\n\n" becomes "\n\n".
        Spanned desc = Html.fromHtml(getShortDesc(data.getFullDescription()));
        if (desc.length() > SHORT_DESC_LENGTH) {
            shortInfo.setDescription(desc.subSequence(0, SHORT_DESC_LENGTH).toString().replace("\n\n", "\n"));
        } else {
            shortInfo.setDescription(desc.toString().replace("\n\n", "\n"));
        }
        shortInfo.setPackageName(data.getPackageName());
        shortInfo.setDiscount(data.isDiscount());
        shortInfo.setOldPrice(data.getOldPrice());
        return shortInfo;
    }


    /**
     * Loads the hide animation; when it ends, the listener sets the view to GONE and clears it, so
     * the scroll listener can start a new one later.
     */
    public Animation getHideAnimation(final View view) {
        Animation hide = AnimationUtils.loadAnimation(getActivity(), R.anim.hide);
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
     * Resetting the flag lets the next retrieveApplicationData start a request. cancel(true) may
     * interrupt a running task.
     */
    private void clearDataRequests() {
        requestInProgress = false;
        if (dataTask != null) {
            dataTask.cancel(true);
        }
        mImageTasksWatcher.clearTasks();
    }
}
