/*
 * Tests for SettingsActivity's preference items: the sync checkbox and the service it starts, the
 * tutorial and about screens, follow-us links and the Facebook share. The click helper finds a
 * preference by its key string in the screen's root adapter and clicks the list row at that
 * position, as a tap would. Whether sync can be switched depends on a saved user token, which
 * these tests set through UserPreferences before the activity is built.
 */
package com.belvaren.candyapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.facebook.android.AsyncFacebookRunner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The settings screen and what each of its items does.
 */
public class SettingsActivityTest extends AppTest {

	/**
	 * The same application instance whose preferences the activity reads and whose started
	 * services the shadow records.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Clicks the preference with the key of the given string in the screen's list. */
	private static void click(SettingsActivity activity, int keyId) {
		PreferenceScreen screen = activity.getPreferenceScreen();
		ListAdapter adapter = screen.getRootAdapter();
		String key = activity.getString(keyId);
		ListView list = activity.getListView();
		// The adapter position is used as the list child index, which holds only while every row
		// is laid out on screen.
		for (int i = 0; i < adapter.getCount(); i++) {
			if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(list.getChildAt(i), i, adapter.getItemId(i));
				return;
			}
		}
		// Reached when no row has the key, for example when the key string does not match the XML
		// key.
		throw new AssertionError("no preference " + key);
	}

	@Test
	public void mainMenuOpensSettings() {
		// Marking the tutorial as shown keeps TutorialActivity from being the next started
		// activity, which is read below.
		UserPreferences.setAppTutorialShown(app);
		AppsActivity main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		MenuItem settings = shadowOf(main).getOptionsMenu().findItem(R.id.settings);
		assertEquals(main.getString(R.string.menu_settings), settings.getTitle());
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, settings);
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void syncBoxSwitchesSyncAndStartsTheService() {
		// A token enables the box, and sync is switched off first so the box starts unchecked.
		UserPreferences.saveUserToken(app, "token");
		UserPreferences.setSyncEnabled(app, false);
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference sync = (CheckBoxPreference) activity.findPreference(activity.getString(R.string.pref_sync_is_on));
		assertTrue(sync.isEnabled());
		assertFalse(sync.isChecked());

		click(activity, R.string.pref_sync_is_on);
		assertTrue(UserPreferences.isSyncEnabled(app));
		assertEquals(SyncAdapterService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());

		click(activity, R.string.pref_sync_is_on);
		assertFalse(UserPreferences.isSyncEnabled(app));
		// Turning sync off starts no service.
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void syncBoxDisabledWithoutToken() {
		// No token is saved, so the box is disabled and the click below changes nothing.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference sync = (CheckBoxPreference) activity.findPreference(activity.getString(R.string.pref_sync_is_on));
		assertFalse(sync.isEnabled());
		click(activity, R.string.pref_sync_is_on);
		assertFalse(sync.isChecked());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void tutorialAndAboutUsOpenTheirScreens() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(activity, R.string.pref_tutorial);
		assertEquals(TutorialActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		click(activity, R.string.pref_about_us);
		assertEquals(AboutUsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void followUsOpensFacebookOrTwitter() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		int[] urls = { R.string.follow_us_facebook_url, R.string.follow_us_twitter_url };
		// Each pass clicks follow-us again, since picking a row closes the dialog; row 0 leads to
		// the Facebook URL and row 1 to the Twitter URL.
		for (int which = 0; which < urls.length; which++) {
			click(activity, R.string.pref_follow_us);
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals(activity.getString(R.string.follow_us), shadowOf(dialog).getTitle());
			ListView list = dialog.getListView();
			list.performItemClick(list.getChildAt(which), which, which);
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(activity.getString(urls[which]), view.getDataString());
		}
	}

	@Test
	public void shareTheAppPostsTheStoreLinkOnFacebook() {
		// POSTS is a static list, so it is cleared to hold only this test's posts.
		AsyncFacebookRunner.POSTS.clear();
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		click(activity, R.string.pref_share_ca);
		// The post answers asynchronously; idle lets its callback show the "Success" toast.
		idle();
		assertEquals("Success", ShadowToast.getTextOfLatestToast());
		assertEquals(1, AsyncFacebookRunner.POSTS.size());
		String post = AsyncFacebookRunner.POSTS.get(0);
		// Each recorded post starts with the method and graph path, followed by its parameters.
		assertTrue(post, post.startsWith("POST me/feed "));
		assertTrue(post, post.contains("link=" + activity.getString(R.string.playstore_url)));
		assertTrue(post, post.contains("picture=" + activity.getString(R.string.candy_icon_url)));
	}
}
