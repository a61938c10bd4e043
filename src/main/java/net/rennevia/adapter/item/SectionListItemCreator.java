package net.rennevia.adapter.item;

import android.content.Context;

import net.rennevia.adapter.ContextHandler;

/**
 * Abstract class for item creators, that support headers + items in lists 
 *
 * @param <H> Class of item header
 * @param <T> Data class, that holds data for single item
 */
public abstract class SectionListItemCreator<H, T> implements ContextHandler {

	public SectionListItemCreator(Context context) {
		this.context = context;
	}

	/**
	 * Create list item for header
	 * @param header data used for creating item 
	 * @return cell instance
	 */
	public abstract BaseListItem<?> createHeader(H header);

	/**
	 * Create list items for data
	 * @param header header of the section
	 * @param data data used for creating item (e.g. item could have different parameters based on some members of data)
	 * @return cell instance
	 */
	public abstract BaseListItem<?> createItem(H header, T data);
	
	private Context context;

	public Context getContext() {
		return context;
	}

	@Override
	public void updateContext(Context context) {
		if (context != null) {
			this.context = context;
		}
		else throw new IllegalArgumentException("context should not be null");
		
	}

	/**
	 * Get class of header items, that this creator can produce from header passed.
	 * Used for recycling views and passing updates to items
	 * 
	 * @param header header data
	 * @return class of header items
	 */
	public abstract Class<?> getHeaderClass(H header);
	
	/**
	 * Get class of items, that this creator can produce from parameters passed.
	 * Used for recycling views and passing updates to items
	 * 
	 * @param header header data
	 * @param data item data
	 * @return class of items
	 */
	public abstract Class<?> getItemClass(H header, T data);
}
