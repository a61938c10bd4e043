/*
 * Response for a page of short reviews, holding the total count, the has_below flag and the items
 * array that getItems exposes as a list.
 */
package com.belvaren.candyapps.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetReviewsEntity extends BaseResponseEntity {
    private int total;

    @SerializedName("has_below")
    private boolean hasBelow;
    private ReviewShortEntity[] items;
    private ArrayList<ReviewShortEntity> itemsList;

    public boolean isHasBelow() {
        return hasBelow;
    }

    public int getTotal() {
        return total;
    }


    /**
     * Copies items into an ArrayList once and caches it. It returns null, not an empty list, when
     * the response had no items array.
     */
    public ArrayList<ReviewShortEntity> getItems() {
        if (itemsList == null && items != null) {
            itemsList = new ArrayList<>(items.length);
            for (int i = 0; i < items.length; i++) {
                itemsList.add(items[i]);
            }
        }
        return itemsList;
    }

}
