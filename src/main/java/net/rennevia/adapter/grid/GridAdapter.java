/*
 * Lays a flat list of items out as rows of mColumnCount cells for a list view, one GridRowItem per
 * row. The item creator builds each row item and supplies view types from the row's data slice,
 * and getView() reuses a row item through the tag on a recycled view. Data changes from update()
 * are posted to mHandler, which edits mData and then notifies the view.
 */
package net.rennevia.adapter.grid;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.rennevia.adapter.ContinuosAdapter;

/**
 * Adapter that holds GridRowItems and handles refresh and append data operations
 *
 * @param <D> data type that is used for passing rows data to cells
 */
public class GridAdapter<D> extends BaseAdapter implements ContinuosAdapter {

    private static final int DEFAULT_COLUMN_COUNT = 1;
    List<D> mData;
    private GridItemCreator<D> mItemCreator;
    private int mColumnCount;
    private Handler mHandler;

    /**
     * Create adapter with context and item creator
     *
     * @param context     Android context
     * @param itemCreator creator for cells
     */
    public GridAdapter(Context context, GridItemCreator<D> itemCreator) {
        mItemCreator = itemCreator;
        mData = new ArrayList<D>();
        // The Handler binds to the looper of the thread that builds the adapter, so posted updates
        // run on that thread.
        mHandler = new Handler();
        mColumnCount = DEFAULT_COLUMN_COUNT;
    }

    @Override
    public int getCount() {
        int result = 0;
        if (mData != null) {
            // Row count is the item count divided by columns, rounded up: 7 items and 3 columns
            // give 2 full rows plus 1 partial row, so 3.
            int count = mData.size() / mColumnCount;
            if (mData.size() % mColumnCount != 0) {
                count++;
            }
            result = count;
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        return getRow(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridRowItem<D> item = null;
        List<D> rowData = getRow(position);
        // A recycled view carries its GridRowItem in its tag, so that row item is reused and only
        // its data changes.
        if (convertView != null) {
            Object tag = convertView.getTag();
            if (tag instanceof GridRowItem) {
                item = (GridRowItem<D>) tag;
            }
        }
        if (item == null) {
            item = mItemCreator.create(rowData);
            item.getView().setTag(item);
        }
        item.update(mHandler, rowData, position, mColumnCount);
        return item.getView();
    }

    @Override
    public void update(final List data, final boolean isAppend) {
        final List<D> list = mData;
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                // Without isAppend the old items are replaced; with it the new items are added
                // after the existing ones.
                if (!isAppend) {
                    list.clear();
                }
                list.addAll(data);
                notifyDataSetChanged();
            }

        });
    }

    private List<D> getRow(int position) {
        // Row 2 with 3 columns and 7 items gives subList(6, 7), one item; the slice is a view
        // backed by mData.
        int startPos = mColumnCount * position;
        int endPos = Math.min(mData.size(), mColumnCount * (position + 1));
        return mData.subList(startPos, endPos);
    }

    @Override
    public int getItemViewType(int position) {
        return mItemCreator.getType(getRow(position));
    }

    @Override
    public int getViewTypeCount() {
        return mItemCreator.getTypeCount();
    }

    public int getColumnCount() {
        return mColumnCount;
    }

    public void setColumnCount(int columnCount) {
        // Values below 1 become 1, which keeps the divisions in getCount() and
        // getListByGridPosition() from dividing by zero.
        this.mColumnCount = columnCount < 1 ? 1 : columnCount;
    }

    private int getListByGridPosition(int gridPosition) {
        return gridPosition / mColumnCount;
    }

    public int getItemPosition(D item) {
        return mData.indexOf(item);
    }

    public int getListPosition(D item) {
        // Converts a flat item index into a row index; an item that is not found gives -1, as in
        // getItemPosition().
        int position = mData.indexOf(item);
        return position < 0 ? -1 : getListByGridPosition(position);
    }

    @Override
    public List<D> getData() {
        return mData;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setData(List data) {
        // Unlike update(), this changes mData at once on the calling thread and does not notify
        // the view.
        mData.clear();
        mData.addAll(data);
    }

}
