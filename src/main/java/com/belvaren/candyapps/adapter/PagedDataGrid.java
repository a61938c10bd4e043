/*
 * Paged store whose items are themselves paged stores, giving two-level paging.
 */
package com.belvaren.candyapps.adapter;

public class PagedDataGrid<T> extends PagedData<PagedData<T>> {

}
