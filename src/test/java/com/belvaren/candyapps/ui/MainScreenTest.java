/*
 * Robolectric tests of AppsActivity's main screen that check the requests it sends and what it
 * shows, using the server and helpers inherited from AppTest (requests, waitForRequest, waitFor,
 * texts, idle). Most tests go through start(), which builds the activity and waits for the two
 * page requests sent at launch. Request assertions therefore index the recorded "apps/filter"
 * bodies by count since launch: 0 and 1 are the launch pages, and 2 is the first request caused by
 * the test. The find, grid and tap helpers locate views by their shown text and act on them the
 * way a user would.
 */
package com.belvaren.candyapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.fragments.ApplicationFilterFragment;
import com.belvaren.candyapps.fragments.CollectionsFragment;
import com.belvaren.candyapps.fragments.FeaturedAppsFragment;
import com.belvaren.candyapps.fragments.ReviewsFragment;
import com.belvaren.candyapps.fragments.SendFeedbackFragment;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.flurry.android.FlurryAgent;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The main screen: the Apps tab's pager of app grids filled from the server, its sort menu,
 * paging down and to the right, errors, the menu, the tabs and the statistics of opening it.
 */
public class MainScreenTest extends AppTest {

	/**
	 * Set only by start(); the opening test uses it to recreate that same activity, and tests that
	 * build the activity themselves leave it untouched.
	 */
	private ActivityController<AppsActivity> controller;

	/** Starts the launcher and waits for the first two pager pages (x=0, x=1). */
	private AppsActivity start() {
		controller = Robolectric.buildActivity(AppsActivity.class).setup();
		// Index 2 of requests("apps/filter") is the first request a test triggers, because the two
		// launch pages are recorded before this returns.
		waitForRequest("apps/filter", 2);
		return controller.get();
	}

	private static TextView find(View root, String text) {
		List<View> found = new ArrayList<View>();
		// findViewsWithText takes an ArrayList<View>; the list is created as one, so the double
		// cast through List<?> succeeds at runtime. Only the first match is returned, and the
		// assertion names the text when nothing shows it.
		root.findViewsWithText((ArrayList<View>) (List<?>) found, text, View.FIND_VIEWS_WITH_TEXT);
		assertFalse("no view shows " + text, found.isEmpty());
		return (TextView) found.get(0);
	}

	/** The grid of the first pager page. */
	private static ListView grid(AppsActivity a) {
		// Relies on the card title's TextView sitting exactly three parents below the ListView, so
		// changing the nesting of the grid's item layout breaks this cast.
		return (ListView) find(a.getWindow().getDecorView(), "Pocket Notes").getParent().getParent().getParent();
	}

	/** Taps a view the way a finger does: the nearest ancestor that listens for clicks. */
	private static void tap(View view) {
		// Climbing is needed because the text view itself usually has no listener; the click
		// handler sits on the card or row that contains it.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// Runs the main looper's pending work so the click's effects, such as started activities
		// or fragment changes, are visible to the next assertion.
		idle();
	}

