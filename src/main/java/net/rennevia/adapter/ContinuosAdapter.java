package net.rennevia.adapter;

import java.util.List;

/**
 * Adapter for list with not fixed item count. It works well with {@link EndlessAdapter}.
 * @see EndlessAdapter
 */
public interface ContinuosAdapter {
	/**
	 * Method to get all data that adapter holds.
	 */
	public List getData();
	/**
	 * Method to set data instead of original.<br/>
	 * This method should update data, replacing content of holding list with new data.
	 */
	public void setData(List data);

	/**
	 * Method to update this adapter with another data.
	 * @param newData - new data to add (copy) to adapter
	 * @param append use true if you want to append all new elements to existing. Use false to remove old data.
	 */
	public void update(List newData, boolean append);
}
