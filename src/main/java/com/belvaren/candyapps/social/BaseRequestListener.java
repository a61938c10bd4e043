/*
 * Base for AsyncFacebookRunner request listeners that sends each of the four failure callbacks to
 * the error log with its stack trace. onComplete stays abstract for subclasses, and the state
 * object passed with a request is ignored on failure.
 */
package com.belvaren.candyapps.social;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Logs every failure of a Facebook request; subclasses only handle the answer in onComplete.
 */
public abstract class BaseRequestListener implements AsyncFacebookRunner.RequestListener {

    /**
     * Shared by all four handlers, so filtering the log by this tag shows every request failure.
     */
    private static final String TAG = "Facebook";

    @Override
    public void onFacebookError(FacebookError e, final Object state) {
        Log.e(TAG, e.getMessage(), e);
    }

    @Override
    public void onFileNotFoundException(FileNotFoundException e, final Object state) {
        Log.e(TAG, e.getMessage(), e);
    }

    @Override
    public void onIOException(IOException e, final Object state) {
        Log.e(TAG, e.getMessage(), e);
    }

    @Override
    public void onMalformedURLException(MalformedURLException e, final Object state) {
        Log.e(TAG, e.getMessage(), e);
    }
}
