/*
 * Drives the main screen's Featured, Collections and Reviews tabs, the collection and review
 * screens, the rate-us dialog and two list adapters through Robolectric, against the server field
 * inherited from AppTest. The tests check both what is shown and which requests are sent. Screens
 * are opened through openTab or open, which wait until the screen's first request reaches the
 * server; views are then found by their text with find and tappable. The rate-us tests raise the
 * stored opening count with openings() and treat each openTab as one more opening, so with
 * SHOW_RATE_US at 5 the dialog is expected on the fifth and tenth openings.
 */
package com.belvaren.candyapps.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.fragments.RateUsDialog;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.social.ShareDialogFragment;
import com.belvaren.candyapps.ui.AppFullInfoActivity;
import com.belvaren.candyapps.ui.AppsActivity;
import com.belvaren.candyapps.ui.CollectionInfoActivity;
import com.belvaren.candyapps.ui.ReviewInfoActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.rennevia.adapter.EffectiveAdapter;
import net.rennevia.adapter.SectionListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The Featured, Collections and Reviews tabs of the main screen with the rate-us dialog, the
 * collection screen and the review screen.
 */
public class ContentTabsTest extends AppTest {

	private Context app;

	/**
	 * Runs before each test: marks the tutorial as shown and sets SHOW_RATE_US to 5, a static
	 * value the rate-us tests count against.
	 */
	@Before
	public void tutorialSeen() {
		app = RuntimeEnvironment.getApplication();
		UserPreferences.setAppTutorialShown(app);
		AppsActivity.SHOW_RATE_US = 5;
	}