	private void waitForText(final View root, final String text) {
		waitFor(text, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Polled until the exact string is among the texts under root, so data that loads
				// asynchronously can arrive before the check.
				return texts(root).contains(text);
			}
		});
	}

	@Test
	public void showsAppsWithTag177CheckedByDefault() {
		AppsActivity a = start();
		// The trailing comma pins the whole number, so "\"y\":0," cannot also match a body
		// carrying, for example, "y":05 or a longer value.
		assertTrue(requests("apps/filter").get(0).contains("\"x\":0,\"y\":0,"));
		assertTrue(requests("apps/filter").get(0).contains("\"supertags\":[177]"));
		List<String> shown = texts(a.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Pocket Notes", "free", "QR Scanner Plus", "$0.99")));
		assertFalse(shown.contains("Flashlight Pro"));
	}

	@Test
	public void freeSortReloadsWithFreeAppsOnly() {
		AppsActivity a = start();
		// Cleared after launch so the event checked at the end can only come from the sort action,
		// not from screen start-up.
		FlurryAgent.EVENTS.clear();
		Menu menu = shadowOf(a).getOptionsMenu();
		// The sort item is run through its submenu directly, which triggers the third
		// "apps/filter" request (index 2).
		menu.findItem(R.id.action_sort).getSubMenu().performIdentifierAction(R.id.action_sort_free, 0);
		waitForRequest("apps/filter", 3);
		String request = requests("apps/filter").get(2);
		assertTrue(request, request.contains("\"x\":0,\"y\":0,") && request.contains("\"free\":true"));
		View root = a.getWindow().getDecorView();
		// Waiting for the reload to be displayed first keeps the absence checks below from
		// inspecting the list that was loaded at launch.
		waitForText(root, "Pocket Notes");
		assertFalse(texts(root).contains("QR Scanner Plus"));
		for (String text : texts(root)) {
			assertFalse(text, text.startsWith("$"));
		}
		// The sort item's title shows the chosen sort after reloading.
		assertEquals("Free", shadowOf(a).getOptionsMenu().findItem(R.id.action_sort).getTitle().toString());
		assertTrue(FlurryAgent.EVENTS.contains("PRICE_FILTER {type=FREE}"));
	}

	@Test
	public void endOfGridAsksTheNextRows() {
		AppsActivity a = start();
		FlurryAgent.EVENTS.clear();
		ListView list = grid(a);
		// Selecting the last adapter position is what triggers the request for the next rows, y=1
		// of the same page x=0.
		list.setSelection(list.getAdapter().getCount() - 1);
		waitForRequest("apps/filter", 3);
		String request = requests("apps/filter").get(2);
		assertTrue(request, request.contains("\"x\":0,\"y\":1,"));
		// The rows of y=1 (File Commander, Gentle Alarm Clock, ...) come below the first ones.
		waitForText(list, "File Commander");
		// The count confirms that y=1's rows were added to the existing ones only once.
		assertEquals(4, list.getAdapter().getCount());
		// Polled rather than asserted, since the analytics event may be logged after the rows
		// appear.
		waitFor("scroll event", () -> FlurryAgent.EVENTS.contains("APP_LIST_LOAD_DOWN {}"));
	}

	@Test
	public void failedNextRowsShowAnErrorRowWhoseButtonRetries() {
		AppsActivity a = start();
		ListView list = grid(a);
		// Failing is switched on only after launch, so the first rows load and only the next-rows
		// request (index 2) fails.
		server.setFailing(true);
		list.setSelection(list.getAdapter().getCount() - 1);
		// The inline error row uses try_again_btn, while whole-screen errors elsewhere use
		// error_retry.
		String again = a.getString(R.string.try_again_btn);
		waitForText(list, again);
		server.setFailing(false);
		tap(find(list, again));
		waitForText(list, "File Commander");
		// Rows 0-3 once each: the retry asked y=1 again, not the first rows.
		assertEquals(4, list.getAdapter().getCount());
		// Index 2 is the failed y=1 request and index 3 the retry, which must ask for y=1 again.
		assertTrue(requests("apps/filter").get(3).contains("\"x\":0,\"y\":1,"));
	}

	@Test
	public void failedFilterDownloadStillShowsTheAppsWithTheirRetry() {
		server.setFailing(true);
		// Built without start() because the launch itself fails, so the two-request wait there
		// would not apply.
		AppsActivity a = Robolectric.buildActivity(AppsActivity.class).setup().get();
		// Waits for the categories/bundle request, the filter download that fails here, before
		// looking for the retry text.
		waitForRequest("categories/bundle", 1);
		View root = a.getWindow().getDecorView();
		String retry = a.getString(R.string.error_retry);
		waitForText(root, retry);
		server.setFailing(false);
		tap(find(root, retry));
		waitForText(root, "Pocket Notes");
	}

	@Test
	public void pagerGrowsToTheRightWhileAnswersSayHasRight() {
		AppsActivity a = start();
		FlurryAgent.EVENTS.clear();
		final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// The second launch request is page x=1, sent next to page x=0.
		assertTrue(requests("apps/filter").get(1).contains("\"x\":1,\"y\":0,"));
		// Pages 0 and 1 each said has_right: one more page each, the last not asked until near.
		waitFor("3 pages", () -> pager.getAdapter().getCount() == 3);
		// Moving to page 1 brings page 2 near, so the third request (index 2) asks for x=2, and
		// its has_right answer adds a fourth page.
		pager.setCurrentItem(1);
		waitForRequest("apps/filter", 3);
		assertTrue(requests("apps/filter").get(2).contains("\"x\":2,\"y\":0,"));
		waitFor("4 pages", () -> pager.getAdapter().getCount() == 4);
		waitFor("scroll event", () -> FlurryAgent.EVENTS.contains("APP_LIST_SCROLL_RIGHT {}"));
	}

	@Test
	public void failingServerShowsRetryAndATapRetries() {
		AppsActivity a = start();
		server.setFailing(true);
		// Calls onSort directly instead of going through the menu; with the server failing, the
		// paid reload shows the whole-screen retry.
		a.onSort(R.id.action_sort_paid);
		View root = a.getWindow().getDecorView();
		String retry = a.getString(R.string.error_retry);
		waitForText(root, retry);
		assertFalse(texts(root).contains("Pocket Notes"));
		server.setFailing(false);
		tap(find(root, retry));
		waitForText(root, "QR Scanner Plus");
		assertFalse(texts(root).contains(retry));
		// Index 2 is the failed paid request and index 3 the retried one, still with free=false.
		assertTrue(requests("apps/filter").get(3).contains("\"free\":false"));
	}

	@Test
	public void openingReportsScreensToAnalyticsAndCountsOpenings() {
		// The analytics records are cleared before start(), because the screen events checked
		// below are sent during launch.
		FlurryAgent.EVENTS.clear();
		final GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.pending.clear();
		tracker.dispatched.clear();
		AppsActivity a = start();
		// The count of one depends on each test starting with fresh preferences.
		assertEquals(1, UserPreferences.getNumberOfOpenings(a));
		waitFor("flurry events", () -> FlurryAgent.EVENTS.containsAll(Arrays.asList(
				"MAIN_SCREEN {orientation=portrait}", "APP_LIST_SCREEN {orientation=portrait}")));
		// Dispatched and pending are merged because the tracker may or may not have sent the hits
		// yet when this check runs.
		waitFor("analytics events", () -> {
			List<String> all = new ArrayList<String>(tracker.dispatched);
			all.addAll(tracker.pending);
			return all.contains("MAIN_SCREEN/orientation/portrait/0") && all.contains("APP_LIST_SCREEN/orientation/portrait/0");
		});
		// A session key exists while the main screen is open; below, destroying the screen clears
		// it.
		assertNotNull(FlurryAgent.sessionKey);
		// A recreated screen (e.g. after rotation) is not a new opening.
		controller.recreate();
		assertEquals(1, UserPreferences.getNumberOfOpenings(a));
		ActivityController<AppsActivity> second = Robolectric.buildActivity(AppsActivity.class).setup();
		assertEquals(2, UserPreferences.getNumberOfOpenings(a));
		// Closing the main screen ends the analytics session.
		second.pause().stop().destroy();
		assertNull(FlurryAgent.sessionKey);
	}

	@Test
	public void tappingACardOpensTheAppScreenWhichLogsIt() {
		AppsActivity a = start();
		// The first launch also starts TutorialActivity; taking that intent here leaves the card's
		// intent as the next one.
		assertEquals(TutorialActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		tap(find(a.getWindow().getDecorView(), "QR Scanner Plus"));
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(AppFullInfoActivity.class.getName(), intent.getComponent().getClassName());
		// "103" is the id of the tapped QR Scanner Plus card in the server's data.
		assertEquals("103", intent.getStringExtra("app_id"));
		// Building the app screen with the tap's intent is what sends the stat/log entry whose
		// source_from is app_list.
		Robolectric.buildActivity(AppFullInfoActivity.class, intent).setup();
		waitFor("stat/log", () -> !server.logs().isEmpty());
		String log = server.logs().get(0);
		assertTrue(log, log.contains("\"event_id\":\"103\"") && log.contains("\"event_type\":\"APP_SCREEN\"")
				&& log.contains("\"source_from\":\"app_list\""));
	}

	@Test
	public void menuHasSearchSettingsAndFeedback() {
		AppsActivity a = start();
		Menu menu = shadowOf(a).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_search).getActionView() instanceof SearchView);
		// Discards the tutorial intent from launch so the next started activity is the one from
		// the settings item.
		shadowOf(a).getNextStartedActivity();
		assertTrue(shadowOf(a).clickMenuItem(R.id.settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shadowOf(a).clickMenuItem(R.id.send_feedback));
		idle();
		SendFeedbackFragment feedback = (SendFeedbackFragment) a.getSupportFragmentManager().findFragmentByTag("feedback_dialog");
		assertTrue(feedback.getDialog().isShowing());
	}

	@Test
	public void tabsSwitchTheFragments() {
		AppsActivity a = start();
		shadowOf(a).getNextStartedActivity();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ApplicationFilterFragment);
		// Navigation item i shows fragments[i - 1]; item 0 is the Apps tab's
		// ApplicationFilterFragment.
		Class<?>[] fragments = { FeaturedAppsFragment.class, CollectionsFragment.class, ReviewsFragment.class };
		for (int i = 1; i <= 3; i++) {
			a.getActionBar().setSelectedNavigationItem(i);
			idle();
			assertEquals(fragments[i - 1], a.getSupportFragmentManager().findFragmentById(R.id.content).getClass());
			// These tabs' menu: search, settings and feedback, without the payment sort.
			Menu menu = shadowOf(a).getOptionsMenu();
			assertNull(menu.findItem(R.id.action_sort));
			assertTrue(menu.findItem(R.id.menu_search).getActionView() instanceof SearchView);
			// The settings item is clicked in each of the three tabs, and each click's intent is
			// taken before the next tab.
			shadowOf(a).clickMenuItem(R.id.settings);
			assertEquals(SettingsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		shadowOf(a).clickMenuItem(R.id.send_feedback);
		idle();
		assertTrue(((SendFeedbackFragment) a.getSupportFragmentManager().findFragmentByTag("feedback_dialog")).getDialog().isShowing());
		// Returning to tab 0 puts the Apps fragment back in the content frame.
		a.getActionBar().setSelectedNavigationItem(0);
		idle();
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof ApplicationFilterFragment);
	}
}
