/*
 * Pairs two featured banner entities through plain getters and setters; each slot is null until
 * its setter is called.
 */
package com.belvaren.candyapps.entities;

public class FeaturedDoubleAppsEntity {
    private FeaturedAppEntity firstApp;
    private FeaturedAppEntity secondApp;


    public FeaturedAppEntity getFirstApp() { return firstApp; }

    public FeaturedAppEntity getSecondApp() { return secondApp; }


    public void setFirstApp(FeaturedAppEntity firstApp) { this.firstApp = firstApp; }

    public void setSecondApp(FeaturedAppEntity secondApp) { this.secondApp = secondApp; }

}
