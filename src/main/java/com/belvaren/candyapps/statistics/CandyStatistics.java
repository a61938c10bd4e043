/*
 * Groups the app's analytics events by area into four inner helpers exposed as public fields. Each
 * helper calls the event methods inherited from Statistics with fixed event names and parameters.
 * Screen opens add the current orientation as a parameter. App-screen opens, downloads and splash
 * taps are also sent to the server through CandyConnectionManager.sendLog, where getSource turns
 * the numeric origin into a source label.
 */
package com.belvaren.candyapps.statistics;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.belvaren.candyapps.api.CandyConnectionManager;
import com.belvaren.statistics.Statistics;
import com.belvaren.statistics.StatisticsSender;

public class CandyStatistics extends Statistics {

    // ------------------------------- APPS LIST
    public class AppListStatistics {
        public void scrollDown() {
            event("APP_LIST_LOAD_DOWN");
        }

        public void scrollLeft() {
            event("APP_LIST_SCROLL_LEFT");
        }

        public void scrollRight() {
            event("APP_LIST_SCROLL_RIGHT");
        }
    }

    // ------------------------------- ACTIVITY
    public class ActivityStatistics {
        /**
         * Origin code for downloads started from the sales widget; getSource maps it to
         * "sales_widget".
         */
        public final static int APP_DOWNLOAD_WIDGET = -1;

        public void openAppsSection(Context context) {
            openScreen(context, "APP_LIST_SCREEN");
        }

        public void openApplicationInfo(Context context, String appId, int bannerSize) {
            String parameterName;
            String screenName;
            // Banner origins 1 to 3 get a featured screen name keyed by "detail_id". Anything
            // else, such as 0 or APP_DOWNLOAD_WIDGET, falls to "APP_SCREEN" keyed by "appId". For
            // example, bannerSize -1 records "APP_SCREEN" here and sends "sales_widget" to the
            // server.
            switch (bannerSize) {
                case AS_BANNER_BIG_SIZE:
                    screenName = "APP_SCREEN_FROM_BIG_FEATURED";
                    parameterName = "detail_id";
                    break;
                case AS_BANNER_NARROW_SIZE:
                    screenName = "APP_SCREEN_FROM_NARROW_FEATURED";
                    parameterName = "detail_id";
                    break;
                case AS_BANNER_HALFSIZE_SIZE:
                    screenName = "APP_SCREEN_FROM_HALFED_FEATURED";
                    parameterName = "detail_id";
                    break;
                default:
                    screenName = "APP_SCREEN";
                    parameterName = "appId";
                    break;
            }
            event(screenName, parameterName, appId);
            // The server log always uses "APP_SCREEN"; the origin goes in the source argument,
            // e.g. bannerSize 2 gives "featured_narrow".
            CandyConnectionManager.sendLog(context, appId, "APP_SCREEN", getSource(bannerSize));
        }

        private void openScreen(Context context, String code) {
            // Any orientation other than portrait, including an undefined one, is recorded as
            // landscape.
            final boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            event(code, "orientation", isPortrait ? "portrait" : "landscape");
        }

        public void openAboutUs(Context context) {
            openScreen(context, "ABOUT_US_SCREEN");
        }

        public void openCollection(Context context) {
            openScreen(context, "COLLECTION_SCREEN");
        }

        public void openCollectionSection(Context context) {
            openScreen(context, "COLLECTIONS_SCREEN");
        }

        public void openDiscount(Context context) {
            openScreen(context, "PRICEDROP_SCREEN");
        }

        public void openFilters(Context context) {
            openScreen(context, "FILTERS_SCREEN");
        }

        public void openFilterAppsSection(Context context) {
            openScreen(context, "FILTERS_SCREEN_APPS");
        }

        public void openFilterGamesSection(Context context) {
            openScreen(context, "FILTERS_SCREEN_GAMES");
        }

        public void openFilterTagsSection(Context context) {
            openScreen(context, "FILTERS_SCREEN_TAGS");
        }

        public void openMain(Context context) {
            openScreen(context, "MAIN_SCREEN");
        }

        public void openReview(Context context) {
            openScreen(context, "REVIEW_SCREEN");
        }

        public void openReviewSection(Context context) {
            openScreen(context, "REVIEWS_SCREEN");
        }

        public void openSearch(Context context) {
            openScreen(context, "SEARCH_SCREEN");
        }

        public void openSpecialsSection(Context context) {
            openScreen(context, "SPECIALS_SCREEN");
        }

        public void splashBannerTaped(Context context, String bannerId) {
            // Uses the two-argument event form with the banner id as the value; the server log
            // gets a null source.
            event("SPLASH_TAP", bannerId);
            CandyConnectionManager.sendLog(context, bannerId, "SPLASH_TAP", null);
        }

    }

