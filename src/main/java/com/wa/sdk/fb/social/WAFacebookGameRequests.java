/*
 * Requests the logged-in Facebook user's app requests from the Graph API, then turns each JSON
 * entry into a WAFBGameRequestData, with sender and recipient as Facebook WAUser objects,
 * optionally filtered by action type. The result reaches the callback, which may be null, either
 * at once when there is no token or later when the asynchronous request answers.
 */
package com.wa.sdk.fb.social;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.fb.FacebookConstants;
import com.wa.sdk.social.model.WAFBGameRequestData;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.user.model.WAUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Facebook game requests (Graph API app requests) of the logged in Facebook user.
 */
public class WAFacebookGameRequests {

    /**
     * Fetches the game requests sent to the current Facebook user. An empty actionType keeps them all,
     * otherwise only requests of that action type are delivered. The result is a WAFBGameRequestResult.
     */
    public void fetchRequests(Activity activity, final String actionType, final WACallback<WAFBGameRequestResult> callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // No token means no Facebook login, so no request is sent.
        if (accessToken == null) {
            if (callback != null) {
                callback.onError(WACallback.CODE_NOT_LOGIN, "Facebook user not login", null, null);
            }
            return;
        }
        Bundle parameters = new Bundle();
        // Only these fields are requested; any other field read from an entry would be absent.
        parameters.putString("fields", "id,message,created_time,action_type,from,to,data");
        new GraphRequest(accessToken, "me/apprequests", parameters, HttpMethod.GET, response -> {
            // A response with neither an error nor a JSON body still counts as a failure, with a
            // fixed message.
            if (response.getError() != null || response.getJSONObject() == null) {
                String msg = response.getError() == null ? "Fetch game requests failed" : response.getError().getErrorMessage();
                LogUtil.e(FacebookConstants.TAG, "WAFBGameRequests--" + msg);
                if (callback != null) {
                    callback.onError(WACallback.CODE_ERROR, msg, null, null);
                }
                return;
            }
            List<WAFBGameRequestData> requests = new ArrayList<>();
            JSONArray data = response.getJSONObject().optJSONArray("data");
            // A missing data array gives an empty, successful result.
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                // Entries that are not objects are skipped.
                if (item == null) continue;
                String type = item.optString("action_type");
                // Filter: an actionType of "send" keeps "SEND" entries, since case is ignored, and
                // drops "askfor"; with a null or empty actionType nothing is dropped.
                if (!StringUtil.isEmpty(actionType) && !actionType.equalsIgnoreCase(type)) continue;
                WAFBGameRequestData request = new WAFBGameRequestData();
                // optString yields an empty string for a missing field, so absent values become ""
                // rather than null.
                request.setId(item.optString("id"));
                request.setMessage(item.optString("message"));
                request.setCreatedTime(item.optString("created_time"));
                request.setActionType(type);
                request.setFrom(toUser(item.optJSONObject("from")));
                request.setTo(toUser(item.optJSONObject("to")));
                // The data field is kept as text for the caller to parse.
                request.setData(item.optString("data"));
                requests.add(request);
            }
            WAFBGameRequestResult result = new WAFBGameRequestResult();
            result.setCode(WACallback.CODE_SUCCESS);
            result.setMessage("success");
            result.addRequests(requests);
            if (callback != null) {
                callback.onSuccess(WACallback.CODE_SUCCESS, "success", result);
            }
        }).executeAsync();
    }

    private static WAUser toUser(JSONObject json) {
        // Returns null when the sender or recipient object is absent; only id and name are copied.
        if (json == null) return null;
        WAUser user = new WAUser("FACEBOOK");
        user.setId(json.optString("id"));
        user.setName(json.optString("name"));
        return user;
    }
}
