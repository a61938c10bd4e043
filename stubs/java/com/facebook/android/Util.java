// Stand-in for the legacy Facebook SDK's Util: only parseJson, which reads a graph answer for real.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

    private Util() {
    }

    /**
     * Parses a graph answer; an answer carrying an "error" member is thrown as a FacebookError with
     * the error's message and type.
     */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        if (json.has("error")) {
            JSONObject error = json.optJSONObject("error");
            if (error != null) {
                throw new FacebookError(error.optString("message"), error.optString("type"));
            }
            throw new FacebookError(json.getString("error"), null);
        }
        return json;
    }
}
