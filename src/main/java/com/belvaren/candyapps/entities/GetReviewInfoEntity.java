/*
 * Response wrapper around one ReviewEntity, returned directly by getReview.
 */
package com.belvaren.candyapps.entities;

public class GetReviewInfoEntity extends BaseResponseEntity {
    private ReviewEntity review;

    public ReviewEntity getReview() {
        return review;
    }
}
