package com.belvaren.candyapps;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Parameters of an apps request: the page position (row, column), the screen grid size, the
 * payment flag (0 all, 1 free, 2 paid), the search string and the filters.
 * equals and hashCode compare only the filters and the payment flag, so a request for the same
 * filter is equal whatever page it is on.
 */
public class RequestParams {
	private int row;
	private int column;
	private int screenRowCount;
	private int screenColumnCount;
	/**
	 * isFree returns this int, not a boolean: 0 all, 1 free, 2 paid.
	 */
	private int free;
	private String searchString;
	private Integer[] categories;
	/**
	 * Arrays are values, so equals and hashCode compare them by content through tagsEqual and
	 * Arrays.hashCode.
	 */
	private HashMap<Integer, Integer[]> tags;
	private Integer[] supertags;

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		this.row = row;
	}

	public void setColumn(int column) {
		this.column = column;
	}

	public int getXOffset() {
		return column;
	}

	public int getYOffset() {
		return row;
	}

	public int getScreenRowCount() {
		return screenRowCount;
	}

	public void setScreenRowCount(int screenRowCount) {
		this.screenRowCount = screenRowCount;
	}

	public int getScreenColumnCount() {
		return screenColumnCount;
	}

	public void setScreenColumnCount(int screenColumnCount) {
		this.screenColumnCount = screenColumnCount;
	}

	/**
	 * Number of apps on one screen.
	 */
	public int getScreenElementCount() {
		// 5 rows by 2 columns gives 10. Zero while either count is unset.
		return screenRowCount * screenColumnCount;
	}

	/**
	 * Index of the first app of the current row of screens, e.g. row 2 of 5x2 screens gives 20.
	 */
	public int getElementOffset() {
		return row * getScreenElementCount();
	}

	public int isFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public String getSearchString() {
		return searchString;
	}

	public void setSearchString(String searchString) {
		this.searchString = searchString;
	}

	public Integer[] getCategories() {
		return categories;
	}

	public void setCategories(Integer[] categories) {
		this.categories = categories;
	}

	/**
	 * Game category id to its checked tag ids.
	 */
	public HashMap<Integer, Integer[]> getTags() {
		return tags;
	}

	public void setTags(HashMap<Integer, Integer[]> tags) {
		this.tags = tags;
	}

	public Integer[] getSupertags() {
		return supertags;
	}

	public void setSupertags(Integer[] supertags) {
		this.supertags = supertags;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RequestParams)) {
			return false;
		}
		RequestParams other = (RequestParams) o;
		// Arrays are compared by content, not identity. A null array equals only another null
		// array.
		return free == other.free
				&& Arrays.equals(categories, other.categories)
				&& Arrays.equals(supertags, other.supertags)
				&& tagsEqual(tags, other.tags);
	}

	private static boolean tagsEqual(Map<Integer, Integer[]> a, Map<Integer, Integer[]> b) {
		// A null map equals only a null map. An empty map is not equal to null.
		if (a == null || b == null) {
			return a == b;
		}
		// With equal key sets, b.get below finds a mapping for every key. So a key missing from b
		// is not taken for a key mapped to null.
		if (!a.keySet().equals(b.keySet())) {
			return false;
		}
		for (Map.Entry<Integer, Integer[]> e : a.entrySet()) {
			if (!Arrays.equals(e.getValue(), b.get(e.getKey()))) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Uses exactly the fields equals compares, so equal params give equal hashes.
		int result = free;
		result = 31 * result + Arrays.hashCode(categories);
		result = 31 * result + Arrays.hashCode(supertags);
		// Null tags add nothing. An empty map still adds 31 * result, so null and empty hash
		// differently, as equals treats them.
		if (tags != null) {
			int tagsHash = 0;
			for (Map.Entry<Integer, Integer[]> e : tags.entrySet()) {
				// A sum does not depend on the HashMap's iteration order, which matches
				// tagsEqual's order-free comparison.
				tagsHash += e.getKey().hashCode() ^ Arrays.hashCode(e.getValue());
			}
			result = 31 * result + tagsHash;
		}
		return result;
	}
}
