/*
 * Notification holding a raw type string, text and an image; getType maps the string onto one of
 * three int constants.
 */
package com.belvaren.candyapps.entities;

public class NotificationEntity {
    private String type;
    private String text;
    private String image;


    private static final String COLLECTIONS = "collections", REVIEWS = "reviews", ALL = "all";

    public static final int COLLECTION_TYPE = 0, REVIEW_TYPE = 1, ALL_TYPE = 2;

    /**
     * Matches exact lowercase strings: "collections" gives 0 and "reviews" gives 1. Anything else,
     * including null or an unknown value, falls to ALL_TYPE (2).
     */
    public int getType() {
        int typeNum;
        if (COLLECTIONS.equals(type)) {
            typeNum = COLLECTION_TYPE;
        } else if (REVIEWS.equals(type)) {
            typeNum = REVIEW_TYPE;
        } else {
            typeNum = ALL_TYPE;
        }
        return typeNum;
    }

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

}
