/*
 * Response wrapper exposing the suggestion strings array as deserialized, possibly null.
 */
package com.belvaren.candyapps.entities;

public class SuggestEntity extends BaseResponseEntity {
    private String[] items;

    public String[] getItems() {
        return items;
    }
}
