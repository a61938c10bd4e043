package net.rennevia.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.List;

import net.rennevia.adapter.item.BaseListItem;
import net.rennevia.adapter.item.SectionListItemCreator;

/**
 * Adapter for SectionListView. Works with {@link SectionListItemCreator}.
 * Used both for group and child, so it can work with 2 kinds of data.
 *
 * @param <D> data type
 * @see SectionListItemCreator
 */
public abstract class SectionListAdapter<D> extends BaseAdapter implements AdapterView.OnItemClickListener {
	/**
	 * Flat list of sections, each an optional header row followed by its children.
	 */
	public static final int ITEM_VIEW_TYPE = 0;
	public static final int SECTION_VIEW_TYPE = 1;
	public static final int VIEW_TYPES_COUNT = 2;
	private final SectionListItemCreator itemCreator;

	public SectionListAdapter(Context context, SectionListItemCreator itemCreator) {
		this.itemCreator = itemCreator;
		mHandler = new Handler();
	}

	public abstract void update(List<D> data);

	protected Handler mHandler;

	public abstract int getGroupCount();

	public abstract int getChildrenCount(int groupPosition);

	public abstract Object getGroup(int groupPosition);

	public abstract Object getChild(int groupPosition, int childPosition);

	/**
	 * Clear data, wait for new data.
	 */
	public abstract void clearData();

	public abstract boolean isGroupHeaderPresent(int groupPosition);

	/**
	 * This class separates "getView()" method to 2 methods: for groups.
	 * This method updates group data, for using it in creation of view for item in {@link #getGroupView(int, int, View, ViewGroup)}.
	 *
	 * @param item          the item wrapper (BaseListItem) for updating
	 * @param pos           the position of local data in all list
	 * @param groupPosition the position of local (section data) in section
	 */
	protected void updateGroup(BaseListItem item, int pos, int groupPosition) {
		item.update(mHandler, getGroup(groupPosition), pos);
	}

	/**
	 * This class separates "getView()" method to 2 methods: for group and for child-items.
	 * This method updates data for using it in creation of view for item in {@link #getChildView(int, int, int, View, ViewGroup)}.
	 *
	 * @param item          the item wrapper (BaseListItem) for updating
	 * @param pos           the position of local data in all list
	 * @param groupPosition the position of local section data in section
	 * @param childPosition the position of local data in section
	 */
	protected void updateChild(BaseListItem item, int pos, int groupPosition, int childPosition) {
		item.update(mHandler, getChild(groupPosition, childPosition), pos);
	}

	@Override
	public int getCount() {
		// Total rows are all children plus one per group that has a header.
		int count = 0;
		int s = getGroupCount();
		for (int i = 0; i < s; ++i) {
			count += getChildrenCount(i);
			if (isGroupHeaderPresent(i)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		int count = getGroupCount();
		Object ret = null;
		// Walks the groups, subtracting each group's rows. With groups (header + 2 children,
		// header + 1 child), positions 0..4 map to H0, c0, c1, H1, c0. A group with neither header
		// nor children has no row and is passed over. Positions past the end give null.
		for (int i = 0; i < count; ++i) {
			int c = getChildrenCount(i);
			boolean hasHeader = isGroupHeaderPresent(i);
			if (position == 0 && (hasHeader || c > 0)) {
				ret = hasHeader ? getGroup(i) : getChild(i, 0);
				break;
			}
			if (hasHeader) {
				position--;
			}
			if (position < c) {
				ret = getChild(i, position);
				break;
			}
			position -= c;
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int count = getGroupCount();
		View ret = null;
		int globalPos = position;
		for (int i = 0; i < count; ++i) {
			int c = getChildrenCount(i);
			boolean hasHeader = isGroupHeaderPresent(i);
			if (position == 0 && (hasHeader || c > 0)) {
				ret = hasHeader ? getGroupView(globalPos, i, convertView, parent)
						: getChildView(globalPos, i, 0, convertView, parent);
				break;
			}
			if (hasHeader) {
				position--;
			}
			if (position < c) {
				ret = getChildView(globalPos, i, position, convertView, parent);
				break;
			}
			position -= c;
		}
		return ret;
	}

	public View getGroupView(int pos, int groupPosition, View convertView, ViewGroup parent) {
		BaseListItem<D> item = null;
		Object group = getGroup(groupPosition);
		if (convertView == null) {
			item = itemCreator.createHeader(group);
			item.getView().setTag(item);
		} else {
			Object tag = convertView.getTag();
			if (tag instanceof BaseListItem) {
				item = (BaseListItem<D>) tag;
			}
			// Headers share one view type but may be of different classes, so a recycled item of
			// another class is replaced rather than rebound.
			if (item == null || !itemCreator.getHeaderClass(group).getName().equals(item.getClass().getName())) {
				item = itemCreator.createHeader(group);
				item.getView().setTag(item);
			}
		}
		updateGroup(item, pos, groupPosition);
		return item.getView();
	}

	public View getChildView(int pos, int groupPosition, int childPosition, View convertView, ViewGroup parent) {
		BaseListItem<D> item = null;
		Object child = getChild(groupPosition, childPosition);
		Object group = getGroup(groupPosition);
		if (convertView == null) {
			item = itemCreator.createItem(group, child);
			item.getView().setTag(item);
		} else {
			Object tag = convertView.getTag();
			if (tag instanceof BaseListItem) {
				item = (BaseListItem<D>) tag;
			}
			// Same class check for children, which also share one view type.
			if (item == null || !itemCreator.getItemClass(group, child).getName().equals(item.getClass().getName())) {
				item = itemCreator.createItem(group, child);
				item.getView().setTag(item);
			}
		}
		updateChild(item, pos, groupPosition, childPosition);
		return item.getView();
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPES_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		int count = getGroupCount();
		// Positions past all sections are excluded from recycling.
		int resultType = AdapterView.ITEM_VIEW_TYPE_IGNORE; //returned for positions outside all sections
		for (int i = 0; i < count; ++i) {
			int c = getChildrenCount(i);
			boolean hasHeader = isGroupHeaderPresent(i);
			if (position == 0 && (hasHeader || c > 0)) {
				resultType = hasHeader ? SECTION_VIEW_TYPE : ITEM_VIEW_TYPE;
				break;
			}
			if (hasHeader) {
				position--;
			}
			if (position < c) {
				resultType = ITEM_VIEW_TYPE;
				break;
			}
			position -= c;
		}
		return resultType;
	}

	/**
	 * We can't use simple boolean to say that all elements are enabled.
	 * Because if first group header is disabled - that group will become disabled
	 * (or last group header, or we will receive disabled header in middle)
	 */
	@Override
	public boolean isEnabled(int position) {
		// Headers are disabled. Row-by-row checks are used because a single flag cannot mark some
		// rows disabled.
		return getItemViewType(position) != SECTION_VIEW_TYPE;
	}

	protected void performClick(View view) {
		Object tag = view.getTag();
		if (tag instanceof BaseListItem) {
			((BaseListItem) tag).onSelect();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows do not react to clicks.
		if (getItemViewType(position) == ITEM_VIEW_TYPE)
			performClick(view);
	}
}
