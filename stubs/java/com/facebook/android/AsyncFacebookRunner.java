// Stand-in for the legacy Facebook SDK's AsyncFacebookRunner: graph requests are recorded in memory
// and answered at once on the calling thread with a made-up post id; nothing is sent.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class AsyncFacebookRunner {

    /** Every request made, as "METHOD path {param=value, ...}", oldest first. */
    public static final List<String> POSTS = Collections.synchronizedList(new ArrayList<String>());

    private static final AtomicInteger sLastId = new AtomicInteger();

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    /** Clears the session and reports completion with Facebook's "true" answer. */
    public void logout(Context context, RequestListener listener) {
        mFacebook.setAccessToken(null);
        mFacebook.setAccessExpires(0);
        listener.onComplete("true", null);
    }

    public void request(String graphPath, Bundle parameters, String httpMethod,
            RequestListener listener, Object state) {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        for (String key : parameters.keySet()) {
            params.put(key, parameters.get(key));
        }
        POSTS.add(httpMethod + " " + graphPath + " " + params);
        listener.onComplete("{\"id\":\"" + sLastId.incrementAndGet() + "\"}", state);
    }

    public static interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);
    }
}
