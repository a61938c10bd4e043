/*
 * Checks the round trip between the Apps tab and FilterActivity. openFilter starts the main screen
 * once, taps its filter button, and builds the filter screen from a parcelled copy of the started
 * intent; filterIntent keeps that intent so the result can be handed back through receiveResult.
 * apply and handBack then return the next apps/filter request, which shows what the choices turned
 * into, and refineIcon reads the drawable that the filter button was given. click and find locate
 * views by their visible text.
 */
package com.belvaren.candyapps.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.AppsActivity;
import com.belvaren.candyapps.ui.FilterActivity;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The filter screen: opened from the Apps tab's filter button, its choices come back to the
 * Apps tab's next apps/filter request and switch the button's image.
 */
public class FilterScreenTest extends AppTest {

	/**
	 * Created per test by startMain, either directly or on the first call of openFilter.
	 */
	private AppsActivity main;
	/**
	 * receiveResult matches the result to the activity request started with this intent, so it is
	 * kept unchanged.
	 */
	private Intent filterIntent;

	@Test
	public void chosenFilterReloadsAppsTab() {
		FilterActivity filter = openFilter();
		click(filter, "Tools");
		click(filter, "Games");
		click(filter, "Arcade");
		// Checking Arcade starts a categories/tags download, and Shooter can only be clicked once
		// that download has arrived.
		waitForRequest("categories/tags", 1);
		click(filter, "Shooter");
		String request = apply(filter);
		// Arcade is category 10, as the categories/tags request in checkingGameLoadsItsTagsOnce
		// shows; a checked tag goes into its category's list, and a category checked without tags
		// gets an empty list.
		assertTrue(request, request.contains("\"categorytags\":{\"1\":[],\"10\":[101]}"));
		// Tag 177 is checked from the start, as the reset test shows, so it is sent even though no
		// one touched it.
		assertTrue(request, request.contains("\"supertags\":[177]"));
		assertEquals(R.drawable.refine_on, refineIcon());
	}

	@Test
	public void resetThenBackGivesUnfilteredRequest() {
		// The count is how many apps/filter requests the start must have sent before the test goes
		// on; openFilter also waits for 2.
		startMain(2);
		assertEquals(R.drawable.refine_on, refineIcon()); // tag 177 is checked by default
		FilterActivity filter = openFilter();
		click(filter, "Tags");
		CheckBox popular = (CheckBox) find(filter.getWindow().getDecorView(), "New & popular");
		assertTrue(popular.isChecked());
		filter.findViewById(R.id.reset).performClick();
		settle();
		assertFalse(popular.isChecked());
		// Reset already answers RESULT_OK, so leaving with Back applies it.
		filter.onBackPressed();
		// handBack asserts that the screen is finishing, so Back must have finished it.
		String request = handBack(filter);
		// With neither key present, the Apps tab asks for its list without any filter.
		assertFalse(request, request.contains("supertags") || request.contains("categorytags"));
		assertEquals(R.drawable.refine, refineIcon());
	}

	@Test
	public void unchangedFilterDoesNotReload() {
		FilterActivity filter = openFilter();
		filter.findViewById(R.id.filter).performClick();
		// The count is taken before the result is handed back, and settle replaces waitForRequest
		// because no new request is expected.
		int before = requests("apps/filter").size();
		shadowOf(main).receiveResult(filterIntent, shadowOf(filter).getResultCode(), parcel(shadowOf(filter).getResultIntent()));
		settle();
		assertEquals(before, requests("apps/filter").size());
	}

	@Test
	public void checkingGameLoadsItsTagsOnce() {
		FilterActivity filter = openFilter();
		click(filter, "Games");
		click(filter, "Arcade");
		waitForRequest("categories/tags", 1);
		// startsWith checks both the endpoint and that the categories list holds only 10.
		assertTrue(requests("categories/tags").get(0).startsWith("categories/tags {\"categories\":[10],"));
		assertTrue(texts(filter.getWindow().getDecorView()).contains("Platformer"));
		// Reset unchecks Arcade but leaves its group; checking it again shows the group once.
		filter.findViewById(R.id.reset).performClick();
		settle();
		click(filter, "Arcade");
		List<String> shown = texts(filter.getWindow().getDecorView());
		assertEquals(1, Collections.frequency(shown, "Tags for Arcade"));
		// The tags for Arcade are not downloaded a second time.
		assertEquals(1, requests("categories/tags").size());
		click(filter, "Arcade");
		assertFalse(texts(filter.getWindow().getDecorView()).contains("Platformer"));
		// A failed tags download unchecks the game again.
		server.setFailing(true);
		// Puzzle's tags download fails, so the toast appears and the check box is cleared again.
		click(filter, "Puzzle");
		waitForRequest("categories/tags", 2);
		assertEquals("Could not load the list", ShadowToast.getTextOfLatestToast());
		assertFalse(((CheckBox) find(filter.getWindow().getDecorView(), "Puzzle")).isChecked());
	}

