package net.rennevia.adapter.item;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base class that represents item in list. Provides some convenience methods (like data access, basic adapter operations)
 *
 * @param <T> data class that represents single item
 */
public abstract class BaseListItem<T> {

	private T data;
	private View rootLayout;

	protected Context context;
	protected Handler handler;

	/**
	 * Create item with context
	 * @param context Android context
	 */
	public BaseListItem(Context context) {
		this.context = context;
		// Created on the constructing thread, so items should be built on the UI thread.
		handler = new Handler();
	}

	/**
	 * Get layout resource id, that is used to inflate the actual Android View. This resource is inflated
	 * on the first call to getView()
	 * 
	 * @return layout resource id
	 */
	protected abstract int getItemLayoutId();

	/**
	 * Prepare all ui elements, that are used to display content. Called right after the layout is inflated
	 */
	protected abstract void initLayout();

	/**
	 * Return All inflated views for current item. Used by adapter to detect view update.
	 * 
	 * @return Android View for item's data
	 */
	public final View getView() {
		if (rootLayout == null) {
			// Inflated with no parent; layout params from the root tag of the layout are not
			// applied.
			rootLayout = loadLayout(context, null, getItemLayoutId());
			initLayout();
		}
		return rootLayout;
	}

	public T getData() {
		return data;
	}

	/**
	 * Set data without actual view update (for that additional call to getView() is required) 
	 * @param data item data
	 */
	protected void setData(T data) {
		this.data = data;
	}
	
	/**
	 * Set data for this item and update associated view, must be called every time data is set
	 * 
	 * @param handler UI handler
	 * @param data etc
	 */
	public void update(Handler handler, T data, int position) {
		setData(data);
		getView();
	}

	public void onSelect() {

	}

	public boolean onLongClick() {
		return false;
	}

	public static View loadLayout(Context context, ViewGroup parent, int id) {
		LayoutInflater inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null parent, inflate() attaches the view and returns the parent, not the
		// inflated layout.
		return inflator.inflate(id, parent);
	}
}
