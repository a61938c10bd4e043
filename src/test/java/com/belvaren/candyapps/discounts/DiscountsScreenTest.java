/*
 * Drives the discounts screen under Robolectric and checks it through the apps/price_drops
 * requests it sends and the rows it shows. The screen is reached either through the Apps tab's
 * button or by building DiscountsActivity directly, and each test waits on the request log before
 * reading the list. names walks the list's view tree collecting visible name fields, and
 * scrollToEnd selects the last adapter row so that the screen asks for its next page. One test
 * checks the text helper that puts a strikethrough span between marker characters.
 */
package com.belvaren.candyapps.discounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.ui.AppsActivity;
import com.belvaren.candyapps.ui.DiscountsActivity;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.rennevia.utils.TextUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The discounts screen: price drops from apps/price_drops, sorted as chosen in its menu, with
 * more pages loaded while scrolling.
 */
public class DiscountsScreenTest extends AppTest {

	@Test
	public void openedFromAppsTabAndSortedByPrice() {
		AppsActivity main = Robolectric.buildActivity(AppsActivity.class).setup().get();
		// Waits for the Apps tab's own first request before the button is clicked.
		waitForRequest("apps/filter", 1);
		main.findViewById(R.id.btn_discounts).performClick();
		Intent intent;
		// Other activities may be started before the discounts one, so started intents are drained
		// until DiscountsActivity's appears; once none is left, intent is null and the loop
		// throws.
		do {
			intent = shadowOf(main).getNextStartedActivity();
		} while (!intent.getComponent().getClassName().equals(DiscountsActivity.class.getName()));
		DiscountsActivity discounts = Robolectric.buildActivity(DiscountsActivity.class, intent).setup().get();
		waitForRequest("apps/price_drops", 1);
		// With no stored choice, the first page is sorted by rating.
		assertTrue(requests("apps/price_drops").get(0).contains("\"sort_by\":\"rating\""));
		assertEquals("Beat Maker Studio", names(discounts).get(0));

		// Clearing the recorded events first means the check below sees only what the sort change
		// logged.
		FlurryAgent.EVENTS.clear();
		shadowOf(discounts).getOptionsMenu().performIdentifierAction(R.id.action_sort_price, 0);
		waitForRequest("apps/price_drops", 2);
		// Changing the sort starts again from offset 0 instead of continuing from the current
		// page.
		assertTrue(requests("apps/price_drops").get(1).contains("\"offset\":0,\"sort_by\":\"price\""));
		assertEquals(Arrays.asList("Color Splash", "Fruit Link", "QR Scanner Plus", "Jungle Jump"), names(discounts).subList(0, 4));
		assertTrue(texts(discounts.getWindow().getDecorView()).contains("By price"));
		assertTrue(FlurryAgent.EVENTS.contains("DISCOUNTS_FILTER {type=PRICE}"));

		// The choice is kept: the screen opens sorted by price next time.
		Robolectric.buildActivity(DiscountsActivity.class).setup();
		// This is the request of the screen built on the line above with no intent; it must carry
		// the sort stored by the menu choice.
		waitForRequest("apps/price_drops", 3);
		assertTrue(requests("apps/price_drops").get(2).contains("\"sort_by\":\"price\""));
	}

	@Test
	public void nextPageLoadsOnScrolling() {
		DiscountsActivity discounts = Robolectric.buildActivity(DiscountsActivity.class).setup().get();
		waitForRequest("apps/price_drops", 1);
		// The first page holds 12 drops, so the request made on reaching its end asks from offset
		// 12.
		scrollToEnd(discounts);
		waitForRequest("apps/price_drops", 2);
		String first = requests("apps/price_drops").get(0);
		String second = requests("apps/price_drops").get(1);
		// Passing second as the message prints the whole request body if the check fails.
		assertTrue(second, second.contains("\"offset\":12,\"sort_by\":\"rating\""));
		// Every page carries the time of the first call.
		assertEquals(first.substring(first.indexOf("first_call_date")), second.substring(second.indexOf("first_call_date")));
		scrollToEnd(discounts);
		// settle is used here instead of waitForRequest because no further request is expected.
		settle();
		assertTrue(names(discounts).contains("Fruit Link"));
		assertEquals(2, requests("apps/price_drops").size()); // 14 drops: no third page
	}

