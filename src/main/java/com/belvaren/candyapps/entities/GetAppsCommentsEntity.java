/*
 * Response for a page of comments, holding the total count, the has_below flag and the comments
 * array, which getComments exposes as a list.
 */
package com.belvaren.candyapps.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GetAppsCommentsEntity extends BaseResponseEntity {

    private int total;

    @SerializedName("has_below") private boolean hasBelow;

    private CommentEntity[] items;

    private ArrayList<CommentEntity> comments;


    public int getTotal() {
        return total;
    }

    public boolean hasBelow() {
        return hasBelow;
    }

    /**
     * Builds the list once from items and caches it, so later calls return the same mutable list.
     * A missing or empty array gives an empty list rather than null.
     */
    public ArrayList<CommentEntity> getComments() {
        if (comments == null) {
            comments = new ArrayList<>();
            if (items != null && items.length > 0) {
                for (int i = 0; i < items.length; i++)
                    comments.add(items[i]);
            }
        }

        return comments;
    }

}
