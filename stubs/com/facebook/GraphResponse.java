/*
 * Stand-in for com.facebook.GraphResponse (Facebook Android SDK): the answer to one Graph API request,
 * either a JSON object or an error.
 */
package com.facebook;

import org.json.JSONObject;

public final class GraphResponse {

    private final GraphRequest request;
    private final JSONObject jsonObject;
    private final FacebookRequestError error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookRequestError error) {
        this.request = request;
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public GraphRequest getRequest() {
        return request;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
