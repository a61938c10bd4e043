/*
 * Holds the filter lists for three tabs (apps, games, tags) and persists the whole object with
 * Java serialization to the private file "cache". create restores the saved instance, the setters
 * fill it, and save writes it back. The checked state lives inside each FilterEntity. clearChecked
 * and getAppliedCount walk all three arrays, and clearChecked also walks each game's nested tags.
 * Read and write failures are only logged, so callers never see an exception.
 */
package com.belvaren.candyapps.settings;

import android.content.Context;
import android.util.Log;

import com.belvaren.candyapps.entities.FilterEntity;
import com.belvaren.candyapps.entities.GameFilterEntity;
import com.belvaren.candyapps.lib.R;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FilterCache implements Serializable {
    /**
     * Fixed so that a file saved earlier still deserializes after compatible class changes.
     * Changing it makes loadData fail and create return a fresh cache.
     */
    private static final long serialVersionUID = -4001070020204201034L;

    private FilterEntity[] apps;
    private FilterEntity[] games;
    private FilterEntity[] tags;
    
    public static final int TAB_APPS = 0;
    public static final int TAB_GAMES = 1;
    public static final int TAB_TAGS = 2;
    
    /**
     * Returns the cache saved earlier by save(), or a new empty instance when there is none.
     */
    public static FilterCache create(Context context){
        FilterCache data = null;              
        Object obj = loadData(context, "cache");
        // Also covers a null result, which loadData returns when the file is missing or
        // unreadable, and a file holding some other type.
        if (obj instanceof FilterCache) {
            data = (FilterCache) obj;
        } else {
            data = new FilterCache();
        }
        return data;
    }
    
    /**
     * The cache counts as filled only after all three setters have run with non-null arrays.
     */
    public boolean isCached() {
        return apps != null && games != null && tags != null;
    }

    public void clearChecked() {
        if (apps != null) {
            for (FilterEntity filter : apps) {                
                filter.setChecked(false);
            }
        }
        if (tags != null) {
            for (FilterEntity filter : tags) {                
                filter.setChecked(false);
            }
        }
        if (games != null) {
            for (FilterEntity filter : games) {
                filter.setChecked(false);
                // Every games entry is cast to GameFilterEntity, as the "all games" entry added by
                // setGames is.
                GameFilterEntity game = (GameFilterEntity)filter;
                if (game.getGameTags() != null) {
                    for (FilterEntity tag : game.getGameTags()) {
                        tag.setChecked(false);
                    }
                }
            }
        }
    }
    
    /**
     * Counts checked entries across the three top-level arrays, including an "all" entry if it is
     * checked. For example, 2 checked apps and 1 checked tag give 3. Nested game tags are not
     * counted.
     */
    public int getAppliedCount() {
        return getApplied(apps) + getApplied(games) + getApplied(tags);
    }
    
    public int getCurrentTab() {
        return TAB_APPS;
    }

    public FilterEntity[] getApps() {
        return apps;
    }

    /**
     * Prepends a synthetic "all apps" entry, so index 0 is always that entry and index i+1 is
     * filters[i]. For example, 3 filters give an array of length 4.
     */
    public void setApps(Context context, FilterEntity[] filters) {
    	FilterEntity allApps = new FilterEntity();
    	allApps.setName(context.getString(R.string.refine_all_apps));
        this.apps = new FilterEntity[filters.length + 1];
        apps[0] = allApps;
        for (int i = 0; i < filters.length; i++) {
            apps[i + 1] = filters[i];
        }
    }

    public FilterEntity[] getGames() {
        return games;
    }

    /**
     * Same layout as setApps, but the "all" entry is a GameFilterEntity, which keeps
     * clearChecked's cast valid for index 0.
     */
    public void setGames(Context context, FilterEntity[] filters) {
    	GameFilterEntity allGames = new GameFilterEntity();
    	allGames.setName(context.getString(R.string.refine_all_games));
        this.games = new FilterEntity[filters.length + 1];
        games[0] = allGames;
        for (int i = 0; i < filters.length; i++) {
            games[i + 1] = filters[i];
        }
    }

    public FilterEntity[] getTags() {
        return tags;
    }

    /**
     * Stored as given, with no "all" entry added.
     */
    public void setTags(FilterEntity[] tags) {
        this.tags = tags;
    }
    
    public void save(Context context) {
        saveData(context, "cache", this);
    }

    private int getApplied(FilterEntity[] filters) {
        int filterAppied = 0;
        if (filters != null) {
            for (FilterEntity f : filters) {
                if (f.isChecked()) {
                    filterAppied++;
                }
            }
        }
        return filterAppied;
    }
    
    /**
     * Overwrites the whole file on each call. Any failure, including a field that is not
     * serializable, is logged and dropped.
     */
    public static void saveData(Context context, String fileName, Object data) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.flush();
        } catch (Exception e) {
            Log.e("IO", "write error", e);
        } finally {
            // Closing the object stream also closes the file stream. The second close then does
            // nothing, but it still covers the case where the ObjectOutputStream constructor
            // threw.
            closeStream(oos);
            closeStream(fos);
        }
    }
    
    /**
     * Returns null on any failure, including a file that does not exist yet.
     */
    public static Object loadData(Context context, String fileName) {
        Object data = null;
        FileInputStream fis = null; 
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(fileName);
            ois = new ObjectInputStream(fis);
            data = ois.readObject();
        } catch (Exception e) {
            Log.e("IO", "read error", e);
        } finally {
            closeStream(ois);
            closeStream(fis);
        }
        
        return data;
    }
    
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e("IO", "Could not close stream", e);
            }
        }
    }
    
}
