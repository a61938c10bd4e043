/*
 * Manages the Facebook session for one Facebook object. The constructor restores any stored
 * session and registers listeners that save the session when authentication succeeds and clear it
 * when logout finishes. login opens the authorization dialog only when no valid session exists,
 * and LoginDialogListener reports the dialog's outcome to SessionEvents. logout signals its start,
 * runs on AsyncFacebookRunner's background thread, and posts the finish signal back through
 * mHandler. All of these use the Activity last given to the constructor or update.
 */
package com.belvaren.candyapps.social;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FacebookAuthenticator {

    /**
     * Hands the Facebook object and whichever activity is current at that moment to
     * SessionStore.save; a failure is only printed.
     */
    public class SampleAuthListener implements SessionEvents.AuthListener {

        @Override
        public void onAuthSucceed() {
            System.out.println("onAuthSucceed");
            SessionStore.save(mFacebook, mActivity);
        }

        @Override
        public void onAuthFail(String error) {
            System.out.println("onAuthFail " +error);
        }
    }

    /**
     * Clears the stored session only when logout finishes, not when it begins.
     */
    public class SampleLogoutListener implements SessionEvents.LogoutListener {
        @Override
        public void onLogoutBegin() {
            System.out.println("onLogoutBegin" );
        }

        @Override
        public void onLogoutFinish() {
            System.out.println("onLogoutFinish" );
            SessionStore.clear(mActivity);

        }
    }
    private final Facebook mFacebook;
    private Activity mActivity;
    /**
     * Requested in every authorize call made by login.
     */
    private static final String[] sPermissions = new String[] { "share_item" };

    private AsyncFacebookRunner mAsyncRunner;
    private Handler mHandler;

    public FacebookAuthenticator(Activity activity, Facebook facebook) {
        mActivity = activity;
        mFacebook = facebook;
        // A Handler binds to the Looper of the thread that creates it, so posted logout callbacks
        // run on the thread that builds this object.
        mHandler = new Handler();
        mAsyncRunner = new AsyncFacebookRunner(facebook);
        SessionStore.restore(mFacebook, activity);
        // Each construction registers one more auth listener and one more logout listener with
        // SessionEvents.
        SessionEvents.addAuthListener(new SampleAuthListener());
        SessionEvents.addLogoutListener(new SampleLogoutListener());
    }

    /**
     * Call after the host activity is recreated, so later dialogs and session saves use the live
     * activity.
     */
    public void update(Activity activity) {
        mActivity = activity;
    }

    public void login() {
        // With a valid session this does nothing: no dialog opens and no LoginDialogListener
        // callback fires.
        if(!mFacebook.isSessionValid()) {
            mFacebook.authorize(mActivity, sPermissions, new LoginDialogListener());
        }
    }

    public void logout() {
        SessionEvents.onLogoutBegin();
        mAsyncRunner.logout(mActivity, new LogoutRequestListener());
    }

    public AsyncFacebookRunner getAsyncRunner() {
        return mAsyncRunner;
    }

    public Handler getHandler() {
        return mHandler;
    }

    private final class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            SessionEvents.onLoginSuccess();
            System.out.println("onComplete" );
        }

        @Override
        public void onFacebookError(FacebookError e) {
            SessionEvents.onLoginError(e.getMessage());
            System.out.println("onFacebookError " +e.getMessage());
        }

        @Override
        public void onError(DialogError e) {
            SessionEvents.onLoginError(e.getMessage());
            System.out.println("onError " +e.getMessage());
        }

        @Override
        public void onCancel() {
            // Cancellation is reported as a login error with a fixed message, not as a separate
            // outcome.
            SessionEvents.onLoginError("Action Canceled");
            System.out.println("onCancel");
        }
    }

    private class LogoutRequestListener extends BaseRequestListener {
        @Override
        public void onComplete(String response, Object state) {
            // callback should be run in the original thread,
            // not the background thread
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    SessionEvents.onLogoutFinish();
                }
            });
        }
    }
}
