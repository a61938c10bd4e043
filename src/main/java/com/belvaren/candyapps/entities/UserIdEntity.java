/*
 * Parses a user id by hand from a JSON object through the JsonEntity parse callback, and rejects
 * the response when the server reports an error.
 */
package com.belvaren.candyapps.entities;

import android.text.TextUtils;

import com.belvaren.cs.network.JsonEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UserIdEntity implements JsonEntity {
    private String id;

    public String getId() {
        return id;
    }

    @Override
    public void parse(JSONObject json) throws Exception {
        id = json.getString("user_id");
        int errorCode = json.getInt("error_code");
        if (errorCode != 0 || TextUtils.isEmpty(id))
            throw new JSONException("Token " + id + " is not valid or an error occured: " + json.optString("error_description"));
    }
}
