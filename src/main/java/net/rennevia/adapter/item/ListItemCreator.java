package net.rennevia.adapter.item;

import android.content.Context;

import net.rennevia.adapter.ContextHandler;

/**
 * Abstract class for item creators 
 *
 * @param <T> Data class, that holds data for single item
 */
public abstract class ListItemCreator<T> implements ContextHandler {

	public ListItemCreator(Context context) {
		this.context = context;
	}

	/**
	 * Create item
	 * @param data data associated with item 
	 * @return new list item instance
	 */
	public abstract BaseListItem<T> create(T data);
	
	private Context context;

	public Context getContext() {
		return context;
	}

	/**
	 * Get number of item types that creator could produce
	 * @return number of types that could be used by creator
	 */
	public int getTypeCount() {
		return 1;
	}

	/**
	 * Get type of data
	 * @param data data whose item type we will return
	 * @return type of the item
	 */
	public int getType(T data) {
		return 0;
	}
	
	@Override
	public void updateContext(Context context) {
		// Null is rejected with an exception, so the creator always keeps a usable context.
		if (context != null) {
			this.context = context;
		}
		else throw new IllegalArgumentException("context should not be null");
		
	}
}
