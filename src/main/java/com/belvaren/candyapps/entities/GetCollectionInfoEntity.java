/*
 * Response wrapper around a single CollectionEntity, returned as is by getCollection.
 */
package com.belvaren.candyapps.entities;

public class GetCollectionInfoEntity extends BaseResponseEntity {
    private CollectionEntity collection;

    public CollectionEntity getCollection() {
        return collection;
    }
}
