/*
 * Checks how FilterAppAccessor.applyParams turns the checked entries of a FilterCache into the
 * categories, per-game tags and supertags of RequestParams, and how AppsAdapter.equal compares a
 * cache with the params of a page already shown. Each test builds a fresh cache with cache(),
 * checks some entries, then reads what apply() wrote. The assertions show index 0 of the apps and
 * games arrays as the entry that stands for all of them, so index n picks the bundle's n-th entry:
 * games[1] is game 10 and games[2] is game 11. Tags have no such entry, so tags[0] is 177.
 */
package com.belvaren.candyapps.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvaren.candyapps.AppTest;
import com.belvaren.candyapps.RequestParams;
import com.belvaren.candyapps.api.accessors.FilterAppAccessor;
import com.belvaren.candyapps.entities.CategoriesBundleEntity;
import com.belvaren.candyapps.entities.FilterEntity;
import com.belvaren.candyapps.entities.GameFilterEntity;
import com.belvaren.candyapps.settings.FilterCache;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The filter screen's choices turned into apps/filter parameters, and the comparison the apps
 * pager uses to skip reloading an unchanged filter.
 */
public class FilterParamsTest extends AppTest {

	/** Categories as the server's bundle sends them; games 10 and 11 get tags 101-103 and 111-113. */
	private static FilterCache cache() {
		CategoriesBundleEntity bundle = new Gson().fromJson("{APPS:[{id:1},{id:2},{id:3}],GAMES:[{id:10},{id:11}],"
				+ "TAGS:[{id:177},{id:178},{id:179}]}", CategoriesBundleEntity.class);
		FilterCache cache = new FilterCache();
		cache.setApps(RuntimeEnvironment.getApplication(), bundle.getApps());
		cache.setGames(RuntimeEnvironment.getApplication(), bundle.getGames());
		cache.setTags(bundle.getTags());
		// g is the bundle's game index: 0 is game 10 and 1 is game 11.
		for (int g = 0; g < 2; g++) {
			bundle.getGames()[g].setGameTags(new Gson().fromJson(g == 0 ? "[{id:101},{id:102},{id:103}]"
					: "[{id:111},{id:112},{id:113}]", FilterEntity[].class));
		}
		return cache;
	}

	private static RequestParams apply(FilterCache cache) {
		RequestParams param = new RequestParams();
		FilterAppAccessor.applyParams(cache, param);
		return param;
	}

	@Test
	public void allEntriesSendEveryCategoryAndSkipGameTags() {
		FilterCache cache = cache();
		cache.getApps()[0].setChecked(true);
		cache.getGames()[0].setChecked(true);
		((GameFilterEntity) cache.getGames()[1]).getGameTags()[0].setChecked(true);
		cache.getTags()[0].setChecked(true);
		cache.getTags()[2].setChecked(true);
		RequestParams param = apply(cache);
		assertArrayEquals(new Integer[] { 1, 2, 3, 10, 11 }, param.getCategories());
		// Tag 111 of game 11 was checked, yet with the all-games entry checked no per-game tags
		// are sent.
		assertNull(param.getTags());
		assertArrayEquals(new Integer[] { 177, 179 }, param.getSupertags());
	}

	@Test
	public void checkedGamesSendTheirTagsKeyedByGame() {
		FilterCache cache = cache();
		cache.getApps()[2].setChecked(true);
		cache.getGames()[1].setChecked(true);
		cache.getGames()[2].setChecked(true);
		((GameFilterEntity) cache.getGames()[1]).getGameTags()[1].setChecked(true);
		((GameFilterEntity) cache.getGames()[1]).getGameTags()[2].setChecked(true);
		RequestParams param = apply(cache);
		// apps[2] is category 2, and games[1] and games[2] are 10 and 11; apps[0] is unchecked, so
		// category 2 is the only app category sent.
		assertArrayEquals(new Integer[] { 2, 10, 11 }, param.getCategories());
		// Game 11 has no checked tag: it is sent as a whole category, without a tag entry.
		assertEquals(1, param.getTags().size());
		// The map is keyed by game id 10 and holds the ids of its checked tags 1 and 2.
		assertArrayEquals(new Integer[] { 102, 103 }, param.getTags().get(10));
		assertNull(param.getSupertags());
	}

	@Test
	public void emptySelectionClearsEarlierFilters() {
		RequestParams param = new RequestParams();
		FilterCache checked = cache();
		checked.getApps()[1].setChecked(true);
		checked.getGames()[1].setChecked(true);
		((GameFilterEntity) checked.getGames()[1]).getGameTags()[0].setChecked(true);
		checked.getTags()[1].setChecked(true);
		FilterAppAccessor.applyParams(checked, param);
		// The second cache has nothing checked; applying it to the same params must null all three
		// fields the first call set, not leave them in place.
		FilterAppAccessor.applyParams(cache(), param);
		assertNull(param.getCategories());
		assertNull(param.getTags());
		assertNull(param.getSupertags());
	}

	@Test
	public void sameFilterIsEqualOnAnyPageButNotWithOtherTagOrPayment() {
		FilterCache cache = cache();
		cache.getGames()[1].setChecked(true);
		((GameFilterEntity) cache.getGames()[1]).getGameTags()[0].setChecked(true);
		cache.getTags()[0].setChecked(true);
		RequestParams shown = apply(cache);
		// Payment and paging fields are set only on the shown params, on top of what the cache
		// produced.
		shown.setFree(1);
		shown.setRow(3);
		shown.setColumn(2);
		shown.setScreenRowCount(4);
		AppsAdapter adapter = new AppsAdapter(null);
		// The same cache matches the shown params for 1 but not for 2.
		assertTrue(adapter.equal(1, cache, shown));
		assertFalse(adapter.equal(2, cache, shown));
		((GameFilterEntity) cache.getGames()[1]).getGameTags()[1].setChecked(true);
		assertFalse(adapter.equal(1, cache, shown));
		((GameFilterEntity) cache.getGames()[1]).getGameTags()[1].setChecked(false);
		cache.getTags()[0].setChecked(false);
		assertFalse(adapter.equal(1, cache, shown));
	}
}
