/*
 * Tests the favourites screen against rows written through UserPreferences.addAppToFavorites and
 * read back through the favourites content URI. The activity field holds the screen opened last,
 * and list, emptyView and removeAndAnswer all read from it, so open or an explicit assignment must
 * come first. Removing entries goes through a confirmation dialog answered by pressing one of its
 * buttons. Afterwards the tests check both the rows shown and the ids the provider returns.
 */
package com.belvaren.candyapps.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.db.Schema;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.candyapps.ui.AppsActivity;
import com.belvaren.candyapps.ui.FavoritesActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The favourites screen over the content provider.
 */
public class FavoritesTest extends AppTest {

	/**
	 * Set by open, or by a test after recreating the screen; it stays null until then.
	 */
	private FavoritesActivity activity;

	/**
	 * Each name becomes the id "id-" plus the name, so adding the same name twice reuses one id.
	 */
	private void addFavorites(String... names) {
		for (String name : names) {
			Application app = new Application();
			app.setId("id-" + name);
			app.setName(name);
			app.setPrice(0.99f);
			UserPreferences.addAppToFavorites(RuntimeEnvironment.getApplication(), app);
			// The rows are ordered by their timestamp, so each one is added a second later.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		}
	}

	/**
	 * setup alone may return before the list or the empty view is shown, so this waits until one
	 * of them is visible.
	 */
	private FavoritesActivity open(Intent intent) {
		activity = Robolectric.buildActivity(FavoritesActivity.class, intent).setup().get();
		waitFor("the favourites", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list().getVisibility() == View.VISIBLE || emptyView().getVisibility() == View.VISIBLE;
			}
		});
		return activity;
	}

	private ListView list() {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	private View emptyView() {
		return activity.findViewById(android.R.id.empty);
	}

	private List<String> providerIds() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Schema.uri.favorites,
				new String[] { Schema.Favorites._ID }, null, null, Schema.Favorites.DEFAULT_SORT_ORDER);
		List<String> ids = new ArrayList<String>();
		while (c.moveToNext()) {
			ids.add(c.getString(0));
		}
		c.close();
		return ids;
	}

	/** Clicks the remove control of the favourite with the given name and answers the dialog. */
	private void removeAndAnswer(String name, int button) {
		// Only cells that are currently laid out are searched; if no cell holds the name, nothing
		// is clicked and the dialog check in answerDialog does not pass.
		for (int i = 0; i < list().getChildCount(); i++) {
			View cell = list().getChildAt(i);
			if (texts(cell).contains(name)) {
				cell.findViewById(R.id.remove).performClick();
			}
		}
		// idle lets the click's dialog show before it is looked up.
		idle();
		answerDialog(button);
	}

	private void answerDialog(int button) {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// getLatestDialog can return an earlier, dismissed dialog, so isShowing confirms this is
		// the one just opened.
		assertTrue(dialog.isShowing());
		dialog.getButton(button).performClick();
		idle();
	}

	@Test
	public void opensFromAppsTabAndListsNewestFirst() {
		// Adding a favourite again replaces its row, so it moves to the top.
		addFavorites("Pocket Notes", "Radio Wave", "Guitar Tuner", "Radio Wave");
		AppsActivity main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		waitForRequest("apps/filter", 1);
		main.findViewById(R.id.btn_favorites).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FavoritesActivity.class.getName(), started.getComponent().getClassName());

		List<String> shown = texts(open(started).getWindow().getDecorView());
		// Radio Wave was added last, so it comes before Guitar Tuner, which comes before Pocket
		// Notes; lastIndexOf equal to indexOf shows that Radio Wave is listed only once.
		int a = shown.indexOf("Radio Wave"), b = shown.indexOf("Guitar Tuner"), c = shown.indexOf("Pocket Notes");
		assertTrue(shown.toString(), a >= 0 && a < b && b < c && shown.lastIndexOf("Radio Wave") == a);
		// Menu.FIRST is the delete-all item, which the other tests show is present only while
		// there are favourites.
		assertNotNull(shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST));
	}

	@Test
	public void deletesOneOnlyWhenConfirmed() {
		addFavorites("Pocket Notes", "Radio Wave");
		open(null);
		// The negative answer must keep both the row and both provider entries.
		removeAndAnswer("Radio Wave", DialogInterface.BUTTON_NEGATIVE);
		assertTrue(texts(list()).contains("Radio Wave"));
		assertEquals(2, providerIds().size());

		removeAndAnswer("Radio Wave", DialogInterface.BUTTON_POSITIVE);
		assertFalse(texts(list()).contains("Radio Wave"));
		assertTrue(texts(list()).contains("Pocket Notes"));
		assertEquals(List.of("id-Pocket Notes"), providerIds());
		// Deleting the row also clears the favourite status that UserPreferences reports for that
		// id.
		assertFalse(UserPreferences.inFavoriteApps(activity, "id-Radio Wave"));
	}

	@Test
	public void deleteAllFromMenuEmptiesTheList() {
		addFavorites("Pocket Notes", "Radio Wave");
		open(null);
		// performIdentifierAction returns true only if the item exists and its action was handled.
		assertTrue(shadowOf(activity).getOptionsMenu().performIdentifierAction(Menu.FIRST, 0));
		idle();
		answerDialog(DialogInterface.BUTTON_POSITIVE);

		assertTrue(providerIds().isEmpty());
		assertEquals(View.VISIBLE, emptyView().getVisibility());
		assertFalse(texts(activity.getWindow().getDecorView()).contains("Pocket Notes"));
		// With the list empty, the delete-all item is gone from the menu.
		assertNull(shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST));
	}

	@Test
	public void rotationShowsTheFavouritesAndFooterInTheNewScreen() {
		addFavorites("Pocket Notes");
		ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class).setup();
		// Settling before recreate lets the first screen finish loading, so the recreated screen
		// has to fill its own list.
		settle();
		controller.recreate();
		settle();
		activity = controller.get();
		assertTrue(texts(list()).contains("Pocket Notes"));
		// The footer and the rows are made with the new screen, not the one rotated away.
		for (int i = 0; i < list().getChildCount(); i++) {
			assertTrue(list().getChildAt(i).getContext() == activity);
		}
		// One favourite gives two children: its row and the footer.
		assertEquals(2, list().getChildCount());
	}

	@Test
	public void emptyFavouritesShowTheEmptyViewWithoutDeleteAll() {
		open(null);
		assertEquals(View.VISIBLE, emptyView().getVisibility());
		assertNull(shadowOf(activity).getOptionsMenu().findItem(Menu.FIRST));
	}
}