	@Test
	public void failingServerShowsErrorAndRetriesOnTap() {
		server.setFailing(true);
		startMain(0);
		// The Apps tab could not load the bundle either, so the filter screen loads it itself.
		FilterActivity filter = openFilter();
		// startMain could not load the bundle, so this second categories/bundle request is the
		// filter screen's own.
		waitForRequest("categories/bundle", 2);
		View root = filter.getWindow().getDecorView();
		assertTrue(texts(root).contains("Loading failed. Tap to retry"));
		server.setFailing(false);
		// A tap on the content container is what starts the retry.
		filter.findViewById(R.id.content_container).performClick();
		waitForRequest("categories/bundle", 3);
		assertFalse(texts(root).contains("Loading failed. Tap to retry"));
		click(filter, "Photography");
		String request = apply(filter);
		// Photography goes out as category 3 with an empty tag list.
		assertTrue(request, request.contains("\"categorytags\":{\"3\":[]}"));
	}

	@Test
	public void allAppsAndAllGamesSendEveryCategory() {
		FilterActivity filter = openFilter();
		click(filter, "All apps");
		click(filter, "Games");
		click(filter, "All games");
		settle();
		// The "All" choices check their categories without starting any tags download.
		assertTrue(requests("categories/tags").isEmpty());
		String request = apply(filter);
		assertTrue(request, request.contains("\"categorytags\":{\"1\":[],\"2\":[],\"3\":[],\"10\":[],\"11\":[]}"));
	}

	private void startMain(int appsRequests) {
		main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		waitForRequest("categories/bundle", 1);
		waitForRequest("apps/filter", appsRequests);
	}

	/**
	 * Taps the main screen's filter button and builds the filter screen from the intent it sent
	 * (parcelled, as between two activities).
	 */
	private FilterActivity openFilter() {
		if (main == null) {
			startMain(2);
		}
		main.findViewById(R.id.btn_filters).performClick();
		Intent i;
		// Other activities may be started first, so started intents are drained until
		// FilterActivity's appears.
		do {
			i = shadowOf(main).getNextStartedActivity();
		} while (!i.getComponent().getClassName().equals(FilterActivity.class.getName()));
		filterIntent = i;
		// Parcelling sends the extras through writeToParcel and CREATOR, so an extra that does not
		// survive parcelling breaks the screen here, as it would between activities.
		FilterActivity filter = Robolectric.buildActivity(FilterActivity.class, parcel(i)).setup().get();
		settle();
		return filter;
	}

	/** Taps Apply and hands the result to the main screen; returns its next apps/filter request. */
	private String apply(FilterActivity filter) {
		filter.findViewById(R.id.filter).performClick();
		return handBack(filter);
	}

	private String handBack(FilterActivity filter) {
		assertTrue(filter.isFinishing());
		// before is both the count to wait past and the index of the request that answers this
		// result.
		int before = requests("apps/filter").size();
		shadowOf(main).receiveResult(filterIntent, shadowOf(filter).getResultCode(), parcel(shadowOf(filter).getResultIntent()));
		waitForRequest("apps/filter", before + 1);
		return requests("apps/filter").get(before);
	}

	private int refineIcon() {
		// getCreatedFromResId gives the resource id that the shown drawable was loaded from.
		return shadowOf(((ImageView) main.findViewById(R.id.btn_filters)).getDrawable()).getCreatedFromResId();
	}

	private static Intent parcel(Intent intent) {
		Parcel p = Parcel.obtain();
		intent.writeToParcel(p, 0);
		// The read position must go back to 0 before the intent can be read; recycle then returns
		// the parcel to its pool.
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}

	/** Taps the shown view with this text (a check box, or a tab's label). */
	private static void click(Activity activity, String text) {
		View v = find(activity.getWindow().getDecorView(), text);
		assertNotNull("not shown: " + text, v);
		(v instanceof CheckBox ? v : (View) v.getParent()).performClick();
		settle();
	}

	private static View find(View view, String text) {
		// A hidden view prunes its whole subtree, so text that is not shown can never be clicked.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// The first match in depth-first order wins, so a repeated label resolves to the earliest
		// one in the tree.
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
