/*
 * Part of the SDK server stand-in (see SdkServer): the event endpoints. It keeps every tracked event
 * it receives (POST /track/v3.do, JSON) and the events waiting to be re-sent to a user's device (ROI
 * backfill: wait_send_event.do lists them, send_event_callback.do confirms them).
 */
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrackEndpoints {

    /** An event the server wants a user's device to track again. */
    private static class PendingEvent {
        final long recordId;
        final String userId;
        final String eventName;
        final double price;
        final String currencyType;
        String status = "0";

        PendingEvent(long recordId, String userId, String eventName, double price, String currencyType) {
            this.recordId = recordId;
            this.userId = userId;
            this.eventName = eventName;
            this.price = price;
            this.currencyType = currencyType;
        }
    }

    private static final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());
    private static final Map<Long, PendingEvent> pending = Collections.synchronizedMap(new LinkedHashMap<>());
    private static long nextRecordId;

    static void register(SdkServer server) {
        events.clear();
        pending.clear();
        nextRecordId = 1000;

        server.route("/track/v3.do", request -> {
            JsonObject event = request.json();
            if (!SdkServer.APP_ID.equals(SdkServer.string(event, "appId"))) {
                throw new IllegalArgumentException("unknown appId");
            }
            String name = SdkServer.string(event, "event");
            if ("ghw_user_create".equals(name) || "ghw_user_info_update".equals(name)) {
                JsonObject context = event.getAsJsonObject("context");
                String sign = SdkServer.md5(SdkServer.APP_ID + SdkServer.APP_KEY + SdkServer.string(event, "userId")
                        + SdkServer.string(event, "serverId") + SdkServer.string(event, "deviceId"));
                if (context == null || !sign.equalsIgnoreCase(SdkServer.string(context, "osign"))) {
                    throw new IllegalArgumentException("invalid sign");
                }
            }
            events.add(event);
            server.log("event " + name + " user " + SdkServer.string(event, "userId") + " role " + SdkServer.string(event, "gameUserId"));
            return SdkServer.reply(200, "ok");
        });

        server.route("/v1/event/send/wait_send_event.do", request -> {
            if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "sdkVer", "=android", "os", "=android", "=android",
                    "clientId", "userId")) {
                return SdkServer.reply(4001, "invalid sign");
            }
            JsonArray data = new JsonArray();
            synchronized (pending) {
                for (PendingEvent p : pending.values()) {
                    if (!p.userId.equals(request.get("userId")) || !"0".equals(p.status)) continue;
                    JsonObject item = new JsonObject();
                    item.addProperty("eventRecordId", p.recordId);
                    item.addProperty("eventName", p.eventName);
                    JsonObject params = new JsonObject();
                    params.addProperty("price", p.price);
                    params.addProperty("currencyType", p.currencyType);
                    item.add("eventParams", params);
                    data.add(item);
                }
            }
            JsonObject reply = SdkServer.reply(200, "ok");
            reply.add("data", data);
            return reply;
        });

        server.route("/v1/event/send/send_event_callback.do", request -> {
            if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "sdkVer", "=android", "os", "=android", "=android",
                    "eventRecordId", "status")) {
                return SdkServer.reply(4001, "invalid sign");
            }
            String[] ids = request.get("eventRecordId").split(",");
            String[] statuses = request.get("status").split(",");
            if (ids.length != statuses.length) {
                return SdkServer.reply(4002, "eventRecordId and status differ in length");
            }
            for (int i = 0; i < ids.length; i++) {
                PendingEvent p = pending.get(Long.parseLong(ids[i].trim()));
                if (p != null) p.status = statuses[i].trim();
            }
            server.log("event callback " + request.get("eventRecordId") + " status " + request.get("status"));
            return SdkServer.reply(200, "ok");
        });
    }

    // --- state read and set by tests and other modules ---

    /** Every event received so far, in order. */
    public static List<JsonObject> events() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** The events received so far with this name. */
    public static List<JsonObject> events(String name) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject event : events()) {
            if (name.equals(SdkServer.string(event, "event"))) found.add(event);
        }
        return found;
    }

    /** Queues an event for the user's device to track again after its next login; returns its record id. */
    public static synchronized long addPendingEvent(String userId, String eventName, double price, String currencyType) {
        long id = nextRecordId++;
        pending.put(id, new PendingEvent(id, userId, eventName, price, currencyType));
        return id;
    }

    /** "0" while waiting, else the status the device confirmed; null for an unknown record. */
    public static String pendingStatus(long recordId) {
        PendingEvent p = pending.get(recordId);
        return p == null ? null : p.status;
    }
}
