/*
 * Loads apps that match a filter selection, page by page, into the adapter. One shared
 * RequestParams holds the screen grid, payment type, column, current row and filter ids. The
 * setters write straight into it, and applyParams turns a FilterCache's checked entries into
 * categories, supertags and per-game tags. get() restarts at row 0, and each reply that reports
 * more rows advances the row by one, so getNext() asks for the following row. cancel() interrupts
 * the pending request.
 */
package com.belvaren.candyapps.api.accessors;

import android.content.Context;
import android.os.AsyncTask;

import com.belvaren.candyapps.RequestParams;
import com.belvaren.candyapps.api.BaseRequestCallback;
import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.candyapps.entities.ApplicationEntity;
import com.belvaren.candyapps.entities.FilterEntity;
import com.belvaren.candyapps.entities.GameFilterEntity;
import com.belvaren.candyapps.settings.FilterCache;

import java.util.ArrayList;
import java.util.HashMap;

import net.rennevia.adapter.ContinuosAdapter;
import net.rennevia.adapter.data.BaseDataAccessor;

public class FilterAppAccessor extends BaseDataAccessor<ApplicationEntity> {
    /**
     * Package-visible and also returned by getParam(), so changes made outside this class alter
     * the next request.
     */
    RequestParams param = new RequestParams();
    private boolean hasNext;
    private AsyncTask<?, ?, ?> dataTask;

    public FilterAppAccessor(Context context, ContinuosAdapter adapter) {
        super(context, adapter);
    }

    @Override
    public void get() {
        // The row acts as a page counter: get() restarts it at 0 and each reply with more data
        // increments it.
        param.setRow(0);
        getPage(true);
    }

    private void getPage(final boolean append) {
        onRequestStart();
        dataTask = CandyConnectionManager.getApps(mContext, param, new BaseRequestCallback<ApplicationEntity>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                onRequestError("", e);
            }

            @Override
            public void onResult(ApplicationEntity object) {
                // The row is bumped only when the server reports more rows and a nonzero total.
                // Row 0 becomes 1 after a first page with more below. Otherwise the row stays put
                // and hasNext() turns false.
                hasNext = object.hasBelow() && object.getTotal() > 0;
                if (hasNext)
                    param.setRow(param.getRow() + 1);
                mAdapter.update(object.getAppList(), append);
                onRequestComplete(object);
            }
        });
    }

    @Override
    public boolean hasNext() {
        return hasNext;
    }

    @Override
    public void getNext() {
        getPage(true);
    }

    @Override
    public boolean hasPrev() {
        return false;
    }

    @Override
    public void getPrev() {

    }

    public void setPage(int page) {
        //overriding column value
        param.setColumn(page);
    }

    public void setPaymentType(int paymentType) {
        param.setFree(paymentType);
    }

    public void setColumnCount(int count) {
        param.setScreenColumnCount(count);
    }

    /**
     * setDownloadedPages and getDownloadedPages write and read the same row counter that paging
     * advances.
     */
    public void setDownloadedPages(int count) {
        param.setRow(count);
    }

    public int getDownloadedPages(){
        return param.getRow();
    }

    public void setRowCount(int count) {
        param.setScreenRowCount(count);
    }

    public void setDataCache(FilterCache dataCache) {
        applyParams(dataCache, param);
    }

    public RequestParams getParam() {
        return param;
    }

    public void cancel() {
        if (dataTask != null) {
            dataTask.cancel(true);
            dataTask = null;
        }
    }

    /**
     * Copies a FilterCache's checked entries into the params, and a null cache changes nothing.
     * Supertags are rewritten only if the cache has a tag array. Categories and tags are always
     * rewritten, and each is set to null when nothing is selected.
     */
    public static void applyParams(FilterCache dataCache, RequestParams param) {
        if (dataCache != null) {
            FilterEntity superTags[] = dataCache.getTags();
            if (superTags != null) {
                ArrayList<Integer> superTagList = new ArrayList<>();
                for (FilterEntity filter : superTags)
                    if (filter.isChecked())
                        superTagList.add(filter.getId());

                if (!superTagList.isEmpty())
                    param.setSupertags(superTagList.toArray(new Integer[superTagList.size()]));
                else
                    param.setSupertags(null);
            }

            FilterEntity apps[] = dataCache.getApps();
            boolean chooseAll = false;
            ArrayList<Integer> categoryList = new ArrayList<>();
            if (apps != null) {
                for (FilterEntity filter : apps) {
                    // The first app entry, matched by reference, acts as select-all. When it is
                    // checked, it is skipped itself and every later entry is added whatever its
                    // own state. With the first entry checked and entries 5 and 7 unchecked,
                    // categories get 5 and 7.
                    if ((filter == apps[0]) && filter.isChecked()) {
                        chooseAll = true;
                    } else if (chooseAll || filter.isChecked())
                        categoryList.add(filter.getId());
                }
            }
            HashMap<Integer, Integer[]> tags = new HashMap<>();

            FilterEntity games[] = dataCache.getGames();
            if (games != null) {
                // A checked first game entry likewise adds every other game id, and in that case
                // no per-game tags are collected.
                if ((games.length > 0) && games[0].isChecked())
                    for (int i = 1; i < games.length; i++) {
                        categoryList.add(games[i].getId());
                    } else {
                    for (FilterEntity game : games) {
                        if (game.isChecked()) {
                            // Each checked game must be a GameFilterEntity, or the cast throws.
                            // Its checked tags are stored in the map under the game id. A game
                            // with no checked tags is still added as a category but gets no map
                            // entry.
                            GameFilterEntity gameFilter = (GameFilterEntity) game;
                            FilterEntity gameTags[] = gameFilter.getGameTags();
                            if (gameTags != null) {
                                ArrayList<Integer> gameTagList = new ArrayList<>();
                                for (FilterEntity tag : gameTags)
                                    if (tag.isChecked())
                                        gameTagList.add(tag.getId());
                                if (!gameTagList.isEmpty()) {
                                    Integer tagArr[] = gameTagList.toArray(new Integer[gameTagList.size()]);
                                    tags.put(gameFilter.getId(), tagArr);
                                }
                            }
                            categoryList.add(game.getId());
                        }
                    }
                }
            }

            if (!categoryList.isEmpty())
                param.setCategories(categoryList.toArray(new Integer[categoryList.size()]));
            else
                param.setCategories(null);
            if (!tags.isEmpty())
                param.setTags(tags);
            else
                param.setTags(null);
        }
    }


}
