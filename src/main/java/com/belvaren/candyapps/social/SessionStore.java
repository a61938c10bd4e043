package com.belvaren.candyapps.social;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.facebook.android.Facebook;

/**
 * Keeps the Facebook access token and its expiry time in SharedPreferences.
 */
public class SessionStore {

    private static final String PREFS = "facebook-session";
    private static final String TOKEN = "access_token";
    /**
     * Holds the value of getAccessExpires.
     */
    private static final String EXPIRES = "expires_in";

    /**
     * @return whether the token was written
     */
    public static boolean save(Facebook session, Context context) {
        Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(TOKEN, session.getAccessToken());
        editor.putLong(EXPIRES, session.getAccessExpires());
        // commit writes synchronously and returns false if the write fails.
        return editor.commit();
    }

    /**
     * Puts the stored token and expiry back into the client.
     *
     * @return whether the restored session is valid
     */
    public static boolean restore(Facebook session, Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // With nothing saved, the defaults null and 0 go into the session.
        session.setAccessToken(pref.getString(TOKEN, null));
        session.setAccessExpires(pref.getLong(EXPIRES, 0));
        return session.isSessionValid();
    }

    public static void clear(Context context) {
        Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
        // Removes both token and expiry. The Facebook object passed to restore keeps its own
        // values.
        editor.clear();
        editor.commit();
    }
}
