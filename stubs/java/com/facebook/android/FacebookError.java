// Stand-in for the legacy Facebook SDK's FacebookError: an error answer from Facebook, with its type
// (for example "OAuthException").
package com.facebook.android;

public class FacebookError extends RuntimeException {

    private final String mErrorType;

    public FacebookError(String message, String errorType) {
        super(message);
        mErrorType = errorType;
    }

    public String getErrorType() {
        return mErrorType;
    }
}
