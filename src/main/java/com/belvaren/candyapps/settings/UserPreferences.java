/*
 * Static accessors for one private SharedPreferences file. They hold the user token, splash banner
 * state, launch counter, per-screen tutorial flags, a messaging registration flag and id, and the
 * sync switch. Each writer commits synchronously before returning. Favorites are kept twice, as a
 * ", "-separated id string in the preferences and as rows in the favorites table of the content
 * provider, so add and delete update both. Sync is enabled only when the sync flag is on and a
 * token is stored, and that decides whether the sync service is started.
 */
package com.belvaren.candyapps.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.belvaren.candyapps.api.Application;
import com.belvaren.candyapps.db.Schema;
import com.belvaren.candyapps.ui.SyncAdapterService;

public class UserPreferences {

    /**
     * Every accessor uses this file name, so renaming it makes all previously stored values
     * unreachable.
     */
    public final static String PREF = "candy.pref";
    private static final String C2DM_REGISTRATION_ID = "c2dm_registration_id";
    private static final String EULA_ACCEPTED = "eula_accepted";
    private static final String SALES_WIDGET_ALERT_SHOWED = "sales_widget_alert_showed";
    private static final String NUMBER_OF_OPENINGS = "number_of_openings";

    private static final String TUTORIAL = "tutorial";
    private static final String C2DM = "c2dm";
    private static final String USER_TOKEN = "user_token";
    
    private static final String LAST_SPLASH_BANNER_ID = "last_splash_banner_id";
    private static final String LAST_SPLASH_BANNER_URL = "last_splash_banner_url";
    private static final String LAST_SPLASH_BANNER_IMAGE = "last_splash_banner_image";  
    private static final String LAST_SPLASH_BANNER_SHOWED = "last_splash_banner_showed";  
    private static final String LAST_SPLASH_BANNER_SHOW_TIMES = "last_splash_banner_show_times";  
    private static final String SPLASH_IMAGE_SAVED = "splash_image_saved";
    private static final String FAVORITES_APP_IDS = "favorites";
	private static final String SYNC_ENABLED = "syncEnabled";

