/*
 * Drives both home-screen widget providers through Robolectric's shadow AppWidgetManager and
 * checks the texts, images and launch intents they draw. Creating a widget starts
 * SyncAdapterService. runStartedServices runs that service, waits until it starts the next one,
 * and runs each widget ImageService that follows, so the widget's views can then be read. The
 * small widget moves to the next discount when its scheduled alarm fires, and the big one when its
 * right or left button is pressed. Every step ends by running the started services again.
 */
package com.belvaren.candyapps.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.AppFullInfoActivity;
import com.belvaren.candyapps.ui.CollectionInfoActivity;
import com.belvaren.candyapps.ui.DiscountsActivity;
import com.belvaren.candyapps.ui.ReviewInfoActivity;
import com.belvaren.candyapps.ui.SyncAdapterService;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The home-screen widgets as the system drives them: created, refreshed by their alarm or their
 * buttons, drawn by their ImageService after SyncAdapterService has filled the widget table.
 */
public class WidgetsTest extends AppTest {

	/**
	 * Shared by all tests: the application the widgets run in and its widget manager, whose shadow
	 * creates widgets and hands back their current views.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final AppWidgetManager widgets = AppWidgetManager.getInstance(app);

	@Test
	public void smallWidgetShowsOneDiscountPerRefreshAndWraps() {
		int id = shadowOf(widgets).createWidget(SmallWidgetProvider.class, R.layout.widget4x1_initial);
		// Before any service runs, the initial layout shows only the loading text.
		assertEquals(Arrays.asList("Loading…"), texts(shadowOf(widgets).getViewFor(id)));
		// peek leaves the intent queued, so runStartedServices still finds and runs it.
		assertEquals(SyncAdapterService.class.getName(), shadowOf(app).peekNextStartedService().getComponent().getClassName());
		runStartedServices();

		View view = shadowOf(widgets).getViewFor(id);
		assertEquals(Arrays.asList("Retro Camera", "$1.99", "$3.99"), texts(view));
		Spanned oldPrice = (Spanned) ((TextView) view.findViewById(R.id.oldPrice)).getText();
		assertEquals(1, oldPrice.getSpans(0, oldPrice.length(), StrikethroughSpan.class).length);
		// rate 4.6: nine half stars
		ImageView rate = (ImageView) view.findViewById(R.id.rate);
		assertEquals(R.drawable.star_45, shadowOf(rate.getDrawable()).getCreatedFromResId());

		view.findViewById(R.id.root).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(AppFullInfoActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("303", opened.getStringExtra("app_id"));

		// The first refresh shows discount 2. The loop adds 12 more refreshes (i from 2 to 13) and
		// reaches discount 14, and one more wraps back to discount 1, so the list holds 14
		// discounts.
		assertEquals("Unit Converter", refreshSmall(id).get(0));
		for (int i = 2; i < 14; i++) {
			refreshSmall(id);
		}
		assertEquals("Alien Attack", texts(shadowOf(widgets).getViewFor(id)).get(0));
		assertEquals("Retro Camera", refreshSmall(id).get(0));
	}

	@Test
	public void bigWidgetWalksDiscountsReviewCollectionWithNextAndPrev() {
		int id = shadowOf(widgets).createWidget(BigWidgetProvider.class, R.layout.widget3x3_initial);
		runStartedServices();
		// The whole first draw takes a single widget/all request.
		assertEquals(1, requests("widget/all").size());
		List<String> first = texts(shadowOf(widgets).getViewFor(id));
		assertEquals(Arrays.asList("Price drops", "Retro Camera", "$1.99", "$3.99", "Unit Converter", "$1.49",
				"$2.49", "QR Scanner Plus", "$0.99", "$1.99", "All discounts"), first);

		// Right moves from the discounts page to a review page and then to collection pages; left
		// walks back through the same pages until the first page returns unchanged.
		assertEquals(Arrays.asList("Review", "Candy Runner: endless fun", "12 Mar.",
				"A runner that is easy to start and hard to put down."), press(id, R.id.right));
		assertEquals("Weekend gaming", press(id, R.id.right).get(1));
		assertEquals("Sudoku Daily", press(id, R.id.right).get(1));
		assertEquals("Weekend gaming", press(id, R.id.left).get(1));
		assertEquals("Candy Runner: endless fun", press(id, R.id.left).get(1));
		assertEquals(first, press(id, R.id.left));
	}

	@Test
	public void bigWidgetTapsOpenTheAppReviewCollectionAndDiscounts() {
		int id = shadowOf(widgets).createWidget(BigWidgetProvider.class, R.layout.widget3x3_initial);
		runStartedServices();
		assertOpens(id, R.id.container1, AppFullInfoActivity.class, "app_id", "105");
		// The all-discounts link opens its screen with no extras at all, which assertOpens checks
		// when the expected value is null.
		assertOpens(id, R.id.container3, DiscountsActivity.class, "app_id", null);
		press(id, R.id.right);
		// After one right press the root opens the review, and after a second press it opens the
		// collection.
		assertOpens(id, R.id.root, ReviewInfoActivity.class, "id", "701");
		press(id, R.id.right);
		assertOpens(id, R.id.root, CollectionInfoActivity.class, "id", "601");
	}

	/**
	 * Taps a view of the widget's current drawing and checks the one activity it started: its
	 * class and the given extra. A null value also requires that the intent has no extras.
	 */
	private void assertOpens(int id, int viewId, Class<?> screen, String extra, String value) {
		shadowOf(widgets).getViewFor(id).findViewById(viewId).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), opened.getComponent().getClassName());
		assertEquals(value, opened.getStringExtra(extra));
		if (value == null) {
			assertNull(opened.getExtras());
		}
	}

	/** Fires the refresh alarm the small widget scheduled after its last draw. */
	private List<String> refreshSmall(int id) {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Exactly one alarm must be pending, the one set by the last draw, so a refresh that
		// scheduled none or two fails here.
		assertEquals(1, alarms.getScheduledAlarms().size());
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// The alarm's work runs through idle() first, so the services it starts are queued before
		// they are collected.
		idle();
		runStartedServices();
		return texts(shadowOf(widgets).getViewFor(id));
	}

	/** Clicks the big widget's next or prev button. */
	private List<String> press(int id, int button) {
		shadowOf(widgets).getViewFor(id).findViewById(button).performClick();
		idle();
		runStartedServices();
		return texts(shadowOf(widgets).getViewFor(id));
	}

	/** Runs the services the widgets started, as the system would, until none is left (ten at most). */
	private void runStartedServices() {
		Intent intent;
		// getNextStartedService removes each intent it returns, so the loop ends when the queue is
		// empty; the count of ten stops a chain of services that keeps starting new ones.
		for (int n = 0; n < 10 && (intent = shadowOf(app).getNextStartedService()) != null; n++) {
			String name = intent.getComponent().getClassName();
			if (name.equals(SyncAdapterService.class.getName())) {
				Robolectric.buildService(SyncAdapterService.class, intent).create().startCommand(0, 1);
				// Waits until the sync has started another service, the widgets' refresh, so the
				// next turn of the loop has it to run.
				waitFor("the widgets' refresh", () -> shadowOf(app).peekNextStartedService() != null);
			} else if (name.equals(SmallWidgetProvider.ImageService.class.getName())) {
				Robolectric.buildIntentService(SmallWidgetProvider.ImageService.class, intent).create().handleIntent();
			} else {
				// Any other service is run as the big widget's ImageService.
				Robolectric.buildIntentService(BigWidgetProvider.ImageService.class, intent).create().handleIntent();
			}
		}
	}
}