	@Test
	public void failuresShowRetryAndRetryOnTap() {
		// With the server failing from the start, the first page fails and the content area shows
		// the retry text.
		server.setFailing(true);
		DiscountsActivity discounts = Robolectric.buildActivity(DiscountsActivity.class).setup().get();
		waitForRequest("apps/price_drops", 1);
		assertTrue(texts(discounts.getWindow().getDecorView()).contains("Loading failed. Tap to retry"));
		server.setFailing(false);
		// The retry action sits on the content fragment's root view, so the click goes there and
		// not to a button.
		discounts.getSupportFragmentManager().findFragmentById(R.id.content).getView().performClick();
		waitForRequest("apps/price_drops", 2);
		assertEquals("Beat Maker Studio", names(discounts).get(0));

		// A failed next page shows a Retry row, which loads that page again.
		server.setFailing(true);
		scrollToEnd(discounts);
		waitForRequest("apps/price_drops", 3);
		// Scrolling to the end again brings the failed page's row into the list, so findViewById
		// can reach btnRetry.
		scrollToEnd(discounts);
		server.setFailing(false);
		discounts.findViewById(R.id.btnRetry).performClick();
		waitForRequest("apps/price_drops", 4);
		// The retried request asks for offset 12 again, the page that failed, not a later one.
		assertTrue(requests("apps/price_drops").get(3).contains("\"offset\":12"));
	}

	@Test
	public void rotationWhileTheFirstPageLoadsFillsTheNewScreen() {
		// The app's requests wait on this gate until the screen has been rotated.
		CountDownLatch gate = holdRequests();
		// setup and recreate both happen while requests are held, so the first page can only
		// arrive after the first activity instance is gone.
		ActivityController<DiscountsActivity> controller = Robolectric.buildActivity(DiscountsActivity.class).setup();
		controller.recreate();
		gate.countDown();
		waitForRequest("apps/price_drops", 1);
		DiscountsActivity discounts = controller.get();
		assertEquals("Beat Maker Studio", names(discounts).get(0));
		// The rows are made with the new screen, not the one rotated away.
		ListView list = (ListView) discounts.findViewById(android.R.id.list);
		// The == test checks identity: the row must have been inflated with the recreated activity
		// itself.
		assertTrue(list.getChildAt(0).getContext() == discounts);
	}

	@Test
	public void adjacentTokensStrikeTheWholeText() {
		// With two adjacent markers before the text, both markers disappear and one span covers
		// all five remaining characters, 0 to 5.
		Spanned text = (Spanned) TextUtils.setSpanBetweenTokens("##$1.99", "#", true, new StrikethroughSpan());
		assertEquals("$1.99", text.toString());
		StrikethroughSpan[] spans = text.getSpans(0, text.length(), StrikethroughSpan.class);
		assertEquals(1, spans.length);
		assertEquals(0, text.getSpanStart(spans[0]));
		assertEquals(5, text.getSpanEnd(spans[0]));
	}

	private static void scrollToEnd(DiscountsActivity discounts) {
		ListView list = (ListView) discounts.findViewById(android.R.id.list);
		// Selecting the last adapter position, which can be a footer row, is what lets the list
		// report that its end was reached.
		list.setSelection(list.getAdapter().getCount() - 1);
		settle();
	}

	/** The app names in the shown rows, top to bottom. */
	private static List<String> names(DiscountsActivity discounts) {
		List<String> names = new ArrayList<String>();
		collect(discounts.findViewById(android.R.id.list), names);
		return names;
	}

	private static void collect(View view, List<String> names) {
		// Only the view's own visibility is checked, so a name field that is VISIBLE inside a
		// hidden row is still collected.
		if (view.getId() == R.id.name && view.getVisibility() == View.VISIBLE) {
			names.add(((TextView) view).getText().toString());
		}
		// The recursion is depth first, which keeps rows in top-to-bottom order; for a plain view
		// the instanceof check ends the loop before it starts.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), names);
		}
	}
}
