/*
 * Response wrapper holding the splash banner, returned unchanged by getBanner.
 */
package com.belvaren.candyapps.entities;

public class GetSplashBannerEntity extends BaseResponseEntity {
    SplashBannerEntity banner;

    public SplashBannerEntity getBanner() {
        return banner;
    }

}
