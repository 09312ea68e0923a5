/*
 * Part of the SDK server stand-in (see SdkServer): account deletion and the user center. A deletion
 * request marks the account (apply date, delete date after the online parameter
 * accountDeleteBufferDays, 15 by default); while marked, logins answer 4084 (UserEndpoints). A
 * revocation clears the mark. Each user gets one character id, issued on first request and kept.
 */
package sdkserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeletionEndpoints {

    private static final Map<String, String> characterIds = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();

    static void register(SdkServer server) {
        characterIds.clear();

        // UserAccountApi.applyDeletion (HttpTask type 0): appId, appKey, sdkVer, "android", os,
        // "android", "android", clientId, ghwToken, userId
        server.route("/v1/game/user/delete_apply.do", request -> {
            JsonObject bad = check(request, "ghwToken", "userId");
            if (bad != null) return bad;
            UserEndpoints.Account account = UserEndpoints.userForToken(request.get("userId"), request.get("ghwToken"));
            if (account == null) return SdkServer.reply(4014, "token invalid");
            Object days = CoreEndpoints.parameters.getOrDefault("accountDeleteBufferDays", 15);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            Calendar calendar = Calendar.getInstance();
            String applyDate = format.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, Integer.parseInt(String.valueOf(days)));
            account.deleteApplyDate = applyDate;
            account.deleteDate = format.format(calendar.getTime());
            server.log("deletion applied for user " + account.userId + ": delete on " + account.deleteDate);
            JsonObject answer = SdkServer.reply(200, "ok");
            answer.addProperty("apply_date", account.deleteApplyDate);
            answer.addProperty("delete_date", account.deleteDate);
            return answer;
        });

        // UserAccountApi.cancelDeletion (HttpTask type 0): the common parts, then userId
        server.route("/v1/game/user/delete_revocation.do", request -> {
            JsonObject bad = check(request, "userId");
            if (bad != null) return bad;
            UserEndpoints.Account account = UserEndpoints.account(request.get("userId"));
            if (account == null) return SdkServer.reply(4037, "invalid user information");
            if (account.deleteDate == null) return SdkServer.reply(4086, "no deletion in progress");
            account.deleteApplyDate = null;
            account.deleteDate = null;
            server.log("deletion revoked for user " + account.userId);
            return SdkServer.reply(200, "ok");
        });
    }

    /** The character id of a user, issued on first use and the same afterwards. */
    public static String characterId(String userId) {
        return characterIds.computeIfAbsent(userId, id -> String.format("C%08d", random.nextInt(100_000_000)));
    }

    private static JsonObject check(SdkServer.Request request, String... fields) {
        String[] parts = new String[8 + fields.length];
        String[] common = {"appId", SdkServer.APP_KEY_PART, "sdkVer", "=android", "os", "=android", "=android", "clientId"};
        System.arraycopy(common, 0, parts, 0, 8);
        System.arraycopy(fields, 0, parts, 8, fields.length);
        return SdkServer.check(request, parts);
    }
}
