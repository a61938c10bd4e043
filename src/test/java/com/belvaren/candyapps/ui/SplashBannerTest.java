/*
 * Tests for the splash banner shown over AppsActivity: storing its id, URL and image, opening the
 * URL, dismissing it, stopping after a set number of starts, and showing a banner that arrived
 * while the first-run tutorial covered the screen. start builds the main screen and waits for its
 * splash request and for the answer to be handled. waitForBanner then polls the fragment manager
 * for the "splash_banner" dialog. Within one test the request counts add up, so the n-th start
 * waits for n requests.
 */
package com.belvaren.candyapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The splash banner over the main screen.
 */
public class SplashBannerTest extends AppTest {

	/**
	 * The application whose preferences and files the banner state is stored in.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Starts the main screen (tutorial already seen) and waits until its splash answer has been handled. */
	private AppsActivity start(int run) {
		UserPreferences.setAppTutorialShown(app);
		AppsActivity main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		// run counts every splash request in the test so far, so a test's second start waits for
		// the second request.
		waitForRequest("apps/splash", run);
		// The splash answer has been handled once a task queued after its request has run.
		final CountDownLatch queued = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this task runs only after
		// everything queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		waitFor("queued tasks", () -> queued.getCount() == 0);
		settle();
		return main;
	}

	private static DialogFragment waitForBanner(final AppsActivity main) {
		// The dialog fragment is added asynchronously after the image is saved, so it is polled
		// rather than looked up once.
		waitFor("splash banner", () -> main.getSupportFragmentManager().findFragmentByTag("splash_banner") != null);
		return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("splash_banner");
	}

	@Test
	public void bannerIsStoredShownAndOpensItsUrl() {
		AppsActivity main = start(1);
		DialogFragment banner = waitForBanner(main);
		assertTrue(banner.getDialog().isShowing());
		// The banner id and URL from the answer are kept in preferences, and the image is written
		// to splash_banner.png.
		assertEquals("901", UserPreferences.getLastSplashBannerId(app));
		String url = UserPreferences.getLastSplashBannerUrl(app);
		assertTrue(url, url.startsWith("https://play.google.com/store/apps/details?id="));
		assertTrue(app.getFileStreamPath("splash_banner.png").length() > 0);

		banner.getView().findViewById(R.id.image).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(url, open.getDataString());
		// Tapping the image both opens the URL and logs a SPLASH_TAP stat entry.
		waitForRequest("stat/log", 1);
		assertTrue(server.logs().toString(), server.logs().get(0).contains("\"event_type\":\"SPLASH_TAP\""));

		// The cancel button removes the dialog fragment, which is checked after the main looper
		// has run.
		banner.getView().findViewById(R.id.cancelBtn).performClick();
		idle();
		assertNull(main.getSupportFragmentManager().findFragmentByTag("splash_banner"));
	}

	@Test
	public void bannerStopsAfterItsShowCount() {
		// Three starts show the banner; on the fourth it is gone and the preference that enables
		// it is turned off.
		waitForBanner(start(1));
		waitForBanner(start(2));
		waitForBanner(start(3));
		AppsActivity fourth = start(4);
		assertNull(fourth.getSupportFragmentManager().findFragmentByTag("splash_banner"));
		assertFalse(UserPreferences.isShowSplashBanner(app));
	}

	@Test
	public void bannerAnsweredBehindTheFirstRunTutorialShowsOnReturn() {
		// The app's requests wait on this gate until the tutorial covers the main screen.
		CountDownLatch gate = holdRequests();
		ActivityController<AppsActivity> controller = Robolectric.buildActivity(AppsActivity.class).setup();
		assertEquals(TutorialActivity.class.getName(),
				shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// Pausing, saving state and stopping the activity is what happens while the tutorial
		// covers it.
		controller.pause().saveInstanceState(new Bundle()).stop();
		gate.countDown();
		// The image is saved while the activity is stopped, so no banner can be shown at that
		// point.
		waitFor("banner image", () -> UserPreferences.isSplashImageSaved(app));
		// Coming back to the foreground must show the banner that was saved in the meantime.
		controller.restart().resume();
		assertTrue(waitForBanner(controller.get()).getDialog().isShowing());
	}
}
