/*
 * Drives the app screen end to end through Robolectric against the test server. Each test opens
 * the activity, waits for the apps/info answer to reach the screen, then clicks controls. It
 * checks shown texts, started intents, content provider rows, preferences and the requests and
 * logs the server records. Failure cases switch the server to failing and back around a click.
 */
package com.belvaren.candyapps.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.db.Schema;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.ui.AppFullInfoActivity;
import com.belvaren.candyapps.ui.FullScreenViewerActivity;
import com.facebook.android.AsyncFacebookRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app screen: AppFullInfoActivity with AppFullInfoFragment and AppCommentsFragment against
 * the stand-in server. App 101 is "Pocket Notes" with 7 comments; 102 has a video.
 */
public class AppFullInfoTest extends AppTest {

	private static final String MARKET = "https://play.google.com/store/apps/details?id=com.example.candy.pocketnotes";

	/**
	 * Builds, creates, starts and resumes the activity, then blocks until the first apps/info
	 * request has been answered and settled. The controller is returned so tests can pause, resume
	 * or recreate the same activity.
	 */
	private ActivityController<AppFullInfoActivity> start(String appId, int bannerSize) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppFullInfoActivity.class)
				.putExtra("app_id", appId).putExtra("featured_banner_size", bannerSize);
		ActivityController<AppFullInfoActivity> controller = Robolectric.buildActivity(AppFullInfoActivity.class, intent).setup();
		waitForRequest("apps/info", 1);
		return controller;
	}

	/**
	 * Uses banner size 0. The download test passes 1, and its log check expects source_from
	 * featured_large.
	 */
	private Activity open(String appId) {
		return start(appId, 0).get();
	}

	/** The comment rows: the inner "comments" list of AppCommentsFragment, inside the frame of the same id. */
	private static ViewGroup commentRows(Activity activity) {
		// getChildAt(0) is the fragment's root view inside the frame, and the second lookup finds
		// the inner list within it.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.comments)).getChildAt(0).findViewById(R.id.comments);
	}

	private static List<String> shown(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	@Test
	public void showsTheAppAndReadsMore() {
		Activity activity = open("101");
		List<String> texts = shown(activity);
		assertTrue(texts.toString(), texts.contains("Pocket Notes"));
		assertTrue(texts.contains("500K - 1M downloads"));
		// texts holds whole strings, so the leading separator and its spaces must match exactly.
		assertTrue(texts.contains(" | 29.1 MB"));
		assertTrue(texts.contains("Free"));
		TextView desc = (TextView) activity.findViewById(R.id.app_full_desc_start);
		assertFalse(desc.getText().toString().contains("What you get"));
		// The full description is expected only after the click, and the button then hides itself.
		activity.findViewById(R.id.btn_read_more).performClick();
		assertTrue(desc.getText().toString().contains("What you get"));
		assertEquals(View.GONE, activity.findViewById(R.id.btn_read_more).getVisibility());
		// The screen log reaches the server asynchronously, so the check keeps idling until it
		// arrives instead of asserting once.
		waitFor("screen log", () -> server.logs().toString().contains("\"event_type\":\"APP_SCREEN\""));
	}

	@Test
	public void discountShowsThePriceAndTheOldPriceStruckThrough() {
		Activity activity = open("103");
		assertEquals("$0.99", ((TextView) activity.findViewById(R.id.app_link)).getText().toString());
		TextView oldPrice = (TextView) activity.findViewById(R.id.old_price);
		assertEquals("$1.99", oldPrice.getText().toString());
		// The old price must carry the strike-through flag among its paint flags.
		assertTrue((oldPrice.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
	}

	@Test
	public void favouriteControlAddsAndRemovesTheApp() {
		Activity activity = open("101");
		View fav = activity.findViewById(R.id.app_fav);
		TextView label = (TextView) activity.findViewById(R.id.strToFavs);
		// The icon adds the app and the label removes it. Each time, state is checked in three
		// places: the selected state, the favorites provider row and UserPreferences.
		fav.performClick();
		assertTrue(fav.isSelected());
		assertEquals(1, favouriteRows(activity, "101"));
		assertTrue(UserPreferences.inFavoriteApps(activity, "101"));
		assertEquals(activity.getString(R.string.at_my_favorites), label.getText().toString());
		label.performClick();
		assertEquals(0, favouriteRows(activity, "101"));
		assertFalse(UserPreferences.inFavoriteApps(activity, "101"));
		assertFalse(fav.isSelected());
		assertEquals(activity.getString(R.string.to_my_favorites), label.getText().toString());
	}

	private static int favouriteRows(Activity activity, String id) {
		// Counts favorite rows whose _id equals the app id: 1 when the app is stored, 0 when it is
		// not.
		Cursor c = activity.getContentResolver().query(Schema.uri.favorites, null, "_id = ?", new String[] { id }, null);
		try {
			return c.getCount();
		} finally {
			c.close();
		}
	}

	private AlertDialog shareDialog(Activity activity) {
		activity.findViewById(R.id.app_share).performClick();
		idle();
		// The idle lets the click's dialog be shown before the latest dialog is read.
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void facebookSharePostsTheMarketUrl() {
		Activity activity = open("101");
		// POSTS is static, so it is cleared before the share to keep posts from other tests out of
		// the count.
		AsyncFacebookRunner.POSTS.clear();
		// Item 0 of the share list posts through AsyncFacebookRunner; item 1 opens the system
		// chooser, as the next test shows.
		shadowOf(shareDialog(activity).getListView()).performItemClick(0);
		idle();
		assertEquals(1, AsyncFacebookRunner.POSTS.size());
		String post = AsyncFacebookRunner.POSTS.get(0);
		// The picture URL points at the local test server, whose port varies, so only the prefix
		// is compared.
		assertTrue(post, post.startsWith("POST me/feed {link=" + MARKET + ", picture=http://127.0.0.1:"));
		assertTrue(post.contains("icon_101_orig.png"));
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void otherShareOpensTheSystemChooser() {
		Activity activity = open("101");
		shadowOf(shareDialog(activity).getListView()).performItemClick(1);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MARKET, send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void screenshotOpensTheViewerAtThatImage() {
		Activity activity = open("101");
		final ViewGroup gallery = (ViewGroup) activity.findViewById(R.id.screenshots_gallery);
		assertEquals(3, gallery.getChildCount());
		// The viewer opens only once every screenshot has loaded.
		waitFor("screenshots", () -> ((ImageView) gallery.getChildAt(0).findViewById(R.id.screenshot)).getDrawable() != null
				&& ((ImageView) gallery.getChildAt(1).findViewById(R.id.screenshot)).getDrawable() != null
				&& ((ImageView) gallery.getChildAt(2).findViewById(R.id.screenshot)).getDrawable() != null);
		View shot = gallery.getChildAt(1).findViewById(R.id.screenshot);
		assertTrue("a screenshot can be seen and tapped", shot.getWidth() > 0);
		shot.performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(FullScreenViewerActivity.class.getName(), intent.getComponent().getClassName());
		// The second screenshot was tapped, so the viewer is asked to start at index 1 of the
		// three images.
		assertEquals(1, intent.getIntExtra("startPage", -1));
		ArrayList<String> images = intent.getStringArrayListExtra("allImages");
		assertEquals(3, images.size());
		assertTrue(images.get(1).endsWith("/shot_101_2.png"));

		Activity viewer = Robolectric.buildActivity(FullScreenViewerActivity.class, intent).setup().get();
		// The pager is the first child of the viewer's content frame.
		final ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		// Pages 0 to 2 are made around the current one; each shows its picture once loaded.
		waitFor("viewer images", () -> pager.getChildCount() == 3
				&& pager.getChildAt(0).findViewById(R.id.image).getVisibility() == View.VISIBLE
				&& pager.getChildAt(1).findViewById(R.id.image).getVisibility() == View.VISIBLE
				&& pager.getChildAt(2).findViewById(R.id.image).getVisibility() == View.VISIBLE);
	}

	@Test
	public void viewerLeavesAPictureThatFailsToLoadEmpty() {
		ArrayList<String> images = new ArrayList<String>();
		// The property holds the server's base URL, and this path is not served, so the load
		// fails.
		images.add(System.getProperty("candyapps.server") + "no_such_picture.png");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenViewerActivity.class)
				.putStringArrayListExtra("allImages", images);
		Activity viewer = Robolectric.buildActivity(FullScreenViewerActivity.class, intent).setup().get();
		final ViewPager pager = (ViewPager) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
		// The progress view turning GONE marks the end of the failed load. After that, the image
		// view must stay hidden.
		waitFor("the failed picture", () -> pager.getChildAt(0).findViewById(android.R.id.progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, pager.getChildAt(0).findViewById(R.id.image).getVisibility());
	}

	@Test
	public void videoPreviewOpensTheVideo() {
		Activity activity = open("102");
		activity.findViewById(R.id.app_video).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("https://www.youtube.com/watch?v=v102", intent.getDataString());
	}

	@Test
	public void unknownAppShowsTheEmptyText() {
		// An id the server does not know, which gives an empty answer rather than an error.
		Activity activity = open("999");
		assertTrue(shown(activity).contains(activity.getString(R.string.empty_list)));
		assertEquals(View.GONE, activity.findViewById(R.id.scrollContainer).getVisibility());
	}

	@Test
	public void failingServerShowsRetryAndATapRetries() {
		// The first apps/info request fails, so the retry text is shown. The failing flag is
		// cleared before the tap so that the retry succeeds.
		server.setFailing(true);
		Activity activity = open("101");
		assertTrue(shown(activity).contains(activity.getString(R.string.error_retry)));
		server.setFailing(false);
		((ViewGroup) activity.findViewById(R.id.content)).getChildAt(0).performClick();
		waitForRequest("apps/info", 2);
		assertTrue(shown(activity).contains("Pocket Notes"));
		assertFalse(shown(activity).contains(activity.getString(R.string.error_retry)));
	}

	@Test
	public void moreCommentsLoadsTheNextPage() {
		Activity activity = open("101");
		waitForRequest("apps/comments", 1);
		ViewGroup rows = commentRows(activity);
		// The first comments page holds 3 rows. The second request asks from offset 3 and adds the
		// remaining 4, making 7 of 7, so the more button is hidden.
		assertEquals(3, rows.getChildCount());
		activity.findViewById(R.id.btn_more_comments).performClick();
		waitForRequest("apps/comments", 2);
		assertTrue(requests("apps/comments").get(1).contains("\"offset\":3"));
		assertEquals(7, rows.getChildCount());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_more_comments).getVisibility());
	}

	@Test
	public void downloadOpensTheMarketAndLogs() {
		Activity activity = start("101", 1).get();
		activity.findViewById(R.id.downloadAppContainer).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MARKET, intent.getDataString());
		waitFor("download log", () -> server.logs().toString().contains("\"event_type\":\"APP_SCREEN_DOWNLOAD\",\"source_from\":\"featured_large\""));
	}

	@Test
	public void moreCommentsFailureShowsRetryAndATapLoadsThePage() {
		Activity activity = open("101");
		waitForRequest("apps/comments", 1);
		server.setFailing(true);
		activity.findViewById(R.id.btn_more_comments).performClick();
		waitForRequest("apps/comments", 2);
		ViewGroup rows = commentRows(activity);
		// Index 3 follows the three loaded comments, where the failed page leaves a retry row.
		TextView retry = (TextView) rows.getChildAt(3);
		assertEquals(activity.getString(R.string.error_retry_click), retry.getText().toString());
		server.setFailing(false);
		retry.performClick();
		waitForRequest("apps/comments", 3);
		// The retry asks again from offset 3, so no comments are skipped after the failure.
		assertTrue(requests("apps/comments").get(2).contains("\"offset\":3"));
		assertEquals(7, rows.getChildCount());
	}

	@Test
	public void moreCommentsFailureAfterRotationShowsRetryInTheNewScreen() {
		ActivityController<AppFullInfoActivity> controller = start("101", 0);
		waitForRequest("apps/comments", 1);
		// recreate destroys the activity and builds a new one, as on rotation; settle lets the new
		// fragments attach before the click.
		controller.recreate();
		settle();
		Activity activity = controller.get();
		server.setFailing(true);
		activity.findViewById(R.id.btn_more_comments).performClick();
		waitForRequest("apps/comments", 2);
		TextView retry = (TextView) commentRows(activity).getChildAt(3);
		assertEquals(activity.getString(R.string.error_retry_click), retry.getText().toString());
		// The retry text is made with the new screen, not the one rotated away.
		assertTrue(retry.getContext() == activity);
	}

	@Test
	public void appInstalledMeanwhileShowsInstalledOnResume() {
		ActivityController<AppFullInfoActivity> controller = start("101", 0);
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.candy.pocketnotes";
		// Installs a package with the same name as the app's store id, so the screen can find it
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		// The pause and resume trigger the installed check that the screen runs on resume.
		Activity activity = controller.pause().resume().get();
		assertEquals(activity.getString(R.string.installed), ((TextView) activity.findViewById(R.id.downloadText)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.app_link).getVisibility());
	}
}
