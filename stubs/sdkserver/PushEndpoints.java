/*
 * Part of the SDK server stand-in (see SdkServer): push messages. Keeps each device's push token
 * (by client id and by the user it was last registered for), the messages sent to tokens, their
 * delivery receipts and open confirmations.
 */
package sdkserver;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PushEndpoints {

    private static final Map<String, String> tokensByClient = new ConcurrentHashMap<>();
    private static final Map<String, String> tokensByUser = new ConcurrentHashMap<>();
    /** msgId -> token it was sent to. */
    private static final Map<String, String> sentMessages = new ConcurrentHashMap<>();
    /** msgId -> userId that acknowledged delivery. */
    private static final Map<String, String> receipts = new ConcurrentHashMap<>();
    /** msgId -> actionType reported when the notification was opened. */
    private static final Map<String, String> openConfirmations = new ConcurrentHashMap<>();

    static void register(SdkServer server) {
        tokensByClient.clear();
        tokensByUser.clear();
        sentMessages.clear();
        receipts.clear();
        openConfirmations.clear();

        server.route("/v1/push_message/refresh_token.do", request -> {
            if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId", "userId", "accessToken")) {
                return SdkServer.reply(4001, "invalid sign");
            }
            String token = request.get("accessToken");
            if (token.isEmpty() || request.get("clientId").isEmpty()) {
                return SdkServer.reply(4002, "missing token or client");
            }
            tokensByClient.put(request.get("clientId"), token);
            if (!request.get("userId").isEmpty() && !"-1".equals(request.get("userId"))) {
                tokensByUser.put(request.get("userId"), token);
            }
            server.log("push token of client " + request.get("clientId") + " user " + request.get("userId") + ": " + token);
            return SdkServer.reply(200, "ok");
        });

        server.route("/v1/push_message/send_receipt.do", request -> {
            if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId", "userId", "msgId")) {
                return SdkServer.reply(4001, "invalid sign");
            }
            String msgId = request.get("msgId");
            if (!sentMessages.containsKey(msgId)) {
                return SdkServer.reply(4004, "no such message: " + msgId);
            }
            receipts.put(msgId, request.get("userId"));
            server.log("push receipt for " + msgId + " from user " + request.get("userId"));
            return SdkServer.reply(200, "ok");
        });

        server.route("/v1/push_message/open_message_confirm.do", request -> {
            if (!request.signedBy("appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId", "userId", "msgId",
                    "actionType", "osVersion", "systemVersion", "appVersion", "deeplinkType", "deeplink",
                    "language", "carrier", "wifi", "imei", "mac", "idfa", "idfv", "adsId", "androidId",
                    "deviceName", "deviceType", "model", "cpsChannel", "extInfo")) {
                return SdkServer.reply(4001, "invalid sign");
            }
            String msgId = request.get("msgId");
            if (!sentMessages.containsKey(msgId)) {
                return SdkServer.reply(4004, "no such message: " + msgId);
            }
            openConfirmations.put(msgId, request.get("actionType"));
            server.log("push opened " + msgId + " by user " + request.get("userId") + " action " + request.get("actionType"));
            return SdkServer.reply(200, "ok");
        });
    }

    /** The push token last registered for this user, or null. */
    public static String tokenOfUser(String userId) {
        return tokensByUser.get(userId);
    }

    /** Sends a message to a registered token (as the push service would) and returns its msgId. */
    public static String sendMessage(String token) {
        if (!tokensByClient.containsValue(token)) {
            throw new IllegalArgumentException("no device registered this token");
        }
        String msgId = UUID.randomUUID().toString().replace("-", "");
        sentMessages.put(msgId, token);
        return msgId;
    }

    /** The user who acknowledged delivery of this message, or null. */
    public static String receiptOf(String msgId) {
        return receipts.get(msgId);
    }

    /** The actionType reported when this message was opened, or null. */
    public static String openedAction(String msgId) {
        return openConfirmations.get(msgId);
    }
}
