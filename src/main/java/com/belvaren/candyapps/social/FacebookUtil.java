/*
 * Entry point for sharing to Facebook. load creates the authenticator and registers the queue
 * listener, and must run before update or shareUrl. shareUrl runs a share at once when the session
 * is valid; otherwise it queues the share and starts login. The queue is drained in order when
 * authentication succeeds and discarded when it fails. The host activity must forward
 * onActivityResult so the SDK can finish authorization.
 */
package com.belvaren.candyapps.social;

import android.app.Activity;
import android.content.Intent;

import com.facebook.android.Facebook;
import com.belvaren.candyapps.entities.FacebookShareEntity;

import java.util.LinkedList;

public class FacebookUtil {

    public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

    private FacebookAuthenticator facebookAuthenticator;
    /**
     * Shares waiting for login; every access is synchronized on the list itself.
     */
    private final LinkedList<PendingAction> actions = new LinkedList<PendingAction>();
    private Activity mActivity;
    private Facebook mFacebook;

    public FacebookUtil() {
        mFacebook = new Facebook(APP_ID);
    }

    public class ActionsAuthListener implements SessionEvents.AuthListener {
        @Override
        public void onAuthSucceed() {
            System.out.println("onAuthSucceed" );
            synchronized (actions) {
                // Runs queued actions first in, first out, each with the activity that is current
                // when authentication succeeds.
                while (!actions.isEmpty()) {
                    PendingAction action = actions.remove();
                    action.execute(mActivity);
                }
            }
        }

        @Override
        public void onAuthFail(String error) {
            System.out.println("onAuthFail " +error);
            synchronized (actions) {
                actions.clear();
            }
        }
    }

    public void load(Activity activity) {
        mActivity = activity;
        SessionEvents.addAuthListener(new ActionsAuthListener());
        facebookAuthenticator = new FacebookAuthenticator(activity, mFacebook);
    }

    public void update(Activity activity) {
        mActivity = activity;
        facebookAuthenticator.update(activity);
    }

    public void shareUrl(FacebookShareEntity shareInfo) {
        SharePendingAction action = new SharePendingAction(facebookAuthenticator, shareInfo);
        // If the session is valid, the share bypasses the queue entirely.
        if(mFacebook.isSessionValid()) {
            action.execute(mActivity);
        } else {
            synchronized (actions) {
                actions.add(action);
            }
            facebookAuthenticator.login();
        }
    }

    /**
     * The SDK completes its authorization flow only when the activity's result reaches it here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mFacebook.authorizeCallback(requestCode, resultCode, data);
    }
}
