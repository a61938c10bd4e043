package net.rennevia.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.List;

import net.rennevia.adapter.item.BaseListItem;
import net.rennevia.adapter.item.ListItemCreator;

/**
 * Basic ListAdapter.
 * Works with {@link ListItemCreator}.
 *
 * @param <D> data type
 * @see ListItemCreator
 */
public class EffectiveAdapter<D> extends BaseAdapter implements AdapterView.OnItemClickListener, Filterable, ContinuosAdapter {
	private ListItemCreator<D> itemCreator;
	/**
	 * The list shown. After filtering it is the filter's result list, while mOriginal keeps the
	 * full data.
	 */
	List<D> mData;
	/**
	 * Handler to post data updates and item updates.
	 */
	private Handler handler;
	List<D> mOriginal;
	private Filter mFilter;

	public EffectiveAdapter(Context context, ListItemCreator<D> itemCreator) {
		this.itemCreator = itemCreator;
		mData = new ArrayList<D>();
		handler = new Handler();
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The item creator must return types in 0..getTypeCount()-1 for view recycling to work.
		return itemCreator.getType(mData.get(position));
	}

	@Override
	public int getViewTypeCount() {
		return itemCreator.getTypeCount();
	}

	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BaseListItem<D> item = null;
		D obj = mData.get(position);
		if (convertView == null) {
			item = itemCreator.create(obj);
			// The item wrapper is kept as the view's tag so recycled views can be rebound without
			// recreation.
			item.getView().setTag(item);
		} else {
			Object tag = convertView.getTag();
			if (tag instanceof BaseListItem) {
				item = (BaseListItem<D>) tag;
			}
			if (item == null) {
				item = itemCreator.create(obj);
				item.getView().setTag(item);
			}
		}
		item.update(handler, obj, position);
		return item.getView();
	}

	/**
	 * Long click performer.
	 *
	 * @param view - list item pressed.
	 * @return true if performed, false otherwise.
	 */
	public boolean performLongClick(View view) {
		Object tag = view.getTag();
		if (tag instanceof BaseListItem) {
			return ((BaseListItem) tag).onLongClick();
		}
		return false;
	}

	/**
	 * Item click performer. Works with AdapterView in general.
	 *
	 * @param view the list item pressed;
	 */
	public void performClick(View view) {
		Object tag = view.getTag();
		if (tag instanceof BaseListItem) {
			((BaseListItem) tag).onSelect();
		}
	}

	@Override
	public void update(final List newData, final boolean isAppend) {
		// While a filter is active, new data goes into mOriginal only. The shown list changes only
		// when filtering runs again.
		final List<D> list = mOriginal != null ? mOriginal : mData;
		// Posted to the handler created with the adapter, so the list is changed and observers
		// notified on that thread in call order. The change holds the adapter's lock, which the
		// filter's worker thread takes while it reads the lists.
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (EffectiveAdapter.this) {
					if (!isAppend) {
						list.clear();
					}
					list.addAll(newData);
				}
				notifyDataSetChanged();
			}
		});
	}

	public int getPosition(D item) {
		return mData.indexOf(item);
	}

	@Override
	public List<D> getData() {
		return mData;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		performClick(view); //delegate
	}

	@Override
	public Filter getFilter() {
		if (mFilter == null) {
			mFilter = new ArrayFilter();
		}
		return mFilter;
	}

	private class ArrayFilter extends Filter {

		@SuppressWarnings("unchecked")
		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// The full data is snapshotted on the first filtering and used as the source from then
			// on. It is copied under the adapter's lock, which update() and setData() hold while
			// they change the lists on the main thread.
			ArrayList<D> original;
			synchronized (EffectiveAdapter.this) {
				if (mOriginal == null) {
					mOriginal = new ArrayList<D>(mData);
				}
				original = new ArrayList<D>(mOriginal);
			}

			if (prefix == null || prefix.length() == 0) {
				results.values = original;
				results.count = original.size();
			} else {
				// Matching is case-insensitive, on the whole text or on any space-separated word
				// of the item's toString.
				String prefixString = prefix.toString().toLowerCase();

				int count = original.size();

				ArrayList<D> newValues = new ArrayList<D>(count);

				for (int i = 0; i < count; i++) {
					final D value = original.get(i);
					final String valueText = value.toString().toLowerCase();

					// First match against the whole, non-splitted value
					if (valueText.startsWith(prefixString)) {
						newValues.add(value);
					} else {
						final String[] words = valueText.split(" ");
						final int wordCount = words.length;

						// Start at index 0, in case valueText starts with space(s)
						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(prefixString)) {
								newValues.add(value);
								break;
							}
						}
					}
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			//noinspection unchecked
			mData = (List<D>) results.values;
			if (results.count > 0) {
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}

	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public void setData(List data) {
		// Replaces content in place and does not notify observers. As in update(), while a filter
		// is active the data replaces mOriginal, and the shown list follows on the next filtering.
		synchronized (this) {
			List<D> list = mOriginal != null ? mOriginal : mData;
			list.clear();
			list.addAll(data);
		}
	}
}
