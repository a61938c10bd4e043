package com.belvaren.candyapps.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.entities.WidgetDataEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The big widget's paging over the widget table: discount pages of three in ascending time,
 * reviews and collections one at a time in descending time, each wrapping around.
 */
public class WidgetDataAccessorTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void discountPagesOfThreeWrapAroundBothWays() {
		for (int i = 0; i < 7; i++) {
			// Ids a to g get times 0 to 6, so ascending time is alphabetical order.
			insert(Schema.WidgetData.TYPE_DISCOUNT, "abcdefg".substring(i, i + 1), i);
		}
		assertEquals(Arrays.asList("a", "b", "c"), page(1, null, true));
		// lastId is the last id of the page shown, and next starts right after it.
		assertEquals(Arrays.asList("d", "e", "f"), page(1, "c", true));
		// the last page is filled from the start of the list
		assertEquals(Arrays.asList("g", "a", "b"), page(1, "f", true));
		assertEquals(Arrays.asList("a", "b", "c"), page(1, "g", true));
		assertEquals(Arrays.asList("a", "b", "c"), page(1, "f", false));
		// Previous from page a,b,c wraps to the last three rows.
		assertEquals(Arrays.asList("e", "f", "g"), page(1, "c", false));
		assertEquals(Arrays.asList("e", "f", "g"), page(1, null, false));
	}

	@Test
	public void reviewsPageOneByOneNewestFirstAndWrap() {
		insert(Schema.WidgetData.TYPE_REVIEW, "old", 10);
		// Rows are inserted out of time order, so the order checked comes from the timestamp.
		insert(Schema.WidgetData.TYPE_REVIEW, "new", 30);
		insert(Schema.WidgetData.TYPE_REVIEW, "mid", 20);
		assertEquals(Arrays.asList("new"), page(2, null, true));
		assertEquals(Arrays.asList("mid"), page(2, "new", true));
		// Next from the oldest wraps to the newest.
		assertEquals(Arrays.asList("new"), page(2, "old", true));
		assertEquals(Arrays.asList("old"), page(2, "new", false));
		assertEquals(Arrays.asList("old"), page(2, null, false));
	}

	@Test
	public void typesWithoutAFullPageAreSkippedAndAnEmptyTableGivesNothing() {
		// With no rows at all, nothing is returned.
		assertNull(WidgetDataAccessor.getNextWidgetEntity(app, null, null, null, 0, true, 1));
		insert(Schema.WidgetData.TYPE_DISCOUNT, "a", 1);
		insert(Schema.WidgetData.TYPE_COLLECTION, "c1", 5);
		// one discount makes no page and there is no review: next from the only collection is the
		// collection again
		WidgetDataEntity next = WidgetDataAccessor.getNextWidgetEntity(app, null, null, "c1", 3, true, 1);
		assertEquals(Schema.WidgetData.TYPE_COLLECTION, next.getType());
		assertEquals("c1", next.getId());
		// back from the collection to a review that the last feed replaced
		assertNull(WidgetDataAccessor.getNextWidgetEntity(app, null, "gone", "c1", 3, false, 1));
	}

	private void insert(int type, String id, long timestamp) {
		ContentValues values = new ContentValues();
		values.put(Schema.WidgetData._ID, id);
		values.put(Schema.WidgetData.NAME, "name " + id);
		values.put(Schema.WidgetData.TYPE, type);
		values.put(Schema.WidgetData.TIMESTAMP, timestamp);
		// Rows go in through the content provider.
		app.getContentResolver().insert(Schema.uri.widgetData, values);
	}

	private List<String> page(int type, String lastId, boolean next) {
		// A null lastId gives the first page when paging forward and the last page when paging
		// back.
		Cursor c = WidgetDataAccessor.getWidgetData(app, type, lastId, next);
		List<String> ids = new ArrayList<String>();
		while (c.moveToNext()) {
			ids.add(c.getString(c.getColumnIndex(Schema.WidgetData._ID)));
		}
		c.close();
		return ids;
	}
}
