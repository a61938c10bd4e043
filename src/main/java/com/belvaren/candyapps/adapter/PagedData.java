package com.belvaren.candyapps.adapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Хранилище данных для отображения постранично
 * 
 * @param <T>
 */
public class PagedData<T> {
	/**
	 * The list is created lazily in getData, so callers never see it as null.
	 */
	private List<T> mData;
	/**
	 * pageCount is stored as given and is not derived from the size of the data. hasNext stays
	 * true until a caller clears it.
	 */
	private int pageCount;
	private boolean hasNext = true;

	public List<T> getData() {
		if (mData == null) {
			mData = new ArrayList<T>();
		}
		return mData;
	}

	public void add(T content) {
		getData().add(content);
	}

	/**
	 * Any position outside the list returns null instead of throwing.
	 */
	public T getItem(int position) {
		List<T> list = getData();

		return position >= 0 && position < list.size() ? list.get(position)
				: null;
	}

	/**
	 * addAll throws NullPointerException when content is null.
	 */
	public void add(List<T> content) {
		getData().addAll(content);
	}
	
	/**
	 * Возвращает количество страниц в списке
	 * @return количество страниц в списке
	 */
	public int getPageCount() {
		return pageCount;
	}
	
	/**
	 * Устанавливает количество страниц в списке
	 * @param pageCount количество страниц в списке
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
	
	/**
	 * Указывает существует ли следующая страница
	 * @return true если существует следующая страница. По умолчанию true
	 */
	public boolean hasNext() {
		return hasNext;
	}
	
	/**
	 * Устанавливает признак существования следующей страницы
	 */
	public void setHasNext(boolean hasNext) {
		this.hasNext = hasNext;
	}
	
	public void clear() {
		getData().clear();
	}
}
