package net.rennevia.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Passes every call on to a wrapped ListAdapter. Changes of the wrapped adapter are re-sent to
 * this adapter's own observers, so a list showing the wrapper refreshes when the wrapped data
 * changes.
 */
public class AdapterWrapper extends BaseAdapter {
	private final ListAdapter wrapped;

	/**
	 * Constructor wrapping a supplied ListAdapter
	 *
	 * @param wrapped the ListAdapter to wrap
	 */
	public AdapterWrapper(ListAdapter wrapped) {
		this.wrapped = wrapped;
		// This observer is never unregistered, so the wrapped adapter keeps this wrapper reachable
		// for as long as it is itself referenced.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	@Override
	public int getCount() {
		return wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return wrapped.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return wrapped.getView(position, convertView, parent);
	}

	@Override
	public int getItemViewType(int position) {
		return wrapped.getItemViewType(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public boolean isEnabled(int position) {
		return wrapped.isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return wrapped.areAllItemsEnabled();
	}

	@Override
	public boolean hasStableIds() {
		// Forwarded because BaseAdapter would otherwise answer false, whatever the wrapped adapter
		// says.
		return wrapped.hasStableIds();
	}

	/**
	 * For subclasses that override some calls and still need the adapter underneath.
	 */
	protected ListAdapter getWrappedAdapter() {
		return wrapped;
	}
}
