package net.rennevia.adapter.grid;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

import net.rennevia.adapter.ContextHandler;

/**
 * Abstract creator class for grid items
 * 
 *
 * @param <T> Data class, that holds data for single cell 
 */
public abstract class GridItemCreator<T> implements ContextHandler {

	public GridItemCreator(Context context) {
		mContext = context;
	}

	/**
	 * Create cell for grid
	 * @param data data used for creating cell (e.g. cell could have different parameters based on some members of data)
	 * @return cell instance
	 */
	public abstract BaseGridCell<T> create(T data);
	
	private Context mContext;

	public Context getContext() {
		return mContext;
	}

	/**
	 * Get number of cell types that creator could produce
	 * @return number of types that could be used by creator
	 */
	public int getTypeCount() {
		return 1;
	}

	/**
	 * Get type of following data set
	 * @param data list to produce cells, whose type we will return
	 * @return type of following cells
	 */
	public int getType(List<T> data) {
		return 0;
	}
	/**
	 * Create GridRowItem based on row data
	 * @param data data, that will be passed to cells
	 * @return new row item
	 */
	public GridRowItem<T> create(List<T> data) {
		// The row data is ignored, so every row item is built the same way; override to vary it by
		// data.
		return new GridRowItem<T>(mContext, this);
	}

	/**
	 * Check if view is associated with some data. Used by row item when using cell cache.
	 * @param view view that we want to check
	 * @param data cell data, or null for an empty stub
	 * @return true if view is a cached view for this data
	 */
	public boolean isViewForData(View view, T data) {
		boolean result = false;
		if (view != null) {
			// Placeholder stubs are plain View instances, so an exact class-name match tells a
			// stub apart from a cell view.
			if (data == null && view.getClass().getName().equals(View.class.getName())) {
				result = true;
			}
			else if(data != null && !view.getClass().getName().equals(View.class.getName())) {
				// Any cell view counts as a match for any non-null data; cells that need different
				// layouts for different data must override this.
				result = true;
			}
		}
		return result;
	}
	
	

	public View createEmptyView() {
		View v = new View(mContext);
		// Zero width with weight 1 and height 1 gives the stub an equal share of the row, like a
		// data cell.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 1, 1.0f);
		v.setLayoutParams(lp);
		return v;
	}


	@Override
	public void updateContext(Context context) {
		if (context != null) {
			mContext = context;
		}
		else throw new IllegalArgumentException("context should not be null");
		
	}
}
