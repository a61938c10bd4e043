package com.belvaren.candyapps.settings;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Reads values from the application's manifest meta-data.
 */
public class Configuration {
    
    public static final String getProperty(Context context, String propertyName) {
        PackageManager packageManager = context.getPackageManager();
        // Returned as "" when the package lookup fails, but null when the key is absent, so
        // callers must handle both.
        String result = "";
        try {         
            // Throws NullPointerException if the manifest declares no meta-data at all, since
            // metaData is then null.
            result = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(propertyName);
        
        } catch (PackageManager.NameNotFoundException e) {}
        
        return result;
    }
    
    public static final boolean getBooleanProperty(Context context, String propertyName, boolean defaultValue) {
        PackageManager packageManager = context.getPackageManager();
        try {         
            // Returns the given default when the key is missing or the package lookup fails.
            defaultValue = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData.getBoolean(propertyName, defaultValue);
        
        } catch (PackageManager.NameNotFoundException e) {}
        
        return defaultValue;
    }
    
    public static final String getGACode(Context context) {
        return getProperty(context, "com.belvaren.candyapps.GA_KEY");
    }
    
    public static final String getReferrer(Context context) {
        return getProperty(context, "com.belvaren.candyapps.GA_REFERRER");
    }

    public static final boolean isUseAdlibs(Context context) {
        return getBooleanProperty(context, "com.belvaren.candyapps.USE_ADLIBS", false);
    }

}
