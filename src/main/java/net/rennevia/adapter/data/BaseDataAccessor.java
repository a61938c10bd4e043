package net.rennevia.adapter.data;

import android.content.Context;

import net.rennevia.adapter.ContextHandler;
import net.rennevia.adapter.ContinuosAdapter;

/**
 * Base class for DataAccessor implementations, providing work with Context,
 * RequestListener (for passing data to adapter) and ContinuosAdapter (the hosting adapter)
 *
 * @param <T> DataType that is used for passing to request Listener
 */
public abstract class BaseDataAccessor<T> implements ContextHandler, DataAccessor {

	/**
	 * Stays null when the context-only constructor is used, until setAdapter() is called.
	 */
	protected ContinuosAdapter mAdapter;
	protected Context mContext;
	/**
	 * May be null; every notify method below checks it and drops the callback when no listener is
	 * set.
	 */
	private RequestListener<T> mRequestListener;

	/**
	 * Create data accessor with Android context and Continuos Adapter
	 * 
	 * @param context Activity or Application context
	 * @param adapter continuos adapter instance
	 */
	public BaseDataAccessor(Context context, ContinuosAdapter adapter) {
		mContext = context;
		mAdapter = adapter;
	}

	/**
	 * Create data accessor with Android context only, suitable for Simple Adapters
	 * 
	 * @param context Activity or Application context
	 */
	public BaseDataAccessor(Context context) {
		mContext = context;
	}

	public RequestListener<T> getRequestListener() {
		return mRequestListener;
	}

	/**
	 * Set request listener, that will be used to pass loaded data to hosting adapter 
	 * @param requestListener listener to notify
	 */
	public void setRequestListener(RequestListener<T> requestListener) {
		mRequestListener = requestListener;
	}

	/**
	 * Notify listener that loading started
	 */
	protected void onRequestStart() {
		// Without a listener, the start event is silently dropped rather than failing.
		if (mRequestListener != null) {
			mRequestListener.onRequestStart();
		}
	}

	/**
	 * Notify listener with load complete callback
	 * @param data data that was loaded
	 */
	protected void onRequestComplete(T data) {
		if (mRequestListener != null) {
			mRequestListener.onRequestComplete(data);
		}
	}

	/**
	 * Notify listener with load error callback
	 * @param message error message
	 * @param throwable throwable cause
	 */
	protected void onRequestError(String message, Throwable throwable) {
		if (mRequestListener != null) {
			mRequestListener.onError(message, throwable);
		}
	}

	/**
	 * Set hosting adapter
	 * @param adapter hosting adapter
	 */
	public void setAdapter(ContinuosAdapter adapter) {
		this.mAdapter = adapter;
	}

	public ContinuosAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void updateContext(Context context) {
		// A null context is rejected, so mContext keeps its previous value instead of becoming
		// null.
		if (context != null) {
			mContext = context;
		}
		else throw new IllegalArgumentException("context should not be null");
		
	}

}
