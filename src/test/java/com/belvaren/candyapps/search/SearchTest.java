/*
 * Covers SearchActivity as the searchable activity: queries arrive as ACTION_SEARCH intents built
 * by search, and results are checked through the texts in the list and the apps/search requests
 * the app sends. open builds the screen for one query and waits for its first request before
 * returning the controller, so later waits count from two. Suggestions are read straight from the
 * suggestion provider's content URI, with a limit of 50, as SearchView asks for them.
 */
package com.belvaren.candyapps.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SearchView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.db.Authority;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.AppsActivity;
import com.belvaren.candyapps.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The search screen, its payment flag and the recent queries.
 */
public class SearchTest extends AppTest {

	/** What the SearchView asks the searchable's suggestion provider (SearchManager.getSuggestions). */
	private static final Uri SUGGEST = Uri.parse("content://" + Authority.SUGGESTION_PROVIDER_AUTHORITY
			+ "/" + SearchManager.SUGGEST_URI_PATH_QUERY + "?limit=50");

	/** The intent the system sends the searchable activity for a submitted query. */
	private static Intent search(String query) {
		// setClass sends the intent straight to SearchActivity, and the query travels in the QUERY
		// extra.
		return new Intent(Intent.ACTION_SEARCH).setClass(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra(SearchManager.QUERY, query);
	}

	private ActivityController<SearchActivity> open(String query) {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search(query)).setup();
		// Waits for the first apps/search request, so callers count any later request from two.
		waitForRequest("apps/search", 1);
		return controller;
	}

	private static List<String> shown(SearchActivity activity) {
		// Only the list's texts are collected, so the query shown elsewhere on the screen does not
		// count as a match.
		return texts(activity.findViewById(android.R.id.list));
	}

	@Test
	public void rotationWhileSearchingShowsTheMatchesInTheNewScreen() {
		// The app's requests wait on this gate until the screen has been rotated.
		CountDownLatch gate = holdRequests();
		// setup and recreate both happen while requests are held, so the results must reach the
		// recreated screen.
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, search("er")).setup();
		controller.recreate();
		gate.countDown();
		waitForRequest("apps/search", 1);
		assertFalse(shown(controller.get()).isEmpty());
	}

	@Test
	public void queryListsMatchesAndPagesOn() {
		SearchActivity activity = open("er").get();
		// The query is sent unchanged in the str field.
		assertTrue(requests("apps/search").get(0).contains("\"str\":\"er\""));
		List<String> first = shown(activity);
		assertTrue(first.toString(), first.contains("Battery Guard") && first.contains("QR Scanner Plus"));
		assertFalse(first.contains("Pocket Notes"));

		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		waitFor("the next page", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// Each poll moves the selection to the last row again, until the third page, at
				// offset 20, has been requested; pages step by 10.
				list.setSelection(list.getCount() - 1);
				return requests("apps/search {").toString().contains("\"offset\":20");
			}
		});
		assertTrue(requests("apps/search").get(1).contains("\"offset\":10"));
		settle();
		// After the third page, a further scroll must not ask again: three requests in all, with
		// Letter Quest from the last page shown.
		list.setSelection(list.getCount() - 1);
		idle();
		assertTrue(shown(activity).toString(), shown(activity).contains("Letter Quest"));
		assertEquals(3, requests("apps/search").size());
	}

	@Test
	public void noMatchShowsTheEmptyText() {
		SearchActivity activity = open("no such app").get();
		// A query that matches nothing shows the list's empty text rather than an error.
		assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.empty_list)));
	}

	@Test
	public void failedSearchRetriesOnTap() {
		server.setFailing(true);
		SearchActivity activity = open("pro").get();
		assertTrue(texts(activity.getWindow().getDecorView()).contains(activity.getString(R.string.error_retry)));
		server.setFailing(false);
		// The retry action sits on the content fragment's root view.
		activity.getSupportFragmentManager().findFragmentById(R.id.content).getView().performClick();
		waitForRequest("apps/search", 2);
		assertTrue(shown(activity).contains("Flashlight Pro"));
	}

	@Test
	public void freeChoiceSearchesFreeAppsOnly() {
		SearchActivity activity = open("er").get();
		shadowOf(activity).getOptionsMenu().performIdentifierAction(R.id.action_sort_free, 0);
		waitForRequest("apps/search", 2);
		// Choosing free sends a new request with free set to true, replacing the shown results.
		assertTrue(requests("apps/search").get(1).contains("\"free\":true"));
		List<String> free = shown(activity);
		assertTrue(free.toString(), free.contains("Battery Guard"));
		assertFalse(free.toString(), free.contains("QR Scanner Plus"));
		for (String text : free) {
			// Paid rows show a price starting with $, so no such text may remain among free
			// results.
			assertFalse(free.toString(), text.startsWith("$"));
		}
	}

	@Test
	public void newIntentReplacesTheResults() {
		ActivityController<SearchActivity> controller = open("er");
		// newIntent reuses the same activity, whose list must then hold only the new query's
		// matches.
		controller.newIntent(search("pro"));
		waitForRequest("apps/search", 2);
		List<String> now = shown(controller.get());
		assertTrue(now.toString(), now.contains("Flashlight Pro") && now.contains("Word Search Pro"));
		assertFalse(now.contains("Battery Guard"));
	}

	@Test
	public void submittedQueryIsOfferedAsSuggestion() {
		AppsActivity main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		waitForRequest("apps/filter", 1);
		MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.menu_search);
		// The action view is expanded first so that the SearchView exists; submitting with true
		// must collapse it again.
		item.expandActionView();
		((SearchView) item.getActionView()).setQuery("Guitar", true);
		assertFalse(item.isActionViewExpanded());
		// The system's part: the SearchView hands the query to the searchable activity.
		open("Guitar");

		waitFor("the suggestion", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The query is saved after it is submitted, so this polls until the provider
				// returns it.
				return suggestions("gui").size() == 1;
			}
		});
		assertEquals("Guitar", suggestions("gui").get(0));
		assertTrue(suggestions("zzz").isEmpty());
	}

	private static List<String> suggestions(String typed) {
		// The selection " ?" with the typed text as its argument is the form SearchManager passes
		// to a suggestion provider.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(SUGGEST, null, " ?",
				new String[] { typed }, null);
		List<String> queries = new ArrayList<String>();
		while (c.moveToNext()) {
			// Each suggestion's shown text must equal the query it would submit.
			assertEquals(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)),
					c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
			queries.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY)));
		}
		c.close();
		return queries;
	}
}
