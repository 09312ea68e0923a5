/*
 * Builds one tracking event: the constructors fill the event name, app id and sender, defaults
 * cover the user, server, device and session fields, and addUserDefine collects custom keys in
 * context. toString checks that the event name and app id are present, then turns every field into
 * JSON through BeanRefUtil.getFieldValueMap and fromMap. formatOutput renders the same fields as
 * one "key：value" line each, for display. post hands the event to its TrackEventHandler, which
 * decides how the event is sent.
 */
package com.wa.sdk.wa.track.model;

import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.BeanRefUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.wa.WASdkVersion;
import com.wa.sdk.wa.SdkException;
import com.wa.sdk.wa.TrackEventHandler;
import com.wa.sdk.wa.WASdkException;
import com.wa.sdk.wa.SdkException2;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event implements Serializable {
    private static final long serialVersionUID = 6846807934718750646L;

    protected String appId;
    protected String userId = "-1";
    protected String gameUserId = "-1";
    protected String serverId = "_unknown";
    protected String platform = "android";
    protected String deviceId = "_unknown";
    protected String fingerId = "_unknown";
    protected String sdkVersion = WASdkVersion.SDK_VER;
    protected String sessionId = "_unknown";
    protected String appSessionId = "_unknown";
    protected String event;
    /**
     * Taken when the object is created, not when post or toString runs, so an event built early
     * and sent later keeps its creation time.
     */
    protected long sdkTime = System.currentTimeMillis();
    protected float value;
    protected String publishChannel = "";
    protected String eventOrder = "";
    /**
     * Custom key/value pairs added through addUserDefine; a nested Map becomes a nested JSON
     * object in fromMap.
     */
    protected Map<String, Object> context = new HashMap<String, Object>();

    /**
     * Receives the event in post; it is left out of the JSON and the text output because fromMap
     * and formatOutput skip TrackEventHandler values.
     */
    private TrackEventHandler sender;

    public Event(String appId, String deviceId, TrackEventHandler sender, String eventName, float value) {
        this.appId = appId;
        this.sdkVersion = WASdkVersion.SDK_VER;
        this.sender = sender;

        this.event = eventName;
        this.value = value;

        this.deviceId = deviceId;
    }

    /**
     * Leaves deviceId as "_unknown" and value as 0 unless the setters change them.
     */
    public Event(String appId, TrackEventHandler sender, String eventName){
        this.appId = appId;
        this.sdkVersion = WASdkVersion.SDK_VER;
        this.sender = sender;

        this.event = eventName;
    }

    /**
     * 递归处理对象中的子Map
     */
    private JSONObject fromMap(Map<String, Object> map) {
        // Null values become empty strings so the key still appears, handlers are left out, and
        // each nested Map is converted recursively; for example {a=null, b={c=1}} gives
        // {"a":"","b":{"c":1}}.
        JSONObject jo = new JSONObject();
        Iterator keys = map.keySet().iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Object value = map.get(key);
            if (value == null) {
                value = "";
            } else if (value instanceof TrackEventHandler) {
                continue;
            } else if (value instanceof Map) {
                value = fromMap((Map<String, Object>) value);
            }
            // A JSONException drops only this one key; the loop goes on with the rest.
            try {
                jo.put(key, value);
            } catch (JSONException e) {
            }
        }
        return jo;
    }

    private String toJSON() {
        // Reads the object's fields as a name-to-value map, so the JSON keys are the field names.
        Map<String, Object> map = BeanRefUtil.getFieldValueMap(this);
        JSONObject jo = fromMap(map);
        return jo.toString();
    }

    private void validate(){
        // Both checks run before serialization, so toString throws SdkException instead of
        // producing JSON with no event name or no app id.
        if (StringUtil.isEmpty(this.event)) {
            throw new SdkException("eventName must be not null");
        }

        if (StringUtil.isEmpty(this.appId)) {
            throw new SdkException("appId must be not null");
        }
    }

    public Event addUserDefine(String key, String value){
        context.put(key, value);
        return this;
    }

    public Event addUserDefine(Map<String, Object> valueMap){
        // A null map changes nothing; keys that are already present get the new values.
        if (valueMap == null) {
            return this;
        }

        context.putAll(valueMap);
        return this;
    }

    public String formatOutput(){
        StringBuilder sb = new StringBuilder();
        Map<String, Object> map = BeanRefUtil.getFieldValueMap(this);
        Iterator<String> keys = map.keySet().iterator();
        String key;

        while(keys.hasNext()) {
            key = keys.next();
            // Field names starting with "shadow$" are dropped from the text output only; toJSON
            // does not filter them.
            if (key.startsWith("shadow$")) {
                continue;
            }

            Object value   = map.get(key);

            // A null value still prints its key with nothing after it, whereas toJSON writes an
            // empty string for it.
            if(value == null){
                sb.append(key).append("：");
                sb.append("\n");

                continue;
            } else if(value instanceof TrackEventHandler){
                continue;
            }else if(value instanceof Map){
                sb.append(key).append("：");
                value = fromMap((Map<String, Object>)value);
            } else {
                sb.append(key).append("：");
            }

            sb.append(value);
            sb.append("\n");
        }

        return sb.toString();
    }

    public String getAppId() {
        return appId;
    }

    /**
     * Returns the map itself, so changes made by the caller show up in the next toString or
     * formatOutput.
     */
    public Map<String, Object> getContext() {
        return context;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getEvent() {
        return event;
    }

    public String getFingerId() {
        return fingerId;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public String getPublishChannel() {
        return publishChannel;
    }

    public String getServerId() {
        return serverId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserId() {
        return userId;
    }

    public float getValue() {
        return value;
    }

    public WAResult post() throws WASdkException, SdkException2 {
        // Nothing is checked here; any validation happens only if the handler calls toString.
        return sender.handleEvent(this);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSessionId(String appSessionId){
        this.appSessionId = appSessionId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public Event setEventOrder(String eventOrder) {
        this.eventOrder = eventOrder;
        return this;
    }

    public void setFingerId(String fingerId) {
        this.fingerId = fingerId;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public void setPublishChannel(String publishChannel) {
        this.publishChannel = publishChannel;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValue(float value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Throws SdkException when the event name or the app id is empty, so logging an incomplete
        // event through toString also throws.
        this.validate();
        return this.toJSON();
    }
}
