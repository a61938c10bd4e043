/*
 * Response combining three arrays: collections, reviews and pricedrops. Each getter returns the
 * same array instance, with no copying or null handling.
 */
package com.belvaren.candyapps.entities;

import com.belvaren.candyapps.api.Application;

public class GetWidgetDataEntity extends BaseResponseEntity {
    private CollectionShortEntity[] collections;

    private ReviewShortEntity[] reviews;

    private Application[] pricedrops;


    public CollectionShortEntity[] getCollections() { return collections; }

    public ReviewShortEntity[] getReviews() { return reviews; }

    public Application[] getPricedrops() { return pricedrops; }

}
