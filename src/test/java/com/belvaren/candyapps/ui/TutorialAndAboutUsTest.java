package com.belvaren.candyapps.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.settings.UserPreferences;
import com.belvaren.view.IndicatorView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The tutorial (on the first run and its start button) and the About us screen.
 */
public class TutorialAndAboutUsTest extends AppTest {

	@Test
	public void firstRunShowsTheTutorialUntilStarted() {
		AppsActivity main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), started.getComponent().getClassName());

		Activity tutorial = Robolectric.buildActivity(TutorialActivity.class, started).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.tutorial);
		IndicatorView indicator = (IndicatorView) tutorial.findViewById(R.id.indicator);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, indicator.getCount());
		assertTrue(texts(pager).contains(tutorial.getString(R.string.tutorial_refine)));
		pager.setCurrentItem(2);
		assertEquals(2, indicator.getCurrent());

		tutorial.findViewById(R.id.start_button).performClick();
		assertTrue(tutorial.isFinishing());
		assertFalse(UserPreferences.needShowAppTutorial(tutorial));

		AppsActivity again = Robolectric.buildActivity(AppsActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aboutUsShowsTheTeamCollectionAndTheWebsite() {
		Activity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		waitForRequest("collections/info2", 1);
		assertTrue(requests("collections/info2").get(0),
				requests("collections/info2").get(0).contains("\"id\":\"" + about.getString(R.string.collection_id_with_ifree_apps) + "\""));
		List<String> shown = texts(about.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Pocket Notes") && shown.contains("Weather Now"));

		TextView description = (TextView) about.findViewById(R.id.description);
		assertTrue(description.getText().toString().startsWith(about.getString(R.string.about_us_description)));
		URLSpan[] links = ((Spanned) description.getText()).getSpans(0, description.length(), URLSpan.class);
		assertEquals(about.getString(R.string.about_us_website_url), links[0].getURL());
		links[0].onClick(description);
		assertEquals(about.getString(R.string.about_us_website_url), shadowOf(about).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutUsAfterRotationShowsItsHeaderAndAppsInTheNewScreen() {
		ActivityController<AboutUsActivity> controller = Robolectric.buildActivity(AboutUsActivity.class).setup();
		waitForRequest("collections/info2", 1);
		controller.recreate();
		settle();
		Activity about = controller.get();
		TextView description = (TextView) about.findViewById(R.id.description);
		assertTrue(description.getText().toString().startsWith(about.getString(R.string.about_us_description)));
		// The header and the app rows are made with the new screen, not the one rotated away.
		assertTrue(description.getContext() == about);
		ListView list = (ListView) about.findViewById(android.R.id.list);
		assertTrue(list.getChildAt(list.getHeaderViewsCount()).getContext() == about);
		assertEquals(View.GONE, about.findViewById(android.R.id.progress).getVisibility());
		assertEquals(1, requests("collections/info2").size());
	}

	@Test
	public void aboutUsRetriesOnTapAfterAFailedLoad() {
		server.setFailing(true);
		FragmentActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		waitForRequest("collections/info2", 1);
		assertEquals(Arrays.asList(about.getString(R.string.error_retry), about.getString(R.string.about_us)),
				texts(about.getWindow().getDecorView()));

		server.setFailing(false);
		about.getSupportFragmentManager().findFragmentById(R.id.content).getView().performClick();
		waitForRequest("collections/info2", 2);
		List<String> shown = texts(about.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("Pocket Notes") && !shown.contains(about.getString(R.string.error_retry)));
	}
}
