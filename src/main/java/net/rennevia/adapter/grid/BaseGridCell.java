package net.rennevia.adapter.grid;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Base class that represents cell in grid. Provides some convenience methods (like data access, basic adapter operations)
 *
 * @param <T> data class that represents single item
 */
public abstract class BaseGridCell<T> {

    protected Context mContext;

    private View rootLayout;
    private T mData;

    /**
     * Create item with context
     *
     * @param context Android context
     */
    public BaseGridCell(Context context) {
        mContext = context;
    }

    /**
     * Get layout resource id, that is used to inflate the actual Android View. This resource is inflated
     * on the first call to getView()
     *
     * @return layout resource id
     */
    protected abstract int getItemLayoutId();

    /**
     * Prepare all ui elements, that are used to display content. Called right after the layout is inflated
     */
    protected abstract void initLayout();

    /**
     * Return All inflated views for current item. Used by adapter to detect view update.
     *
     * @return Android View for item's data
     */
    public final View getView() {
        if (rootLayout == null) {
            // Inflated with a null parent, so layout params from the root tag of the layout are
            // not applied.
            rootLayout = LayoutInflater.from(mContext).inflate(getItemLayoutId(), null);
            // initLayout() runs only once per cell, right after the first inflation; later calls
            // reuse rootLayout.
            initLayout();
        }
        return rootLayout;
    }

    public T getData() {
        return mData;
    }

    /**
     * Set data without actual view update (for that additional call to getView() is required)
     *
     * @param data item data
     */
    protected void setData(T data) {
        mData = data;
    }

    /**
     * Set data for this item and update associated view, must be called every time data is set
     *
     * @param handler UI handler
     * @param data    etc
     */
    public void update(Handler handler, T data, int position) {
        setData(data);
        // Only ensures the view exists; subclasses override this to bind data to their views, and
        // the handler and position are unused here.
        getView();
    }

    /**
     * Called when user selects view of current item
     */
    public abstract void onSelect();

    /**
     * Called when item is no longer used. Can be used for correctly finalize item or manage views
     */
    public void destroy() {
    }

}
