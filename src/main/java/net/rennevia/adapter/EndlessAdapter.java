package net.rennevia.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Adds one extra row after the wrapped adapter's rows while more pages are expected. That row
 * shows the pending or error view and triggers loading.
 */
public abstract class EndlessAdapter extends AdapterWrapper {
	private View pendingView = null;
	private AtomicBoolean keepOnAppending = new AtomicBoolean(false);
	private Handler handler;

	/**
	 * Constructor wrapping a supplied ListAdapter
	 *
	 * @param wrapped the ListAdapter to wrap
	 * @param handler the Handler used to post data set change notifications
	 */
	public EndlessAdapter(ListAdapter wrapped, Handler handler) {
		super(wrapped);
		this.handler = handler;
	}

	@Override
	public boolean isEnabled(int position) {
		// The extra loading row is never clickable.
		return (position == super.getCount() && keepOnAppending.get() ? false
				: super.isEnabled(position));
	}

	@Override
	public int getCount() {
		return keepOnAppending.get() ? super.getCount() + 1 : super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		if (position == super.getCount() && keepOnAppending.get()) {
			// Loading starts only the first time the extra row is shown. A non-null pendingView
			// blocks further requests until onDataRetrieved clears it. After onError the error
			// view stays and no reload starts by scrolling alone.
			if (pendingView == null) {
				pendingView = getPendingView(parent);
				cacheInBackground();
			}
			result = pendingView;
		} else {
			result = super.getView(position, convertView, parent);
		}
		return result;
	}

	/**
	 * Set if adapter has next page.
	 * @param hasNext if has next - hasNext is <code>TRUE</code>, <code>FALSE</code> otherwise.
	 */
	public void setHasNext(boolean hasNext) {
		keepOnAppending.set(hasNext);
	}

	/**
	 * Check if list has next page, and can ask with onStartLoading() for more data.
	 * @return <code>TRUE</code> if {@link #onStartLoading(ViewGroup)} will start loading for new data.
	 */
	public boolean hasNext() {
		return keepOnAppending.get();
	}

	/**
	 * Start loading for more data: shows the pending view and calls cacheInBackground().
	 *
	 * @param parent the View to which this row scroller is attached.
	 * @see #cacheInBackground()
	 */
	protected void onStartLoading(ViewGroup parent) {
		pendingView = getPendingView(parent);
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
		cacheInBackground();
	}

	/**
	 * Called when some error occured on loading.
	 */
	public void onError() {
		pendingView = getErrorRetryView();
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Should be called when data is downloaded and
	 * adapter can send new load request.
	 *
	 * @param hasNext - if there is page with more data, if <code>true</code>, loading may be started again.
	 */
	public void onDataRetrieved(final boolean hasNext) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Cleared on the handler thread together with the flag, so the next display of the
				// extra row can start a new load.
				pendingView = null;
				setHasNext(hasNext);
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Get a View that displays the "pending" pattern to the end-user while
	 * the remainder of the list is being appended.
	 *
	 * @param parent the View to which this row scroller is attached.
	 * @return the View to show
	 */
	protected abstract View getPendingView(ViewGroup parent);

	/**
	 * Called to start loading whatever data should be
	 * appended to the contents of the wrapped ListAdapter.
	 * The loading itself should not block the UI thread.<br/>
	 * When loading finishes, {@link #onDataRetrieved(boolean)} MUST BE CALLED
	 * with <code>true</code> if there is more data, or <code>false</code> otherwise,
	 * and {@link #onError()} should be called if some error happened.
	 * <b>Should be cancellable</b>, bcs user may want to quit with context.
	 * @return implementation-defined result
	 */
	protected abstract boolean cacheInBackground();

	/**
	 * Return an error-displaying view if an exception is raised.
	 *
	 * @return the view shown in place of the pending view after an error.
	 */
	protected abstract View getErrorRetryView();

	@Override
	public int getItemViewType(int position) {
		// The extra row is excluded from recycling. Its view type slot is why getViewTypeCount
		// adds one.
		return position == getWrappedAdapter().getCount() ? IGNORE_ITEM_VIEW_TYPE
				: super.getItemViewType(position);
	}

	@Override
	public ListAdapter getWrappedAdapter() {
		return super.getWrappedAdapter();
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
}