	@Test
	public void featuredRowsShowEachBannerSizeAndOpenTheApp() {
		AppsActivity main = openTab(1, "apps/featured");
		ListView list = list(main);
		// The first row is the big banner; heights are compared with a tolerance of one pixel.
		assertEquals(main.getResources().getDimension(R.dimen.big_featured_banner_height), list.getChildAt(0).getHeight(), 1);
		// The second row holds two narrow banners side by side, each with its label, name and
		// price.
		View halves = list.getChildAt(1);
		assertEquals(main.getResources().getDimension(R.dimen.narrow_featured_banner_height), halves.getHeight(), 1);
		assertEquals(Arrays.asList("New", "Pocket Notes", "Free", "Sale", "Retro Camera", "$1.99"), texts(halves));
		assertEquals(Arrays.asList("Editors' choice", "Beat Maker Studio", "$3.99"), texts(list.getChildAt(2)));
		halves.findViewById(R.id.second).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(AppFullInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("303", open.getStringExtra("app_id"));
		// The tapped banner passes its size along, and the second half of the paired row sends 3.
		assertEquals(3, open.getIntExtra("featured_banner_size", 0));
	}

	@Test
	public void featuredRowReusedWhileItsImageLoadsKeepsTheNewImage() {
		AppsActivity main = openTab(1, "apps/featured");
		ListView list = list(main);
		// Row 2's banner must finish loading first, so its drawable is in hand before any row is
		// reused.
		final ImageView narrow = (ImageView) list.getChildAt(2).findViewById(R.id.image);
		waitFor("the narrow banner", () -> narrow.getDrawable() != null);
		Drawable loaded = narrow.getDrawable();
		// A row scrolled in for the last banner starts its download and is reused for the third
		// row before the download ends.
		View row = list.getAdapter().getView(5, null, list);
		ImageView image = (ImageView) row.findViewById(R.id.image);
		assertNull(image.getDrawable());
		// Reusing the row for position 2 shows the drawable loaded earlier at once.
		list.getAdapter().getView(2, row, list);
		assertSame(loaded, image.getDrawable());
		// Two settles give the position-5 download time to end; the row must still show position
		// 2's image and not the late one.
		settle();
		settle();
		assertSame(loaded, image.getDrawable());
	}

	@Test
	public void rateUsShowsOnThatOpeningOnlyAndRatesOnThePlayStore() {
		// Three counted openings plus this one make four, so no dialog yet; the next opening is
		// the fifth and shows it.
		openings(3);
		assertNull(rateUs(openTab(1, "apps/featured")));
		AppsActivity fifth = openTab(1, "apps/featured");
		Dialog dialog = rateUs(fifth).getDialog();
		assertTrue(texts(dialog.getWindow().getDecorView()).contains("Do you like CandyApps? Please rate it on Google Play."));
		dialog.findViewById(R.id.rateBtn).performClick();
		idle();
		assertFalse(dialog.isShowing());
		// Rating opens the Play Store address from the string resources.
		assertEquals(app.getString(R.string.playstore_url), shadowOf(fifth).getNextStartedActivity().getDataString());
		// The sixth opening shows no dialog.
		assertNull(rateUs(openTab(1, "apps/featured")));
	}

	@Test
	public void rateUsNotNowAsksAgainOnTheTenthOpening() {
		openings(4);
		AppsActivity fifth = openTab(1, "apps/featured");
		Dialog dialog = rateUs(fifth).getDialog();
		// Not now closes the dialog without starting any activity.
		dialog.findViewById(R.id.cancelBtn).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertNull(shadowOf(fifth).getNextStartedActivity());
		assertNull(rateUs(openTab(1, "apps/featured")));
		// After the sixth opening, three more make nine, so the next opening is the tenth and the
		// dialog comes back.
		openings(3);
		assertNotNull(rateUs(openTab(1, "apps/featured")));
	}

	@Test
	public void rateUsChoiceIsCountedOnce() {
		openings(4);
		// Events are cleared before the fifth opening, so only what the opening and the tap record
		// is left.
		FlurryAgent.EVENTS.clear();
		AppsActivity fifth = openTab(1, "apps/featured");
		rateUs(fifth).getDialog().findViewById(R.id.cancelBtn).performClick();
		idle();
		assertEquals(Arrays.asList("RATE_US {type=not_now}"), rateUsEvents());
		openings(4);
		AppsActivity tenth = openTab(1, "apps/featured");
		// This time the events are cleared after the tenth opening, so only the tap's events are
		// counted.
		FlurryAgent.EVENTS.clear();
		rateUs(tenth).getDialog().findViewById(R.id.rateBtn).performClick();
		idle();
		assertEquals(Arrays.asList("RATE_US {type=rate}"), rateUsEvents());
	}

	/**
	 * The RATE_US entries, in order, taken from a copy of the recorded events.
	 */
	private static List<String> rateUsEvents() {
		List<String> events = new ArrayList<String>();
		for (String event : new ArrayList<String>(FlurryAgent.EVENTS)) {
			if (event.startsWith("RATE_US")) {
				events.add(event);
			}
		}
		return events;
	}

	@Test
	public void rateUsWaitsForANetwork() {
		openings(4);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be restored. With none, the opening neither shows
		// the dialog nor counts, and the count stays at four.
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(rateUs(openTab(1, "apps/featured")));
		assertEquals(4, UserPreferences.getNumberOfOpenings(app));
		shadowOf(connectivity).setActiveNetworkInfo(network);
		// With the network back, this opening counts as the fifth and shows the dialog.
		assertNotNull(rateUs(openTab(1, "apps/featured")));
	}

	@Test
	public void tabsRetryAfterAFailedLoad() {
		// Each entry pairs a tab's request path with a text its loaded list shows; tab n uses
		// entry n - 1.
		String[][] tabs = { { "apps/featured", "Game of the week" }, { "collections/list", "Weekend gaming" },
				{ "reviews/list", "Candy Runner: endless fun" } };
		// The main screen starts on tab 0, whose request is apps/filter, so each later tab loads
		// for the first time inside the loop.
		AppsActivity main = openTab(0, "apps/filter");
		for (int tab = 1; tab <= 3; tab++) {
			server.setFailing(true);
			main.getActionBar().setSelectedNavigationItem(tab);
			waitForRequest(tabs[tab - 1][0], 1);
			assertTrue(texts(list(main).getRootView()).contains("Loading failed. Tap to retry"));
			server.setFailing(false);
			// Tapping the content fragment's view is the retry: it sends the second request, which
			// now succeeds.
			main.getSupportFragmentManager().findFragmentById(R.id.content).getView().performClick();
			waitForRequest(tabs[tab - 1][0], 2);
			assertTrue(texts(list(main)).contains(tabs[tab - 1][1]));
		}
	}

	@Test
	public void collectionsTabPagesAndOpensACollection() {
		AppsActivity main = openTab(2, "collections/list");
		ListView list = list(main);
		assertTrue(texts(list).containsAll(Arrays.asList("Weekend gaming", "6", "Music makers", "5")));
		// Reaching the end asks for the next page at offset 12.
		scrollToEnd(list);
		waitForRequest("collections/list", 2);
		assertTrue(requests("collections/list").get(1).contains("\"offset\":12"));
		// A second scroll to the end sends no third request.
		scrollToEnd(list);
		settle();
		assertEquals(2, requests("collections/list").size());
		tappable(list, "Brain teasers").performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(CollectionInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("613", open.getStringExtra("id"));
	}

	@Test
	public void collectionScreenListsItsAppsThenItsReviews() {
		Activity screen = open(CollectionInfoActivity.class, "601", "reviews/list");
		// The reviews request names the collection shown.
		assertTrue(requests("reviews/list").get(0).contains("\"collection_id\":\"601\""));
		ListView list = list(screen);
		List<String> rows = new ArrayList<String>();
		// Builds every row through the adapter, not only those on screen, so rows below the fold
		// count too.
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			rows.addAll(texts(list.getAdapter().getView(p, null, list)));
		}
		List<String> expected = Arrays.asList("Weekend gaming", "Candy Runner", "Pixel Hero", "Space Blaster", "Candy Match",
				"Pipe Flow", "Sudoku Daily", "Reviews", "Candy Runner: endless fun", "Five puzzles for the commute");
		// retainAll keeps the expected texts in the order shown, so the assert checks that order:
		// header, apps, the Reviews heading, then the reviews.
		rows.retainAll(expected);
		assertEquals(expected, rows);
	}

	@Test
	public void collectionScreenAfterRotationShowsItsHeaderInTheNewScreen() {
		ActivityController<CollectionInfoActivity> controller = Robolectric.buildActivity(CollectionInfoActivity.class,
				new Intent(app, CollectionInfoActivity.class).putExtra("id", "601")).setup();
		waitForRequest("reviews/list", 1);
		// Rotation rebuilds the screen after its reviews request was sent.
		controller.recreate();
		settle();
		Activity screen = controller.get();
		View header = list(screen).getChildAt(0);
		assertEquals(Arrays.asList("Weekend gaming", "Arcade hits and puzzles to fill a free weekend."), texts(header));
		// The header is made with the new screen, not the one rotated away.
		assertTrue(header.getContext() == screen);
		assertEquals(View.GONE, screen.findViewById(android.R.id.progress).getVisibility());
		// There is one collections/info2 request across both screens, so the rebuilt screen does
		// not load the collection again.
		assertEquals(1, requests("collections/info2").size());
	}

	@Test
	public void collectionScreenRetriesAfterAnErrorAndSkipsReviewsWhenItHasNone() {
		server.setFailing(true);
		// With the server failing, collection 604's first request fails and the error view is
		// shown.
		FragmentActivity screen = open(CollectionInfoActivity.class, "604", "collections/info2");
		assertTrue(texts(list(screen).getRootView()).contains("Loading failed. Tap to retry"));
		server.setFailing(false);
		screen.getSupportFragmentManager().findFragmentById(R.id.content).getView().performClick();
		waitForRequest("collections/info2", 2);
		List<String> shown = texts(list(screen));
		assertTrue(shown.containsAll(Arrays.asList("More by Belvaren", "Pocket Notes", "Weather Now")));
		// This collection has no reviews: there is no Reviews heading and no reviews/list request
		// at all.
		assertFalse(shown.contains("Reviews"));
		assertTrue(requests("reviews/list").isEmpty());
	}

	@Test
	public void reviewsTabPagesAndOpensAReview() {
		AppsActivity main = openTab(3, "reviews/list");
		ListView list = list(main);
		assertTrue(texts(list).containsAll(Arrays.asList("Candy Runner: endless fun", "12 Mar.", "4")));
		scrollToEnd(list);
		waitForRequest("reviews/list", 2);
		// The second page starts at offset 10.
		assertTrue(requests("reviews/list").get(1).contains("\"offset\":10"));
		scrollToEnd(list);
		tappable(list, "Sudoku every day").performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(ReviewInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("711", open.getStringExtra("id"));
		// Swiping a row to the left reads the review too.
		View row = tappable(list, "Tuning made simple");
		// A left swipe made of five events 20 ms apart, starting 10 pixels inside the right edge
		// and moving a third of the width per step; for a 300-pixel row, x runs 290, 190, 90, -10,
		// -110.
		long t = SystemClock.uptimeMillis();
		float x = row.getWidth() - 10, y = row.getHeight() / 2;
		for (int step = 0; step <= 4; step++) {
			int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			row.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20, action, x - step * row.getWidth() / 3, y, 0));
		}
		assertEquals("710", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void tabsPageOnFromTheFirstPageAfterAReload() {
		String[][] tabs = { { "2", "collections/list", "\"offset\":12" }, { "3", "reviews/list", "\"offset\":10" } };
		for (String[] tab : tabs) {
			// Each pass opens the tab, fails the second page, retries with a tap (which reloads),
			// then scrolls to the end again. The fourth request must ask for the second page, so
			// paging restarted from the first page.
			AppsActivity main = openTab(Integer.parseInt(tab[0]), tab[1]);
			server.setFailing(true);
			scrollToEnd(list(main));
			waitForRequest(tab[1], 2);
			server.setFailing(false);
			main.getSupportFragmentManager().findFragmentById(R.id.content).getView().performClick();
			waitForRequest(tab[1], 3);
			scrollToEnd(list(main));
			waitForRequest(tab[1], 4);
			assertTrue(requests(tab[1]).get(3).contains(tab[2]));
			server.reset();
		}
	}

	@Test
	public void reviewRowTakesTheWidthItIsOffered() {
		AppsActivity main = openTab(3, "reviews/list");
		View row = list(main).getChildAt(0);
		int height = main.getResources().getDimensionPixelOffset(R.dimen.review_height);
		// As in a parent that wraps its content: at most 300 pixels.
		row.measure(MeasureSpec.makeMeasureSpec(300, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		// The row takes all 300 pixels rather than a content width, and its first child is
		// measured 100 wide.
		assertEquals(300, row.getMeasuredWidth());
		assertEquals(100, ((ViewGroup) row).getChildAt(0).getMeasuredWidth());
	}

	@Test
	public void dataSetWhileFilteredIsWhatTheNextFilterSearches() {
		EffectiveAdapter<String> adapter = new EffectiveAdapter<String>(app, null);
		adapter.setData(Arrays.asList("Candy Runner", "Pixel Hero"));
		// The lower-case prefix matches Pixel Hero, so matching ignores case.
		filter(adapter, "pixel");
		assertEquals(Arrays.asList("Pixel Hero"), adapter.getData());
		adapter.setData(Arrays.asList("Space Blaster", "Sudoku Daily"));
		// Both new entries start with s while neither old one does, so a filter over the old data
		// would give an empty list.
		filter(adapter, "s");
		assertEquals(Arrays.asList("Space Blaster", "Sudoku Daily"), adapter.getData());
	}

	@Test
	public void sectionRowsSkipAnEmptyGroupWithoutHeader() {
		// Sections: "Games" with one app, an empty one without header, "Tools" with one app.
		final List<List<String>> children = Arrays.asList(Arrays.asList("Candy Runner"), new ArrayList<String>(),
				Arrays.asList("Pocket Notes"));
		final List<String> headers = Arrays.asList("Games", null, "Tools");
		SectionListAdapter<String> adapter = new SectionListAdapter<String>(app, null) {
			// update and clearData are left empty; only the group methods below feed the counts.
			public void update(List<String> data) {
			}

			public int getGroupCount() {
				return headers.size();
			}

			public int getChildrenCount(int groupPosition) {
				return children.get(groupPosition).size();
			}

			public Object getGroup(int groupPosition) {
				return headers.get(groupPosition);
			}

			public Object getChild(int groupPosition, int childPosition) {
				return children.get(groupPosition).get(childPosition);
			}

			public void clearData() {
			}

			public boolean isGroupHeaderPresent(int groupPosition) {
				return headers.get(groupPosition) != null;
			}
		};
		// The rows are the Games header, Candy Runner, the Tools header and Pocket Notes. The
		// empty group without a header adds no row, so Tools sits at position 2.
		assertEquals(4, adapter.getCount());
		assertEquals("Tools", adapter.getItem(2));
		assertEquals(SectionListAdapter.SECTION_VIEW_TYPE, adapter.getItemViewType(2));
		assertEquals("Pocket Notes", adapter.getItem(3));
	}

	@Test
	public void reviewScreenShowsTheArticleAndOpensItsApps() {
		FragmentActivity screen = open(ReviewInfoActivity.class, "702", "reviews/info");
		View root = screen.findViewById(R.id.content);
		List<String> shown = texts(root);
		assertTrue(shown.containsAll(Arrays.asList("Five puzzles for the commute", "Oleg Markov", "09 March 2015",
				"Short levels, no timers: puzzles that fit a bus ride.", "Candy Match", "Pipe Flow", "Sudoku Daily", "Share")));
		// A review screen shows no add-to-favorites text.
		assertFalse(shown.contains(app.getString(R.string.to_my_favorites)));
		WebView article = (WebView) screen.findViewById(R.id.text);
		// The article body goes into the WebView through loadDataWithBaseURL.
		assertTrue(shadowOf(article).getLastLoadDataWithBaseURL().data.startsWith("We picked puzzle games"));
		tappable(root, "Pipe Flow").performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(AppFullInfoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("509", open.getStringExtra("app_id"));
		screen.findViewById(R.id.app_share).performClick();
		idle();
		ShareDialogFragment share = (ShareDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog");
		// Item 1 is the second share choice; the activity it starts carries the send intent in
		// EXTRA_INTENT.
		shadowOf((AlertDialog) share.getDialog()).clickOnItem(1);
		Intent sent = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Cool review in CandyApps: Five puzzles for the commute " + app.getString(R.string.playstore_url),
				sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void reviewScreenRetriesAfterAnErrorAndSaysWhenTheReviewIsGone() {
		server.setFailing(true);
		FragmentActivity screen = open(ReviewInfoActivity.class, "701", "reviews/info");
		assertTrue(texts(screen.findViewById(R.id.content)).contains("Loading failed. Tap to retry"));
		server.setFailing(false);
		screen.getSupportFragmentManager().findFragmentById(R.id.content).getView().performClick();
		waitForRequest("reviews/info", 2);
		assertTrue(texts(screen.findViewById(R.id.content)).contains("Julia Stone"));
		// Review 799 gets the empty-list text.
		screen = open(ReviewInfoActivity.class, "799", "reviews/info");
		assertTrue(texts(screen.findViewById(R.id.content)).contains(app.getString(R.string.empty_list)));
		// a review that the server sends without a date
		screen = open(ReviewInfoActivity.class, "711", "reviews/info");
		assertTrue(texts(screen.findViewById(R.id.content)).contains("Sam Lee"));
	}

	@Test
	public void reviewAnsweredWhileOnTheBackStackShowsOnReturn() {
		// The app's requests wait on this gate until the review screen is on the back stack.
		CountDownLatch gate = holdRequests();
		FragmentActivity screen = Robolectric.buildActivity(ReviewInfoActivity.class,
				new Intent(app, ReviewInfoActivity.class).putExtra("id", "701")).setup().get();
		// An empty fragment replaces the review on the back stack before the gate opens, so the
		// answer arrives while the review is not shown.
		screen.getSupportFragmentManager().beginTransaction().replace(R.id.content, new Fragment()).addToBackStack(null).commit();
		idle();
		gate.countDown();
		waitForRequest("reviews/info", 1);
		screen.getSupportFragmentManager().popBackStack();
		idle();
		assertTrue(texts(screen.findViewById(R.id.content)).contains("Julia Stone"));
		// Returning shows the answer already received, without a second request.
		assertEquals(1, requests("reviews/info").size());
	}

	/** One opening of the app: a new main screen, on the given tab once its request is answered. */
	private AppsActivity openTab(int tab, String path) {
		// Counting the earlier requests on the path lets the wait stop at this screen's own first
		// request.
		int before = requests(path).size();
		AppsActivity main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		main.getActionBar().setSelectedNavigationItem(tab);
		waitForRequest(path, before + 1);
		return main;
	}

	/**
	 * Builds a detail screen for the given id and waits for its first request on path.
	 */
	private <A extends FragmentActivity> A open(Class<A> screen, String id, String path) {
		int before = requests(path).size();
		A activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("id", id)).setup().get();
		waitForRequest(path, before + 1);
		return activity;
	}

	/**
	 * Raises the stored opening count without building a screen.
	 */
	private void openings(int count) {
		for (int i = 0; i < count; i++) {
			UserPreferences.incrementNumberOfOpenings(app);
		}
	}

	private static RateUsDialog rateUs(AppsActivity main) {
		return (RateUsDialog) main.getSupportFragmentManager().findFragmentByTag("rate_us_dialog");
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private static void scrollToEnd(ListView list) {
		// Selecting the last item reaches the list's end, and settle then lets the screen react.
		list.setSelection(list.getCount() - 1);
		settle();
	}

	/** Filters on the filter's worker thread and waits until the result is shown. */
	private static void filter(EffectiveAdapter<String> adapter, String prefix) {
		// done is a one-element array so the lambda can set it.
		final boolean[] done = { false };
		adapter.getFilter().filter(prefix, count -> done[0] = true);
		waitFor("filtering " + prefix, () -> done[0]);
	}

	/** The view a tap on the shown text reaches. */
	private static View tappable(View root, String text) {
		View view = find(root, text);
		// Climbs from the text's view to the first ancestor with a click listener.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		return view;
	}

	/**
	 * Depth-first search for a TextView whose text equals text exactly; returns null when none
	 * matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
