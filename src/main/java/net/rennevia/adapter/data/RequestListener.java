package net.rennevia.adapter.data;

/**
 * Interface that is used to pass data from accessor to adapter. 
 *
 * @param <T> data type that is used to pass data from accessor to adapter
 */
public interface RequestListener<T> {

	/**
	 * Called right before request is made
	 */
	public void onRequestStart();

	/**
	 * Called when data is loaded and ready to pass to adapter.
	 * @param data loaded data
	 */
	public void onRequestComplete(T data);
	
	/**
	 * Called in case of error
	 * @param message error message
	 * @param cause cause of error
	 */
	public void onError(String message, Throwable cause);

}
