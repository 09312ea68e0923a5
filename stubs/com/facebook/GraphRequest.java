/*
 * Stand-in for com.facebook.GraphRequest (Facebook Android SDK). No network: the Graph API is played by
 * an in-memory store of game (app) requests kept in this class. Supported paths, as the Graph API has
 * them: POST {user-id}/apprequests (send a request to that user; params message, data, action_type,
 * object_id), GET me/apprequests (the requests sent to the token's user), GET and DELETE {request-id}.
 * Every call needs an access token; "me" is the token's user.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    /** App requests sent so far, in order; each is the Graph object the API returns. */
    private static final List<JSONObject> appRequests = new ArrayList<>();
    private static long nextRequestId = 100000000001L;

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    /** Answers on the main thread, as the SDK delivers callbacks there. */
    public void executeAsync() {
        // The request's own work also runs on the main thread in this stub, and nothing is
        // returned, while the SDK runs it on a background executor, returns a
        // GraphRequestAsyncTask and posts only the callback to the main thread.
        new Handler(Looper.getMainLooper()).post(() -> {
            GraphResponse response = executeAndWait();
            if (callback != null) callback.onCompleted(response);
        });
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null) {
            return error(104, "An access token is required to request this resource.");
        }
        String[] parts = graphPath.replaceAll("^/+|/+$", "").split("/");
        try {
            synchronized (appRequests) {
                if (parts.length == 2 && "apprequests".equals(parts[1])) {
                    String user = "me".equals(parts[0]) ? accessToken.getUserId() : parts[0];
                    if (httpMethod == HttpMethod.POST) return send(user);
                    if (httpMethod == HttpMethod.GET) return list(user);
                } else if (parts.length == 1) {
                    JSONObject request = find(parts[0]);
                    if (request == null) return error(100, "Unsupported get request. Object with ID '" + parts[0] + "' does not exist");
                    if (httpMethod == HttpMethod.GET) return new GraphResponse(request, null);
                    if (httpMethod == HttpMethod.DELETE) {
                        appRequests.remove(request);
                        return new GraphResponse(new JSONObject().put("success", true), null);
                    }
                }
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return error(2500, "Unknown path components: /" + graphPath);
    }

    private GraphResponse send(String recipient) throws JSONException {
        String objectId = String.valueOf(nextRequestId++);
        JSONObject request = new JSONObject();
        request.put("id", objectId + "_" + recipient);
        request.put("application", new JSONObject().put("id", accessToken.getApplicationId()));
        request.put("from", new JSONObject().put("id", accessToken.getUserId()));
        request.put("to", new JSONObject().put("id", recipient));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        request.put("created_time", format.format(new Date()));
        for (String key : new String[]{"message", "data", "action_type"}) {
            if (parameters.getString(key) != null) request.put(key, parameters.getString(key));
        }
        if (parameters.getString("object_id") != null) {
            request.put("object", new JSONObject().put("id", parameters.getString("object_id")));
        }
        appRequests.add(request);
        return new GraphResponse(new JSONObject().put("request", objectId).put("to", new JSONArray().put(recipient)), null);
    }

    private GraphResponse list(String user) throws JSONException {
        JSONArray data = new JSONArray();
        for (JSONObject request : appRequests) {
            if (user.equals(request.getJSONObject("to").getString("id"))) data.put(new JSONObject(request.toString()));
        }
        return new GraphResponse(new JSONObject().put("data", data), null);
    }

    private static JSONObject find(String id) throws JSONException {
        for (JSONObject request : appRequests) {
            if (id.equals(request.getString("id"))) return request;
        }
        return null;
    }

    private GraphResponse error(int code, String message) {
        return new GraphResponse(null, new FacebookRequestError(code, message));
    }
}