    // ------------------------------- APP
    public class AppStatistics {
        public void onAddToFavorites() {
            event("APP_SCREEN_ADD_TO_FAV");
        }

        public void onDownload(Context context, String appId, int source) {
            // Only 0 counts as a plain download. For example, source -1 records
            // "APP_SCREEN_DOWNLOAD_FROM_FEATURED" here while the server log gets "sales_widget",
            // and source 0 gets "app_list" from getSource's default case.
            String screen = source == 0 ? "APP_SCREEN_DOWNLOAD" : "APP_SCREEN_DOWNLOAD_FROM_FEATURED";

            event(screen, "appId", appId);

            CandyConnectionManager.sendLog(context, appId, "APP_SCREEN_DOWNLOAD", getSource(source));
        }

        public void onFeedbackBug() {
            event("FEEDBACK_BUG");
        }

        public void onFeedbackIdea() {
            event("FEEDBACK_IDEA");
        }

        public void onFeedbackThanks() {
            event("FEEDBACK_THANKS");
        }

        public void onFollowFB() {
            event("FOLLOW_FB");
        }

        public void onFollowTwitter() {
            event("FOLLOW_TW");
        }

        public void onShowMore() {
            event("APP_SCREEN_SHOW_MORE");
        }

        public void onShowMoreComments() {
            event("APP_SCREEN_MORE_COMMENTS");
        }

        /**
         * Both rate-us answers share one event name and differ only in the "type" value.
         */
        public void rateUsNotNow() {
            event("RATE_US", "type", "not_now");
        }

        public void rateUsNow() {
            event("RATE_US", "type", "rate");
        }
    }

    // ------------------------------- FILTERS
    public class FilterStatistics {
        /**
         * The discount and price filters each share one event name; the show methods below pass
         * fixed type values through these two helpers.
         */
        public void clickDiscountsFiltered(String filterValue) {
            event("DISCOUNTS_FILTER", "type", filterValue);
        }

        public void clickPriceFiltered(String filterValue) {
            event("PRICE_FILTER", "type", filterValue);
        }

        public void filterApply() {
            event("FILTERS_SCREEN_ACCEPT");
        }

        public void filterReset() {
            event("FILTERS_SCREEN_RESET");
        }

        public void showDiscountsByDate() {
            clickDiscountsFiltered("DATE");
        }

        public void showDiscountsByPrice() {
            clickDiscountsFiltered("PRICE");
        }

        public void showDiscountsByRating() {
            clickDiscountsFiltered("RATING");
        }

        public void showPriceAll() {
            clickPriceFiltered("ALL");
        }

        public void showPriceFree() {
            clickPriceFiltered("FREE");
        }

        public void showPricePaid() {
            clickPriceFiltered("PAID");
        }
    }

    /**
     * Origin codes shared by the switches in openApplicationInfo and getSource; a value equal to
     * APP_DOWNLOAD_WIDGET or to another code would be a duplicate case label and would not
     * compile.
     */
    private static final int AS_BANNER_BIG_SIZE = 1;
    private static final int AS_BANNER_NARROW_SIZE = 2;
    private static final int AS_BANNER_HALFSIZE_SIZE = 3;

    //-------------------------------------------------------------------------

    public final ActivityStatistics activities;
    public final AppStatistics app;
    public final FilterStatistics filter;
    public final AppListStatistics appList;

    /**
     * All four helpers are created here, so the public fields are set once construction finishes.
     */
    public CandyStatistics(StatisticsSender sender) {
        super(sender);

        activities = new ActivityStatistics();
        app = new AppStatistics();
        filter = new FilterStatistics();
        appList = new AppListStatistics();
    }

    public void pressUp(String screen) {
        // Null or empty screen names are dropped without recording an event.
        if (!TextUtils.isEmpty(screen)) {
            event("TAP_UP", "screen", screen);
        }
    }

    /**
     * The three share taps use one event name and differ only in "type".
     */
    public void shareApplication() {
        event("TAP_SHARE", "type", "app");
    }

    public void shareCandyApps() {
        event("TAP_SHARE", "type", "candyapps");
    }

    public void shareReview() {
        event("TAP_SHARE", "type", "review");
    }

    /**
     * Maps an origin code to the server log's source label. -1 gives the sales widget, 1 to 3 give
     * the featured banner sizes, and every other value, including 0, gives "app_list".
     */
    private String getSource(int source) {
        switch (source) {
            case ActivityStatistics.APP_DOWNLOAD_WIDGET:
                return "sales_widget";
            case AS_BANNER_BIG_SIZE:
                return "featured_large";
            case AS_BANNER_NARROW_SIZE:
                return "featured_narrow";
            case AS_BANNER_HALFSIZE_SIZE:
                return "featured_small";
            default:
                return "app_list";
        }
    }
}
