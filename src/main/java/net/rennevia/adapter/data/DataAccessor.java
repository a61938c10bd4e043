package net.rennevia.adapter.data;

/**
 * Interface of data access object that should track adapter position and poll data for ContinuosAdapter
 *
 */
public interface DataAccessor {

	/**
	 * Load first data set for empty adapter
	 */
	public void get();

	/**
	 * Load next data set when next page is requested by adapter
	 */
	public void getNext();

	/**
	 * Load previous data set when prev page is requested by adapter
	 */
	public void getPrev();

	/**
	 * Check if accessor has next page to load
	 * @return true if there is a next page
	 */
	public boolean hasNext();

	/**
	 * Check if accessor has prev page to load
	 * @return true if there is a previous page
	 */
	public boolean hasPrev();

}
