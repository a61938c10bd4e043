/*
 * Base for actions that need the Facebook authenticator. Its ClientRequestListener turns a raw
 * Graph API response into onSuccess with the parsed JSON, or into onFailed with a flag telling
 * whether the session expired.
 */
package com.belvaren.candyapps.social;

import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookPendingAction implements PendingAction {
    protected final FacebookAuthenticator mAuthenticator;

    public FacebookPendingAction(FacebookAuthenticator authenticator) {
        this.mAuthenticator = authenticator;
    }

    public abstract class ClientRequestListener extends BaseRequestListener {
        @Override
        public void onComplete(final String response, final Object state) {
            try {
                final JSONObject json = Util.parseJson(response);
                onSuccess(json);
            } catch (FacebookError e) {
                // An OAuthException means the token is no longer accepted, so the session is
                // logged out before failing with isSessionExpired true. Any other Facebook error,
                // or malformed JSON, fails with false.
                if ("OAuthException".equals(e.getErrorType())) {
                    mAuthenticator.logout();
                    onFailed(e, true);
                } else {
                    onFailed(e, false);
                }
            } catch (JSONException e) {
                onFailed(e, false);
            }
        }

        /**
         * Package-private, so subclasses that implement it must live in this package.
         */
        abstract void onSuccess(JSONObject jsonState);

        abstract void onFailed(Exception e, boolean isSessionExpired);
    }
}
