/*
 * Response for a page of collections, holding the total count, the has_below flag and the raw
 * items array that getItems turns into a list.
 */
package com.belvaren.candyapps.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GetCollectionsEntity extends BaseResponseEntity {
    @SerializedName("has_below")
    private boolean hasBelow;
    private int total;

    private CollectionShortEntity[] items;
    private List<CollectionShortEntity> itemsList;

    public GetCollectionsEntity() {
    }

    public boolean isHasBelow() {
        return hasBelow;
    }

    public int getTotal() {
        return total;
    }

    /**
     * On the first call, wraps items with Arrays.asList, so the list is fixed-size and backed by
     * the array. With no array it falls back to an empty ArrayList, so callers never get null.
     */
    public List<CollectionShortEntity> getItems() {
        if (itemsList == null && items != null)
            itemsList = Arrays.asList(items);
        else if (itemsList == null)
            itemsList = new ArrayList<>();

        return itemsList;
    }

}
