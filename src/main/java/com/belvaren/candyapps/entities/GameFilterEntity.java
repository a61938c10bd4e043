/*
 * A filter that also carries an array of tag filters and can report which of them are checked.
 */
package com.belvaren.candyapps.entities;

import java.util.ArrayList;

public class GameFilterEntity extends FilterEntity {
    private static final long serialVersionUID = -6146871681863238143L;
    FilterEntity[] gameTags;

    public GameFilterEntity() {
    }

    public void setGameTags(FilterEntity[] gameTags) {
        this.gameTags = gameTags;
    }

    public FilterEntity[] getGameTags() {
        return gameTags;
    }

    /**
     * Walks gameTags in order and collects every tag whose isChecked is true into a new list,
     * which is empty when none are checked. setGameTags must have been called first, because
     * iterating a null array throws NullPointerException.
     */
    public ArrayList<FilterEntity> getCheckedTags() {
        ArrayList<FilterEntity> tags = new ArrayList<>();
        for (FilterEntity item : gameTags) {
            if (item.isChecked())
                tags.add(item);
        }
        return tags;
    }
}
