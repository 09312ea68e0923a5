// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase:firebase-messaging):
// a message read from the extras of a com.google.firebase.MESSAGING_EVENT intent, as FCM
// delivers it: "from", "collapse_key", "google.sent_time" and the data payload (every other key).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no getMessageId, getNotification, getTtl or getMessageType, which FCM's RemoteMessage
 * offers.
 */
public final class RemoteMessage {

    private final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public long getSentTime() {
        Object sentTime = bundle.get("google.sent_time");
        if (sentTime instanceof Long) {
            return (Long) sentTime;
        }
        if (sentTime instanceof String) {
            try {
                return Long.parseLong((String) sentTime);
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public Map<String, String> getData() {
        if (data == null) {
            data = new HashMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !"from".equals(key) && !"message_type".equals(key)
                        && !"collapse_key".equals(key)) {
                    data.put(key, (String) value);
                }
            }
        }
        return data;
    }
}
