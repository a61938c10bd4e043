// Stand-in for the legacy Facebook SDK's DialogError: the error a sign-in dialog reports.
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
