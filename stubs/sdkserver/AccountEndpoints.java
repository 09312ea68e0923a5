/*
 * Part of the SDK server stand-in (see SdkServer): the bound accounts of a user and the changes to
 * them: the bound list, binding a third-party platform, binding a WINGA email or mobile account
 * (with a code sent through /v4/send_validate_code.do, read from the server log), unbinding, and a
 * new account for this device. Accounts themselves live in UserEndpoints.
 */
package sdkserver;

import static sdkserver.SdkServer.check;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

public class AccountEndpoints {

    static void register(SdkServer server) {
        // AccountManager.QueryBoundAccountsTask: appId, appKey, ghwToken, clientId, sdkVer, userId
        server.route("/v4/bind_list.do", request -> {
            JsonObject bad = check(request, "appId", SdkServer.APP_KEY_PART, "ghwToken", "clientId", "sdkVer", "userId");
            if (bad != null) return bad;
            UserEndpoints.Account account = UserEndpoints.userForToken(request.get("userId"), request.get("ghwToken"));
            if (account == null) return SdkServer.reply(4014, "token invalid");
            JsonArray data = new JsonArray();
            synchronized (account) {
                for (Map.Entry<String, String> entry : account.platforms.entrySet()) {
                    JsonObject item = new JsonObject();
                    item.addProperty("platform", entry.getKey());
                    item.addProperty("puserId", entry.getValue());
                    data.add(item);
                }
                if (account.email != null || account.mobile != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("platform", "WINGA");
                    item.addProperty("puserId", account.userId);
                    item.addProperty("mobile", account.mobile == null ? "" : account.mobile);
                    item.addProperty("email", account.email == null ? "" : account.email);
                    data.add(item);
                }
            }
            JsonObject answer = SdkServer.reply(200, "ok");
            answer.add("data", data);
            return answer;
        });

        // AccountManager.BindAccountTask: appId, appKey, accessToken, clientId, extInfo, ots, platform,
        // prePlatform, preUserId, sdkVer, userId, extra
        server.route("/v4/binding.do", request -> {
            JsonObject bad = check(request, "appId", SdkServer.APP_KEY_PART, "accessToken", "clientId", "extInfo", "ots",
                    "platform", "prePlatform", "preUserId", "sdkVer", "userId", "extra");
            if (bad != null) return bad;
            UserEndpoints.Account account = UserEndpoints.account(request.get("userId"));
            String platform = request.get("platform");
            String puserId = request.get("puserId");
            if (account == null || platform.isEmpty() || puserId.isEmpty() || request.get("accessToken").isEmpty()) {
                return SdkServer.reply(4037, "invalid user information");
            }
            synchronized (account) {
                UserEndpoints.Account owner = UserEndpoints.accountForPlatform(platform, puserId);
                if (owner != null && owner != account) {
                    server.log("binding " + platform + "/" + puserId + " refused: bound to user " + owner.userId);
                    return SdkServer.reply(4018, "account already bound to another user");
                }
                if (owner == null && account.platforms.containsKey(platform)) {
                    return SdkServer.reply(4015, "platform already bound");
                }
                UserEndpoints.bindPlatform(account, platform, puserId);
            }
            server.log("bound " + platform + "/" + puserId + " to user " + account.userId);
            JsonObject answer = SdkServer.reply(200, "ok");
            answer.addProperty("puserId", puserId);
            return answer;
        });

        // WAUserService.bindWAAccount: appId, appKey, sdkVer, clientId, "android", "android", userName,
        // mobile, email, password, sendType, bindType, validateCode, ghwToken (sendType 5 only), userId,
        // platform
        server.route("/v7/bind_wa_account.do", request -> {
            JsonObject bad = check(request, "appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId", "=android", "=android",
                    "userName", "mobile", "email", "password", "sendType", "bindType", "validateCode", "ghwToken", "userId",
                    "platform");
            if (bad != null) return bad;
            String sendType = request.get("sendType");
            boolean email = "5".equals(sendType);
            UserEndpoints.Account account = email
                    ? UserEndpoints.userForToken(request.get("userId"), request.get("ghwToken"))
                    : UserEndpoints.account(request.get("userId"));
            if (account == null) {
                return email ? SdkServer.reply(4014, "token invalid") : SdkServer.reply(4037, "invalid user information");
            }
            String target = email ? request.get("email") : request.get("mobile");
            if (target.isEmpty()) return SdkServer.reply(4037, "invalid user information");
            synchronized (account) {
                if (email ? UserEndpoints.accountForEmail(target) != null : UserEndpoints.byMobile(target) != null) {
                    return email ? SdkServer.reply(4054, "email already exists") : SdkServer.reply(4031, "mobile already exists");
                }
                if (!UserEndpoints.checkCode(target, sendType, request.get("validateCode"), true)) {
                    return SdkServer.reply(4033, "incorrect verification code");
                }
                if (email) {
                    UserEndpoints.bindEmail(account, target, request.get("password"));
                } else {
                    UserEndpoints.bindMobile(account, target);
                }
            }
            server.log("bound WINGA " + target + " to user " + account.userId);
            return SdkServer.reply(200, "ok");
        });

        // AccountManager.UnbindAccountTask: appId, appKey, clientId, ghwToken, platform, pUserId,
        // sdkVer, userId
        server.route("/v3/disbind.do", request -> {
            JsonObject bad = check(request, "appId", SdkServer.APP_KEY_PART, "clientId", "ghwToken", "platform", "pUserId",
                    "sdkVer", "userId");
            if (bad != null) return bad;
            UserEndpoints.Account account = UserEndpoints.userForToken(request.get("userId"), request.get("ghwToken"));
            if (account == null) return SdkServer.reply(4014, "token invalid");
            String platform = request.get("platform");
            synchronized (account) {
                if (!request.get("pUserId").equals(account.platforms.get(platform))) {
                    return SdkServer.reply(4019, "account not bound");
                }
                // The last way to log in to the account is never removed.
                long others = account.platforms.keySet().stream().filter(p -> !p.equals(platform)).count();
                if (others == 0 && account.email == null && account.mobile == null) {
                    return SdkServer.reply(4049, "the last account cannot be unbound");
                }
                UserEndpoints.unbindPlatform(account, platform);
            }
            server.log("unbound " + platform + "/" + request.get("pUserId") + " from user " + account.userId);
            return SdkServer.reply(200, "ok");
        });

        // AccountManager.CreateAccountTask: appId, appKey, sdkVer, clientId, then ghwToken, userId when
        // both are sent. The new account becomes this device's guest account.
        server.route("/v2/new_account.do", request -> {
            boolean withUser = !request.get("userId").isEmpty() && !request.get("ghwToken").isEmpty();
            JsonObject bad = withUser
                    ? check(request, "appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId", "ghwToken", "userId")
                    : check(request, "appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId");
            if (bad != null) return bad;
            if (withUser && UserEndpoints.userForToken(request.get("userId"), request.get("ghwToken")) == null) {
                return SdkServer.reply(4014, "token invalid");
            }
            String clientId = request.get("clientId");
            UserEndpoints.Account account;
            synchronized (AccountEndpoints.class) {
                UserEndpoints.Account previous = UserEndpoints.accountForPlatform("GUEST", clientId);
                if (previous != null) UserEndpoints.unbindPlatform(previous, "GUEST");
                account = UserEndpoints.newAccount();
                UserEndpoints.bindPlatform(account, "GUEST", clientId);
            }
            server.log("new account for client " + clientId + ": user " + account.userId
                    + (withUser ? " (was " + request.get("userId") + ")" : ""));
            JsonObject answer = SdkServer.reply(200, "ok");
            answer.addProperty("userId", account.userId);
            answer.addProperty("token", account.token);
            return answer;
        });
    }
}
