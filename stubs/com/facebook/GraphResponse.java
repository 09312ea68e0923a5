/*
 * Stand-in for com.facebook.GraphResponse (Facebook Android SDK): the answer to one Graph API request,
 * either a JSON object or an error.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(JSONObject jsonObject, FacebookRequestError error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
