/*
 * Shows the favorite apps stored in the local database as a grid. The first view of the instance
 * shows the progress and loads the favorites through the LoaderManager with a FavoritesLoader.
 * onLoadFinished turns the cursor into Application items, fills the grid, and shows either the
 * list or the empty view. updateView reads a cursor directly instead; it runs on every onStart and
 * whenever DeleteFavConfirmationDialog removes a favorite. Both paths tell FavoritesActivity
 * whether the list is empty, so that its menu can change.
 */
package com.belvaren.candyapps.fragments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.db.DatabaseUtils;
import com.belvaren.candyapps.db.FavoritesLoader;
import com.belvaren.candyapps.lib.R;
import com.belvaren.candyapps.list.items.ApplicationFullCell;
import com.belvaren.candyapps.ui.FavoritesActivity;

import java.util.ArrayList;
import java.util.List;

import net.rennevia.adapter.grid.BaseGridCell;
import net.rennevia.adapter.grid.GridAdapter;
import net.rennevia.adapter.grid.GridItemCreator;

public class FavoritesFragment extends RetainedListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    GridAdapter<Application> adapter;
    GridItemCreator<Application> itemCreator;

    private ProgressBar progressBar;

    private View emptyTextView;

    /**
     * Makes only the first view start the loader; onDestroy clears it.
     */
    private boolean initialized;

    private View footerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The instance, with its adapter and item creator, survives configuration changes.
        setRetainInstance(true);
        
        itemCreator = new GridItemCreator<Application>(getActivity()) {

            @Override
            public BaseGridCell<Application> create(Application data) {
                return new ApplicationFullCell(FavoritesFragment.this.getActivity());
            }
        };
        adapter = new GridAdapter<Application>(getActivity(), itemCreator);
    }

    /**
     * The retained item creator works on with the new activity.
     */
    @Override
    protected void onUpdateContext(Activity activity) {
        itemCreator.updateContext(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_favorites, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Refreshes the grid on every start, so favorites changed while the fragment was stopped
        // are shown.
        updateView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        initialized = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        progressBar = (ProgressBar) getView().findViewById(android.R.id.progress);
        emptyTextView = getView().findViewById(android.R.id.empty);
        adapter.setColumnCount(getResources().getInteger(R.integer.search_column_count));

        getListView().setCacheColorHint(Color.TRANSPARENT);
        getListView().setDividerHeight(0);
        getListView().setSelector(android.R.color.transparent);

        // The footer is inflated for each new list with the current activity, because the one of
        // an earlier view still belongs to that list.
        footerContainer = LayoutInflater.from(getActivity()).inflate(
                R.layout.favorites_footer, null);

        // Footer is added before setListAdapter, as ListView requires before API 19.
        getListView().addFooterView(footerContainer, null, false);

        // Set after the footer has been added, as the comment above requires.
        setListAdapter(adapter);

        if (!initialized) {
            getFavorites();
            initialized = true;
        }

    }

    @Override
    public void onClick(View v) {
        getView().setOnClickListener(null);
        getFavorites();
    }

    /**
     * Shows only the progress, hiding both the empty view and the list until onLoadFinished picks
     * one. For an existing loader with id 0, initLoader reuses it and delivers its last result
     * again instead of creating a new one.
     */
    private void getFavorites() {
        progressBar.setVisibility(View.VISIBLE);
        emptyTextView.setVisibility(View.GONE);
        getListView().setVisibility(View.GONE);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new FavoritesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        // The cursor is left open here because onLoadFinished data stays owned by the loader;
        // updateView, which opens its own cursor, closes it.
        List<Application> data = getAsList(c);
        adapter.update(data, false);

        progressBar.setVisibility(View.GONE);

        // Exactly one of the empty view and the list becomes visible: an empty list shows the
        // empty view, and any item shows the list.
        if (data.isEmpty()) {
            emptyTextView.setVisibility(View.VISIBLE);
        } else {
            getListView().setVisibility(View.VISIBLE);
        }

        updateMenu(data.isEmpty());
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The loader's cursor is no longer valid, so the grid is emptied.
        adapter.update(new ArrayList<Application>(), false);
    }

    public void updateView() {
        // Reads the favorites right away, without the loader, and closes the cursor itself; it
        // does not change the visibility of the progress, the empty view or the list.
        Cursor c = FavoritesLoader.getFavsCursor(getActivity());
        adapter.update(getAsList(c), false);
        // A null cursor counts as an empty list, the same as a cursor with no rows.
        updateMenu(c == null || c.getCount() == 0);
        if (c != null) {
            c.close();
        }
    }

    private void updateMenu(boolean isListEmpty) {
        // The menu is updated only inside FavoritesActivity. invalidateOptionsMenu is called only
        // from Honeycomb on, since the method exists only from that API level.
        if (getActivity() instanceof FavoritesActivity) {
            ((FavoritesActivity) getActivity()).setFavsListEmpty(isListEmpty);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                getActivity().invalidateOptionsMenu();
        }
    }

    /**
     * Maps every cursor row to an Application, starting at moveToFirst, so the cursor's earlier
     * position does not matter. A null or empty cursor gives an empty list.
     */
    private ArrayList<Application> getAsList(Cursor c) {
        ArrayList<Application> result = new ArrayList<Application>();
        if (c != null && c.moveToFirst()) {
            do {
                Application item = new Application();
                item.setId(DatabaseUtils.getString(c, "_id"));
                item.setName(DatabaseUtils.getString(c, "name"));
                item.setPrice(DatabaseUtils.getFloat(c, "price"));
                item.setRate(DatabaseUtils.getFloat(c, "rate"));
                item.setIconUrl(DatabaseUtils.getString(c, "icon"));
                item.setDescription(DatabaseUtils.getString(c, "short_desc"));
                item.setPackageName(DatabaseUtils.getString(c, "market_package_id"));

                // Only a stored value of exactly 1 marks a discount: 1 gives true, while 0 or 2
                // give false.
                item.setDiscount(DatabaseUtils.getInt(c, "price_drop") == 1);
                item.setOldPrice(DatabaseUtils.getFloat(c, "old_price"));

                result.add(item);
            } while (c.moveToNext());
        }

        return result;
    }
}
