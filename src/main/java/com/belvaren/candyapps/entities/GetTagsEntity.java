/*
 * Response wrapper exposing the tag filters array as deserialized, without copying.
 */
package com.belvaren.candyapps.entities;

public class GetTagsEntity extends BaseResponseEntity {
    private FilterEntity[] items;

    public FilterEntity[] getItems() {
        return items;
    }
}
