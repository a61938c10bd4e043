package net.rennevia.adapter.grid;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Item of grid multicolumn list, that could produce in display fixed number of items
 * 
 * @param <T> data type that is used for passing rows data to cells
 */
public class GridRowItem<T> {

	private ArrayList<View> mViewCache;

	/**
	 * Create item with context and cell creator
	 * @param context Android Context
	 * @param gridItemCreator creator for children items
	 */
	public GridRowItem(Context context, GridItemCreator<T> gridItemCreator) {
		mContext = context;
		mItemCreator = gridItemCreator;
		mViewCache = new ArrayList<View>();
	}

	protected Context mContext;

	private View rootLayout;
	private GridItemCreator<T> mItemCreator;


	/**
	 * All inflated views for current item. Used by adapter to detect view update.
	 * 
	 * @return Android View for item's data
	 */
	public View getView() {
		if (rootLayout == null) {
			rootLayout = new LinearLayout(mContext);
			rootLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
		}
		return rootLayout;
	}

	/**
	 * Set data for this item and update associated view, must be called every time data is set
	 * 
	 * @param handler UI handler
	 * @param data etc
	 */
	public void update(Handler handler, List<T> data, int position, int columnCount) {
		// Existing children are moved into the cache and detached, then reused in order while the
		// row is refilled.
		LinearLayout root = (LinearLayout) getView();
		
		for (int i = 0; i < root.getChildCount(); i++) {
			mViewCache.add(root.getChildAt(i));
		}
		root.removeAllViews();
		int filledDataCells = fillDataCells(handler, data, root, position * columnCount);
		// Pads short rows, e.g. 3 columns with 2 items add 1 stub, so cell widths stay the same
		// across rows.
		fillEmptyCells(root, columnCount - filledDataCells);
		// Views left in the cache were not reused by this row, so their cells are destroyed.
		for (View view : mViewCache) {
			if(view.getTag()instanceof BaseGridCell) {
				((BaseGridCell<T>)view.getTag()).destroy();
			}
		}
		mViewCache.clear();
	}

	void fillEmptyCells(LinearLayout root, int cells) {
		for (int i = 0; i < cells; i++) {
			root.addView(findOrCreateStub());
		}
	}

	int fillDataCells(Handler handler, List<T> data, LinearLayout root, int listPosition) {
		int idx = 0;
		for (T item : data) {
			View view = findOrCreateView(handler, item, listPosition + idx);
			// Width 0 with weight 1 splits the row width evenly between cells.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			view.setLayoutParams(lp);
			root.addView(view);
			idx++;
			
		}
		return idx;
	}
	
	private View findOrCreateStub() {
		View convertView = findInCache(null);
		if (convertView == null) {
			convertView = mItemCreator.createEmptyView();
		}
		return convertView;
	}

	private View findOrCreateView(Handler handler, T data, int position) {
		BaseGridCell<T> cell = null;
		View convertView = findInCache(data);
		if (convertView != null) {
			Object tag = convertView.getTag();
			if (tag instanceof BaseGridCell) {
				cell = (BaseGridCell<T>) tag;
			}
		}
		if (cell == null) {
			cell = mItemCreator.create(data);
			cell.getView().setTag(cell);
		}
		cell.update(handler, data, position);
		final BaseGridCell<T> cellRef = cell;
		// Replaced on every update, so a reused view always selects its current cell.
		cell.getView().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cellRef.onSelect();
			}
		});
		return cell.getView();
	}

	private View findInCache(T data) {
		View convertView = null;
		for (View v : mViewCache) {
			if (mItemCreator.isViewForData(v, data)) {
				convertView = v;
				break;
			}
		}
		// Removes the match so the same view cannot be handed out twice in one update; removing
		// null when nothing matched changes nothing.
		mViewCache.remove(convertView);
		return convertView;
	}
}
