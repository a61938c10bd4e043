/*
 * Reads values from the application's manifest meta-data, looked up by the app's own package name.
 * There is one generic string reader and one generic boolean reader, plus named accessors for
 * three fixed keys. Lookup failures are swallowed, never thrown.
 */
package com.belvaren.candyapps.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class Configuration {
    
    public static final String getProperty(Context context, String propertyName) {
        PackageManager packageManager = context.getPackageManager();
        // Returned as "" when the package lookup fails or there is no meta-data, but null when the key is absent, so
        // callers must handle both.
        String result = "";
        try {         
            // metaData is null when the manifest declares no meta-data at all.
            Bundle metaData = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                result = metaData.getString(propertyName);
            }
        
        } catch (PackageManager.NameNotFoundException e) {}
        
        return result;
    }
    
    /**
     * Falls back to defaultValue when the package lookup fails, when there is no meta-data, or
     * when the key is absent. Bundle.getBoolean does the last of these itself.
     */
    public static final boolean getBooleanProperty(Context context, String propertyName, boolean defaultValue) {
        PackageManager packageManager = context.getPackageManager();
        try {         
            Bundle metaData = packageManager.getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                defaultValue = metaData.getBoolean(propertyName, defaultValue);
            }
        
        } catch (PackageManager.NameNotFoundException e) {}
        
        return defaultValue;
    }
    
    /**
     * Can return "" or null, following getProperty's rules.
     */
    public static final String getGACode(Context context) {
        return getProperty(context, "com.belvaren.candyapps.GA_KEY");
    }
    
    public static final String getReferrer(Context context) {
        return getProperty(context, "com.belvaren.candyapps.GA_REFERRER");
    }

    /**
     * False unless the manifest sets this key to true.
     */
    public static final boolean isUseAdlibs(Context context) {
        return getBooleanProperty(context, "com.belvaren.candyapps.USE_ADLIBS", false);
    }

}
