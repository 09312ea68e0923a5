/*
 * Part of the SDK server stand-in (see SdkServer): accounts, login and tokens. Accounts live in
 * memory: a guest account per device (clientId), one per third-party player (platform + puserId),
 * WINGA accounts by email (MD5 password as the SDK sends it) or mobile number (verification code).
 * Verification codes go to the server log ("validate code for <email|mobile>: <code>"). Every login
 * issues a new token; a token the server has expired answers 4014 until /v4/refresh_token.do
 * renews it. Other modules (bind, pay, push, deletion) read accounts through the static methods.
 */
package sdkserver;

import static sdkserver.SdkServer.check;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class UserEndpoints {

    /** A WA account. */
    public static class Account {
        public final String userId;
        public String token;
        /** The token was expired by the server (expireToken): requests with it get 4014. */
        public boolean tokenExpired;
        public String email;
        public String mobile;
        /** MD5 hex of the password, as the SDK sends it. */
        public String password;
        /** Bound platforms: platform -> platform user id (GUEST -> clientId). */
        public final Map<String, String> platforms = new LinkedHashMap<>();
        /** A deletion request in progress: the login answers 4084 while deleteDate is set. */
        public String deleteApplyDate;
        public String deleteDate;
        public boolean banned;

        Account(String userId) {
            this.userId = userId;
        }

        public boolean isBound() {
            return email != null || mobile != null || platforms.keySet().stream().anyMatch(p -> !"GUEST".equals(p));
        }
    }

    /** A login way /v8/login_way.do lists, in order. */
    public static class LoginWay {
        public final String platform, logoUrl, loginUrl;
        public final boolean official;

        public LoginWay(String platform, String logoUrl, String loginUrl, boolean official) {
            this.platform = platform;
            this.logoUrl = logoUrl;
            this.loginUrl = loginUrl;
            this.official = official;
        }
    }

    /** The login ways the server offers; tests may change the list. Logos are loopback URLs. */
    public static final List<LoginWay> loginWays = java.util.Collections.synchronizedList(new ArrayList<>());

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** "platform/puserId" -> userId */
    private static final Map<String, String> platformUsers = new ConcurrentHashMap<>();
    private static final Map<String, String> emailUsers = new ConcurrentHashMap<>();
    private static final Map<String, String> mobileUsers = new ConcurrentHashMap<>();
    /** "target/sendType" -> code */
    private static final Map<String, String> codes = new ConcurrentHashMap<>();
    private static final AtomicLong nextUserId = new AtomicLong();
    private static final SecureRandom random = new SecureRandom();
    private static SdkServer server;

    static void register(SdkServer s) {
        server = s;
        accounts.clear();
        platformUsers.clear();
        emailUsers.clear();
        mobileUsers.clear();
        codes.clear();
        nextUserId.set(100001);
        loginWays.clear();
        String logos = "http://127.0.0.1:" + SdkServer.PORT + "/logo/";
        loginWays.add(new LoginWay("WINGA", logos + "winga.png", "", false));
        loginWays.add(new LoginWay("GUEST", logos + "guest.png", "", false));
        loginWays.add(new LoginWay("GOOGLE", logos + "google.png", "", false));

        // WASdkLogin.LoginTypeTask: appId, appKey, sdkVer, os, "android", "android", clientId
        s.route("/v8/login_way.do", request -> {
            JsonObject bad = check(request, "appId", SdkServer.APP_KEY_PART, "sdkVer", "os", "=android", "=android", "clientId");
            if (bad != null) return bad;
            JsonObject answer = SdkServer.reply(200, "ok");
            JsonArray data = new JsonArray();
            synchronized (loginWays) {
                for (LoginWay way : loginWays) {
                    JsonObject item = new JsonObject();
                    item.addProperty("platform", way.platform);
                    item.addProperty("logoUrl", way.logoUrl);
                    item.addProperty("loginUrl", way.loginUrl);
                    item.addProperty("isOfficialWebPackage", way.official ? "1" : "0");
                    data.add(item);
                }
            }
            answer.addProperty("size", data.size());
            answer.add("data", data);
            return answer;
        });

        // BaseUserLogin.LoginTask: appId, appKey, bindType, sdkVer, "android", clientId, "android",
        // "android", platform, requestFrom(""), accessToken, then userFlag or (ghwToken, userId), then
        // cpsChannel when sent
        s.route("/v20/init.do", request -> {
            List<String> parts = new ArrayList<>(Arrays.asList("appId", SdkServer.APP_KEY_PART, "bindType", "sdkVer",
                    "=android", "clientId", "=android", "=android", "platform", "requestFrom", "accessToken"));
            if (!request.get("userFlag").isEmpty()) {
                parts.add("userFlag");
            } else if (!request.get("userId").isEmpty() && !request.get("ghwToken").isEmpty()) {
                parts.add("ghwToken");
                parts.add("userId");
            }
            if (request.fields.containsKey("cpsChannel")) parts.add("cpsChannel");
            JsonObject bad = check(request, parts.toArray(new String[0]));
            if (bad != null) return bad;

            String platform = request.get("platform");
            String clientId = request.get("clientId");
            String puserId = request.get("puserId");
            Account account;
            boolean created = false;
            synchronized (accounts) {
                if ("GUEST".equals(platform)) {
                    puserId = clientId;
                } else if (puserId.isEmpty() || request.get("accessToken").isEmpty()) {
                    return SdkServer.reply(4037, "invalid user information");
                }
                account = accountForPlatform(platform, puserId);
                if (account == null) {
                    account = newAccount();
                    bindPlatform(account, platform, puserId);
                    created = true;
                }
            }
            JsonObject refused = refuseLogin(account);
            if (refused != null) return refused;
            JsonObject answer = loginReply(account, created);
            answer.addProperty("puserId", puserId);
            server.log("init.do " + platform + " login: user " + account.userId + (created ? " (new)" : ""));
            return answer;
        });

        // BaseUserLogin.RefreshTokenTask: os, "android", "android", "android", appId, appKey, sdkVer,
        // clientId, ghwToken, userId
        s.route("/v4/refresh_token.do", request -> {
            JsonObject bad = check(request, "os", "=android", "=android", "=android", "appId", SdkServer.APP_KEY_PART,
                    "sdkVer", "clientId", "ghwToken", "userId");
            if (bad != null) return bad;
            Account account = accounts.get(request.get("userId"));
            if (account == null || !request.get("ghwToken").equals(account.token)) {
                return SdkServer.reply(4014, "token invalid");
            }
            issueToken(account);
            JsonObject answer = SdkServer.reply(200, "ok");
            answer.addProperty("ghwToken", account.token);
            server.log("token refreshed for user " + account.userId);
            return answer;
        });

        // WAUserService.fastSignIn: appId, appKey, sdkVer, clientId, ghwToken
        s.route("/v6/fast_sign_in.do", request -> {
            JsonObject bad = checkService(request, "ghwToken");
            if (bad != null) return bad;
            Account account = null;
            for (Account candidate : accounts.values()) {
                if (request.get("ghwToken").equals(candidate.token) && !candidate.tokenExpired) account = candidate;
            }
            if (account == null) return SdkServer.reply(4014, "token invalid");
            JsonObject refused = refuseLogin(account);
            if (refused != null) return refused;
            server.log("fast sign in: user " + account.userId);
            return loginReply(account, false);
        });

        // WAUserService.sendEmailValidateCode / sendMobileValidateCode: appId, appKey, sdkVer,
        // clientId, email|mobile, sendType, runPlatform, gamePlatform
        s.route("/v4/send_validate_code.do", request -> {
            boolean mobile = request.fields.containsKey("mobile");
            JsonObject bad = checkService(request, mobile ? "mobile" : "email", "sendType", "runPlatform", "gamePlatform");
            if (bad != null) return bad;
            String target = mobile ? request.get("mobile") : request.get("email");
            String sendType = request.get("sendType");
            if (mobile ? !target.matches("\\+?\\d{4,20}") : !target.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return SdkServer.reply(mobile ? 4032 : 4035, mobile ? "invalid mobile" : "invalid email");
            }
            if ("2".equals(sendType) && emailUsers.containsKey(target)) {
                return SdkServer.reply(4054, "email already exists");
            }
            if ("1".equals(sendType) && !emailUsers.containsKey(target) && !mobileUsers.containsKey(target)) {
                return SdkServer.reply(4036, "account does not exist");
            }
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(target + "/" + sendType, code);
            server.log("validate code for " + target + ": " + code);
            return SdkServer.reply(200, "ok");
        });

        // WAUserService.validateCode: appId, appKey, sdkVer, "android", "android", clientId,
        // email|mobile, validateCode, sendType
        s.route("/v3/validate_code.do", request -> {
            boolean mobile = request.fields.containsKey("mobile");
            JsonObject bad = check(request, "appId", SdkServer.APP_KEY_PART, "sdkVer", "=android", "=android", "clientId",
                    mobile ? "mobile" : "email", "validateCode", "sendType");
            if (bad != null) return bad;
            String target = mobile ? request.get("mobile") : request.get("email");
            if (!checkCode(target, request.get("sendType"), request.get("validateCode"), false)) {
                return SdkServer.reply(4033, "incorrect verification code");
            }
            return SdkServer.reply(200, "ok");
        });

        // WAUserService.signIn: appId, appKey, sdkVer, clientId, userName, [password],
        // [validateCode], bindType, runPlatform, gamePlatform (extra is not signed)
        s.route("/v8/sign_in.do", request -> {
            List<String> parts = new ArrayList<>(Arrays.asList("userName"));
            if (request.fields.containsKey("password")) parts.add("password");
            if (request.fields.containsKey("validateCode")) parts.add("validateCode");
            parts.addAll(Arrays.asList("bindType", "runPlatform", "gamePlatform"));
            JsonObject bad = checkService(request, parts.toArray(new String[0]));
            if (bad != null) return bad;
            String userName = request.get("userName");
            Account account;
            boolean created = false;
            if (request.fields.containsKey("validateCode")) {
                if (!checkCode(userName, "8", request.get("validateCode"), true)) {
                    return SdkServer.reply(4033, "incorrect verification code");
                }
                synchronized (accounts) {
                    account = byMobile(userName);
                    if (account == null) {
                        account = newAccount();
                        account.mobile = userName;
                        mobileUsers.put(userName, account.userId);
                        created = true;
                    }
                }
            } else {
                account = emailUsers.containsKey(userName) ? accounts.get(emailUsers.get(userName)) : byMobile(userName);
                if (account == null) return SdkServer.reply(4036, "account does not exist");
                if (account.password == null || !account.password.equalsIgnoreCase(request.get("password"))) {
                    server.log("sign in refused for " + userName + ": wrong password");
                    return SdkServer.reply(4057, "wrong password");
                }
            }
            JsonObject refused = refuseLogin(account);
            if (refused != null) return refused;
            server.log("sign in " + userName + ": user " + account.userId + (created ? " (new)" : ""));
            return loginReply(account, created);
        });

        // WAUserService.updatePassword: appId, appKey, sdkVer, clientId, runPlatform, gamePlatform,
        // userName, mobile, email, password, validateCode, optType, bindType
        s.route("/v7/update_pwd.do", request -> {
            JsonObject bad = checkService(request, "runPlatform", "gamePlatform", "userName", "mobile", "email",
                    "password", "validateCode", "optType", "bindType");
            if (bad != null) return bad;
            String target = !request.get("email").isEmpty() ? request.get("email")
                    : !request.get("mobile").isEmpty() ? request.get("mobile") : request.get("userName");
            Account account = emailUsers.containsKey(target) ? accounts.get(emailUsers.get(target)) : byMobile(target);
            if (account == null) return SdkServer.reply(4036, "account does not exist");
            if (!checkCode(target, "1", request.get("validateCode"), true)) {
                return SdkServer.reply(4033, "incorrect verification code");
            }
            account.password = request.get("password");
            server.log("password updated for " + target + " (user " + account.userId + ")");
            return SdkServer.reply(200, "ok");
        });

        // WAUserService.signUp: appId, appKey, sdkVer, clientId, runPlatform, gamePlatform, password,
        // validateCode, bindType, signUpType, email (extra is not signed)
        s.route("/v5/sign_up.do", request -> {
            JsonObject bad = checkService(request, "runPlatform", "gamePlatform", "password", "validateCode",
                    "bindType", "signUpType", "email");
            if (bad != null) return bad;
            String email = request.get("email");
            if (emailUsers.containsKey(email)) return SdkServer.reply(4054, "email already exists");
            if (!checkCode(email, "2", request.get("validateCode"), true)) {
                return SdkServer.reply(4033, "incorrect verification code");
            }
            Account account;
            synchronized (accounts) {
                account = newAccount();
                account.email = email;
                account.password = request.get("password");
                emailUsers.put(email, account.userId);
            }
            server.log("sign up " + email + ": user " + account.userId);
            return loginReply(account, true);
        });
    }

    // ---- lookups and changes for the other modules ----

    /** The account for a user id, or null. */
    public static Account account(String userId) {
        return userId == null ? null : accounts.get(userId);
    }

    /** The account when the token is its current, unexpired token; null otherwise (answer 4014). */
    public static Account userForToken(String userId, String token) {
        Account account = account(userId);
        if (account == null || account.token == null || account.tokenExpired || !account.token.equals(token)) {
            return null;
        }
        return account;
    }

    public static Account accountForPlatform(String platform, String puserId) {
        String userId = platformUsers.get(platform + "/" + puserId);
        return userId == null ? null : accounts.get(userId);
    }

    public static Account accountForEmail(String email) {
        String userId = emailUsers.get(email);
        return userId == null ? null : accounts.get(userId);
    }

    /** The mobile account, by the full number as the SDK sends it (dialing code + number). */
    public static Account byMobile(String mobile) {
        String userId = mobileUsers.get(mobile);
        return userId == null ? null : accounts.get(userId);
    }

    /** A new empty account with its first token. */
    public static Account newAccount() {
        Account account = new Account(String.valueOf(nextUserId.getAndIncrement()));
        issueToken(account);
        accounts.put(account.userId, account);
        return account;
    }

    public static void bindPlatform(Account account, String platform, String puserId) {
        account.platforms.put(platform, puserId);
        platformUsers.put(platform + "/" + puserId, account.userId);
    }

    public static void unbindPlatform(Account account, String platform) {
        String puserId = account.platforms.remove(platform);
        if (puserId != null) platformUsers.remove(platform + "/" + puserId);
    }

    public static void bindEmail(Account account, String email, String md5Password) {
        account.email = email;
        if (md5Password != null && !md5Password.isEmpty()) account.password = md5Password;
        emailUsers.put(email, account.userId);
    }

    public static void bindMobile(Account account, String mobile) {
        account.mobile = mobile;
        mobileUsers.put(mobile, account.userId);
    }

    /** True when the code was sent to the target for this send type; consume drops it once used. */
    public static boolean checkCode(String target, String sendType, String code, boolean consume) {
        String key = target + "/" + sendType;
        String sent = codes.get(key);
        if (sent == null || !sent.equals(code)) return false;
        if (consume) codes.remove(key);
        return true;
    }

    /** Gives the account a new token (the previous one stops working). */
    public static String issueToken(Account account) {
        account.token = UUID.randomUUID().toString().replace("-", "");
        account.tokenExpired = false;
        return account.token;
    }

    /** Marks the account's token expired: signed requests with it get 4014 until it is refreshed. */
    public static void expireToken(String userId) {
        Account account = account(userId);
        if (account != null) account.tokenExpired = true;
    }

    /** The login answer the SDK's login parsers read, with a new token. */
    public static JsonObject loginReply(Account account, boolean firstLogin) {
        issueToken(account);
        JsonObject answer = SdkServer.reply(200, "ok");
        answer.addProperty("userId", account.userId);
        answer.addProperty("token", account.token);
        answer.addProperty("isBindMobile", account.mobile != null ? 1 : 0);
        answer.addProperty("isFirstLogin", firstLogin ? 1 : 0);
        answer.addProperty("isBindAccount", account.isBound() ? 1 : 0);
        return answer;
    }

    private static JsonObject refuseLogin(Account account) {
        if (account.banned) {
            return SdkServer.reply(4080, "this account is banned");
        }
        if (account.deleteDate != null) {
            JsonObject answer = SdkServer.reply(4084, "account deletion in progress");
            answer.addProperty("apply_delete_status", 1);
            answer.addProperty("delete_date", account.deleteDate);
            answer.addProperty("userId", account.userId);
            return answer;
        }
        return null;
    }

    /** WAUserService's sign: appId, appKey, sdkVer, clientId, then the given fields in order. */
    private static JsonObject checkService(SdkServer.Request request, String... fields) {
        List<String> parts = new ArrayList<>(Arrays.asList("appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId"));
        parts.addAll(Arrays.asList(fields));
        return check(request, parts.toArray(new String[0]));
    }
}
