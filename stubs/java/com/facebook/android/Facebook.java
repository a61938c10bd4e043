// Stand-in for the legacy Facebook Android SDK client: sign-in completes at once as signed in with
// a local token; nothing is sent to Facebook.
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Facebook {

    /** How long a stand-in sign-in stays valid. */
    private static final long SESSION_LENGTH = 60L * 60L * 1000L;

    private String mAccessToken;
    private long mAccessExpires;

    /** The app id is not needed: nothing is sent anywhere. */
    public Facebook(String appId) {
    }

    /** A session is valid with a token that has no expiry (0) or has not expired yet. */
    public boolean isSessionValid() {
        return mAccessToken != null
                && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    /** Signs in at once: no dialog is shown and the listener hears of success before this returns. */
    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        mAccessToken = "stand-in-token-" + System.currentTimeMillis();
        mAccessExpires = System.currentTimeMillis() + SESSION_LENGTH;
        listener.onComplete(new Bundle());
    }

    /** Nothing to finish: authorize has already completed. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    public static interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }
}