    public static void saveUserToken(Context context, String token) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(USER_TOKEN, token);
        editor.commit();
    }

    public static String getUserToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // Null when no token was ever saved. isUserAuthenticated treats null and "" alike as
        // signed out.
        return pref.getString(USER_TOKEN, null);
    }

    public static void saveSplashBannerId(Context context, String id) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(LAST_SPLASH_BANNER_ID, id);
        editor.commit();
    }

    public static String getLastSplashBannerId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getString(LAST_SPLASH_BANNER_ID, null);
    }

    public static void saveSplashBannerUrl(Context context, String url) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(LAST_SPLASH_BANNER_URL, url);
        editor.commit();
    }

    public static String getLastSplashBannerUrl(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getString(LAST_SPLASH_BANNER_URL, null);
    }
    
    public static void saveSplashBannerImage(Context context, String name) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(LAST_SPLASH_BANNER_IMAGE, name);
        editor.commit();
    }

    public static String getLastSplashBannerImage(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getString(LAST_SPLASH_BANNER_IMAGE, null);
    }
    
    public static void saveSplashBannerShowTimes(Context context, int times) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(LAST_SPLASH_BANNER_SHOW_TIMES, times);
        editor.commit();
    }

    /**
     * Read-modify-write that starts from 0 when the key is absent. For example, 2 becomes 3.
     */
    public static void incrementSplashBannerShowed(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        int showed = pref.getInt(LAST_SPLASH_BANNER_SHOWED, 0);
        editor.putInt(LAST_SPLASH_BANNER_SHOWED, showed + 1);
        editor.commit();
    }

    /**
     * Resets the shown count, so isShowSplashBanner can allow another round of showings.
     */
    public static void zeroSplashBannerShowed(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(LAST_SPLASH_BANNER_SHOWED, 0);
        editor.commit();
    }

    public static boolean isSplashImageSaved(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(SPLASH_IMAGE_SAVED, false);
    }
    
    public static void setSplashImageSaved(Context context, boolean saved) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(SPLASH_IMAGE_SAVED, saved);
        editor.commit();
    }
    
    /**
     * True only when an image is saved and the shown count is below the limit. With a limit of 3,
     * a count of 2 gives true, and after one more increment it gives false. If no limit was ever
     * saved, the limit is 0, so the banner is never shown.
     */
    public static boolean isShowSplashBanner(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(SPLASH_IMAGE_SAVED, false)
                && pref.getInt(LAST_SPLASH_BANNER_SHOWED, 0) < pref.getInt(LAST_SPLASH_BANNER_SHOW_TIMES, 0);
    }

    public static void saveC2DMregistrationId(Context context, String id) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(C2DM_REGISTRATION_ID, id);
        editor.commit();
    }

    public static String getC2DMregistrationId(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getString(C2DM_REGISTRATION_ID, null);
    }

    public static boolean isEulaAccepted(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(EULA_ACCEPTED, false);
    }

    public static void setEulaAccepted(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(EULA_ACCEPTED, true);
        editor.commit();
    }

    public static boolean isSalesWidgetAlertShowed(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(SALES_WIDGET_ALERT_SHOWED, false);
    }

    public static void setSalesWidgetAlertShowed(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(SALES_WIDGET_ALERT_SHOWED, true);
        editor.commit();
    }

    public static int getNumberOfOpenings(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getInt(NUMBER_OF_OPENINGS, 0);
    }

    public static void incrementNumberOfOpenings(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(NUMBER_OF_OPENINGS, getNumberOfOpenings(context) + 1);
        editor.commit();

    }

    /**
     * Has no lower bound, so it goes below zero if called when the count is 0.
     */
    public static void decrementNumberOfOpenings(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(NUMBER_OF_OPENINGS, getNumberOfOpenings(context) - 1);
        editor.commit();

    }

    /**
     * Adds 10 to the stored count, for example 4 becomes 14.
     */
    public static void disableRateUsDialogOpenningCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(NUMBER_OF_OPENINGS, getNumberOfOpenings(context) + 10);
        editor.commit();
    }

    /**
     * The empty screen name makes the key just "tutorial".
     */
    public static boolean needShowAppTutorial(Context context) {
        return needShowTutorial(context, "");
    }

    public static void setAppTutorialShown(Context context) {
        setTutorialShown(context, "");
        
    }
    
    /**
     * The key is "tutorial" followed by the screen name. It defaults to true, so a screen whose
     * flag was never set still needs its tutorial.
     */
    public static boolean needShowTutorial(Context context, String screen) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(TUTORIAL + screen, true);
    }

    public static void setTutorialShown(Context context, String screen) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(TUTORIAL + screen, false);
        editor.commit();
    }
    
    /**
     * Defaults to true until setC2DMregistered stores false.
     */
    public static boolean needRegisterC2DM(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(C2DM, true);
    }

    public static void setC2DMregistered(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(C2DM, false);
        editor.commit();
    }
    
    /**
     * An empty or null id is rejected first. Otherwise the stored string is split on ", " and
     * compared exactly. For example, "12, 40" matches "40" but not "4". An empty store splits into
     * a single "" entry, which cannot match because empty ids were already excluded.
     */
    public static boolean inFavoriteApps(Context context, String id) {        
        if (!TextUtils.isEmpty(id)) {
            for (String favoriteId : getFavoriteApps(context).split(", ")) {
                if (id.equals(favoriteId)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    private static String getFavoriteApps(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getString(FAVORITES_APP_IDS, "");
    }
    
    public static void addAppToFavorites(Context context, Application appInfo) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        String favs = getFavoriteApps(context);

        // Adds the separator only when the string is non-empty, so "" becomes "12" and then "12,
        // 40".
        editor.putString(FAVORITES_APP_IDS, favs
                + (TextUtils.isEmpty(favs) ? "" : ", ") + appInfo.getId());

        // Record in db
        ContentValues favV = new ContentValues();
        // Numeric fields are stored as strings through "" concatenation, and the discount flag is
        // stored as 1 or 0.
        favV.put("timestamp", System.currentTimeMillis());
        favV.put("_id", appInfo.getId());
        favV.put("name", appInfo.getName());
        favV.put("price", "" + appInfo.getPrice());
        favV.put("rate", "" + appInfo.getRate());
        favV.put("icon", appInfo.getIconUrl());
        favV.put("short_desc", appInfo.getDescription());
        favV.put("market_package_id", appInfo.getPackageName());
        favV.put("price_drop", appInfo.isDiscount() ? 1 : 0);
        favV.put("old_price", "" + appInfo.getOldPrice());

        context.getContentResolver().insert(Schema.uri.favorites,
                favV);

        // The preference change is committed only after the row insert has returned.
        editor.commit();

    }
    
    public static void deleteAppFromFavorites(Context context, String id) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        String[] fav = getFavoriteApps(context).split(", ");
        StringBuilder newFavs = new StringBuilder();        
        // Drops every occurrence of id and rejoins the rest with ", ". For example, removing 40
        // from "12, 40, 7" gives "12, 7".
        for (int i = 0; i < fav.length; i++) {
            if (!fav[i].equals(id)) {
                newFavs.append(TextUtils.isEmpty(newFavs) ? "" : ", ").append(fav[i]);
            }
        }
        editor.putString(FAVORITES_APP_IDS, newFavs.toString());
        
        context.getContentResolver().delete(Schema.uri.favorites, "_id = ?", new String[] { id });

        editor.commit();        
    }
    
    public static void deleteAllFavorites(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();        
        editor.putString(FAVORITES_APP_IDS, "");        
        // A null selection deletes every row in the favorites table.
        context.getContentResolver().delete(Schema.uri.favorites, null, null);
        
        editor.commit();        
    }

    public static boolean isUserAuthenticated(Context context) {
        return !TextUtils.isEmpty(getUserToken(context));
    }

	/**
	 * Defaults to true, so sync is on until it is explicitly turned off.
	 */
	public static boolean isSyncEnabled(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        return pref.getBoolean(SYNC_ENABLED, true);
	}

	/**
	 * Requires both the sync flag and a non-empty user token.
	 */
	public static boolean isAccountSyncEnabled(Context context) {	
		return isSyncEnabled(context) && isUserAuthenticated(context);
	}

	public static void setSyncEnabled(Context context, boolean enabled) {
        SharedPreferences pref = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(SYNC_ENABLED, enabled);
        editor.commit();	    
	}
	
    public static void startSyncServiceIfEnabled(Context context) {
        if (isAccountSyncEnabled(context)) {
            controlSyncService(context, true);
        }
    }

    public static void startSyncService(Context context) {
        controlSyncService(context, true);
    }

    /**
     * Passing false does nothing, because only starting is handled.
     */
    public static void controlSyncService(Context context, boolean start) {
        Intent i = new Intent(context, SyncAdapterService.class);
        if (start) {
            context.startService(i);
        }
    }
}
