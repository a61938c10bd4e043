/*
 * Posts a link to the user's Facebook feed. execute builds the post fields from the share entity
 * and sends a POST to me/feed through the authenticator's async runner. WallPostRequestListener
 * receives the result on the runner's background thread, marks the action finished, and posts a
 * Toast to the authenticator's Handler.
 */
package com.belvaren.candyapps.social;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.belvaren.candyapps.entities.FacebookShareEntity;

import org.json.JSONObject;

public class SharePendingAction extends FacebookPendingAction {

    private final FacebookShareEntity shareInfo;

    /**
     * Written by the listener on the request thread and read through isFinished from other
     * threads, hence volatile.
     */
    private volatile boolean finished;

    public SharePendingAction(FacebookAuthenticator authenticator, FacebookShareEntity shareInfo) {
        super(authenticator);
        this.shareInfo = shareInfo;
    }

    @Override
    public void execute(final Context context) {
        // Reset so that a re-executed action reports unfinished until its new response arrives.
        finished = false;

        final Bundle bundle = new Bundle();
        bundle.putString("link", shareInfo.getUrl());

        // Optional fields are added only when non-empty. For example, an entity with a URL and a
        // name but no icon, text or description sends only link and name.
        if(!TextUtils.isEmpty(shareInfo.getIcon())) {
            bundle.putString("picture", shareInfo.getIcon());
        }
        if(!TextUtils.isEmpty(shareInfo.getText())) {
            bundle.putString("message", shareInfo.getText());
        }
        if(!TextUtils.isEmpty(shareInfo.getName())) {
            bundle.putString("name", shareInfo.getName());
        }
        if(!TextUtils.isEmpty(shareInfo.getUrlDescription())) {
            bundle.putString("description", shareInfo.getUrlDescription());
        }

        mAuthenticator.getAsyncRunner().request("me/feed", bundle, "POST", new WallPostRequestListener(context), null);
    }

    @Override
    public boolean isFinished() {
        return this.finished;
    }

    public class WallPostRequestListener extends FacebookPendingAction.ClientRequestListener {
        private Context context;

        public WallPostRequestListener(Context context) {
            this.context = context;
        }

        @Override
        void onSuccess(JSONObject json) {
            finished = true;
            // A Toast needs a Looper thread, so it is posted to the Handler instead of shown on
            // the request thread.
            mAuthenticator.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "Success", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        void onFailed(Exception e, final boolean isSessionExpired) {
            finished = true;

            mAuthenticator.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // An expired session gets the "try again later" wording, since the session was
                    // already logged out and the next share will ask for login.
                    Toast.makeText(context, isSessionExpired ? "Sorry. Couldn't share. Please try again later." : "Sorry. Couldn't share.", Toast.LENGTH_SHORT).show();
                }
            });
        }

        @Override
        public void onComplete(final String response, final Object state) {
            // super parses the response and calls onSuccess or onFailed before the raw response is
            // printed.
            super.onComplete(response, state);
            System.out.println("resp " + response);
        }
    }
}
