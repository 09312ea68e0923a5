/*
 * Sends three kinds of invite requests to the SDK server: invite creation, invitee install and
 * invite event reward. Each is a signed form POST run on an AsyncTask, and its WAResult is handed
 * to an optional WACallback on the main thread. The public entry points share one singleton, and
 * they require init to have run and the SDK state to show a login, a server and a game user id.
 * Failed invite creations are written as JSON into their own shared-preference file and retried
 * through a Handler with a growing delay, and init replays whatever earlier sessions left stored.
 * A successful install report leaves a per-platform, per-request flag in the config preferences.
 */
package com.wa.sdk.wa;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.wa.sdk.common.WASharedPrefHelper;
import com.wa.sdk.common.http.HttpRequest;
import com.wa.sdk.common.http.HttpResult;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.common.utils.StringUtil;
import com.wa.sdk.common.utils.WAUtil;
import com.wa.sdk.core.WASdkProperties;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteRewardManager {
    /**
     * Lazily created by getInstance under the class lock and kept in this static field from then
     * on.
     */
    private static InviteRewardManager instance;


    /**
     * Holds pending invite JSON keyed by cache key. It is null until the first init, and the
     * public methods refuse to start tasks before then, so the tasks and retries that read it run
     * after it is set.
     */
    private WASharedPrefHelper prefHelper;
    /**
     * Created when the singleton is constructed. The no-argument Handler constructor binds to the
     * constructing thread's Looper, so getInstance must first run on a thread that has one, and
     * the resend scan and retry messages are processed on that thread.
     */
    private PendingCacheHandler handler = new PendingCacheHandler();
    /**
     * Set by the first init and never cleared; it gates all three public request methods.
     */
    private boolean initialized = false;
    /**
     * Weak reference to the application context, so the singleton does not keep it alive.
     * InviteInstallTask reads it to write the rewarded flag and skips that write once the
     * reference has been cleared.
     */
    private WeakReference contextRef;

    /**
     * Synchronizes on the class for every call, so concurrent first calls end up sharing one
     * instance.
     */
    public static InviteRewardManager getInstance() {
        synchronized (InviteRewardManager.class){
            if (instance == null){
                instance = new InviteRewardManager();
            }
            return instance;
        }
    }

    private InviteRewardManager(){

    }

    /**
     * Builds the preference key for the rewarded flag: platform "fb" and requestId "42" give
     * "wa_invite_reward_already_fb_42", and a null argument appears as the text "null".
     * InviteInstallTask writes this key to the "wa_sdk_config" file, so a reader must use that
     * file and the same arguments.
     */
    public String getAlreadyRewardedKey(String platform, String requestId){
        return "wa_invite_reward_already_" + platform + "_"  + requestId;
    }

    /**
     * 调用时如果不确定Sdk是否初始化，可调用此方法重新初始化Context
     * @param context
     */
    public void init(Context context){
        // Repeated calls only restore a lost context reference. They neither recreate the
        // preference helper nor replay the cache again.
        if (initialized){
            if (contextRef == null || contextRef.get() == null){
                contextRef = new WeakReference(context.getApplicationContext());
            }
            return;
        }
        // Storing the application context means a passed Activity is never the object that is
        // referenced.
        contextRef = new WeakReference(context.getApplicationContext());
        prefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_invite_reward_cache");

        initialized = true;

        // Replays invites that earlier failures left in the preference file, including ones from
        // previous app sessions. The work is posted to the handler, not done inline.
        resendPendingInvites();
    }

    /**
     * 上报邀请事件，请求邀请事件奖励
     * @param platform
     * @param eventName
     * @param callback
     */
    public void requestEventReward(String platform, String eventName, WACallback callback){
        // The four guards run in this order and stop at the first failure, reporting -200 (not
        // initialized), -202 (not logged in), -208 (no server) or -212 (empty game user id). With
        // a null callback the call is dropped without notice.
        if (!initialized){
            if (callback != null) callback.onError(-200, "Sdk uninitialized", null, null);
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()){
            if (callback != null) callback.onError(-202, "Not loginAccount yet!", null, null);
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()){
            if (callback != null) callback.onError(-208, "Not enter a server yet", null, null);
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())){
            if (callback != null) callback.onError(-212, "Game user id not set yet", null, null);
            return;
        }

        // The task constructor captures the user, game user and server ids on this thread, before
        // the background request starts.
        new InviteEventTask(platform, eventName, 0L, callback).execute();
    }

    /**
     * 创建邀请记录，请求失败时缓存并延时重发
     * @param platform
     * @param requestId
     * @param inviteeIds
     * @param callback
     */
    public void createInvite(String platform, String requestId, String inviteeIds, WACallback callback){
        // Same guard chain and error codes as requestEventReward.
        if (!initialized){
            if (callback != null) callback.onError(-200, "Sdk uninitialized", null, null);
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()){
            if (callback != null) callback.onError(-202, "Not loginAccount yet!", null, null);
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()){
            if (callback != null) callback.onError(-208, "Not enter a server yet", null, null);
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())){
            if (callback != null) callback.onError(-212, "Game user id not set yet", null, null);
            return;
        }

        // Unlike the other two methods, this one reads the ids here and passes them in, so a
        // cached retry can rebuild the task from the ids stored in its JSON rather than the
        // current login. A null cache key marks a first attempt, and a duration of 0 makes the
        // first retry wait one minute.
        new CreateInviteTask(platform, requestId, inviteeIds, WASdkProperties.getInstance().getUserId(), WASdkProperties.getInstance().getGameUserId(), WASdkProperties.getInstance().getServerId(), 0L, null, callback).execute();
    }

    /**
     * 上报被邀请者安装，成功后记录已领取标记
     * @param platform
     * @param requestId
     * @param accessToken
     * @param inviteIds
     * @param callback
     */
    public void reportInviteInstall(String platform, String requestId, String accessToken, String inviteIds, WACallback callback){
        // Same guard chain and error codes as requestEventReward.
        if (!initialized){
            if (callback != null) callback.onError(-200, "Sdk uninitialized", null, null);
            return;
        }

        if (!WASdkProperties.getInstance().isLogin()){
            if (callback != null) callback.onError(-202, "Not loginAccount yet!", null, null);
            return;
        }

        if (!WASdkProperties.getInstance().isOnServer()){
            if (callback != null) callback.onError(-208, "Not enter a server yet", null, null);
            return;
        }

        if (StringUtil.isEmpty(WASdkProperties.getInstance().getGameUserId())){
            if (callback != null) callback.onError(-212, "Game user id not set yet", null, null);
            return;
        }

        // No cache or retry is set up for install reports; a failure reaches the callback only.
        new InviteInstallTask(platform, requestId, accessToken, inviteIds, 0L, callback).execute();
    }

    /**
     * Combines the platform with the current time in milliseconds, as "cache_fb_<millis>". It is
     * called only on an invite's first failure, and later retries reuse the key, so each pending
     * invite keeps a single preference entry.
     */
    private String generateCacheKey(String platform){
        return "cache_" + platform + "_" + System.currentTimeMillis();
    }

    //0-1分钟, 1-5分钟, 5-30分钟, 30+分钟
    private long adjustDuration(long duration){
        // Maps the previous delay to the next one: 0 becomes 1 minute, 1 up to 5 minutes becomes
        // 5, 5 up to 30 grows by 5 minutes, and 30 or more stays at 30. Starting from 0, the retry
        // delays run 1, 5, 10, 15, 20, 25, 30, 30 minutes and so on. For example, 600000 ms (10
        // min) falls in the third branch and becomes 900000.
        if (duration < 1 * 60 * 1000){
            duration = 60 * 1000;
        } else if (duration < 5 * 60 * 1000){
            duration = 5 * 60 * 1000;
        } else if (duration < 30 * 60 * 1000){
            duration += 5 * 60 * 1000;
        } else {
            duration = 30 * 60 * 1000;
        }

        return duration;
    }

    /**
     * Serialises one pending invite with the already adjusted delay, so the next failure grows
     * from it. putOpt leaves out null values, which resendInvite later reads back as empty
     * strings. Returns null if a put throws, and scheduleCache then saves nothing.
     */
    private String buildInviteJson(String platform, String userId, String gameUserId, String serverId, String requestId, String inviteeIds, long duration, String cacheKey){
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.putOpt("platform", platform);
            jsonObject.putOpt("userId", userId);
            jsonObject.putOpt("gameUserId", gameUserId);
            jsonObject.putOpt("serverId", serverId);
            jsonObject.putOpt("requestId", requestId);
            jsonObject.putOpt("inviteeIds", inviteeIds);
            jsonObject.putOpt("duration", duration);
            jsonObject.putOpt("cacheKey", cacheKey);
        } catch (JSONException e) {
            LogUtil.e(LogTags.TAG, "WASdkInviteReward--" + LogUtil.getStackTrace(e));
            return null;
        }

        return jsonObject.toString();
    }

    private void resendPendingInvites(){
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The cast in the loop expects each value to be a string, which is how
                // scheduleCache writes them.
                Map<String, ?> pendingInvites = prefHelper.getAll();
                if (pendingInvites.isEmpty()) return;

                Set<String> keys = pendingInvites.keySet();
                for (String key : keys){
                    // Skips a key that already has a what=1 retry message queued with that key as
                    // its object, so an invite already scheduled in this session is not sent a
                    // second time.
                    if (handler.hasMessages(1, key)) continue;
                    resendInvite(key, (String) pendingInvites.get(key));
                }
            }
        });
    }

    /**
     * Rebuilds a CreateInviteTask from a stored record, keeping its cache key and last delay so
     * that a further failure overwrites the same entry with a longer delay. An empty string means
     * the entry is gone, for example because an earlier attempt succeeded and removed it before
     * this message fired, and then nothing is sent. Retries carry no callback.
     */
    private void resendInvite(String cacheKey, String inviteJson){
        if (StringUtil.isEmpty(inviteJson)){
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(inviteJson);
            String platform = jsonObject.optString("platform");
            String userId = jsonObject.optString("userId");
            String gameUserId = jsonObject.optString("gameUserId");
            String serverId = jsonObject.optString("serverId");
            String requestId = jsonObject.optString("requestId");
            String inviteeIds = jsonObject.optString("inviteeIds");
            // optLong returns 0 when the field is missing, which makes the next failure wait one
            // minute.
            long duration = jsonObject.optLong("duration");

            new CreateInviteTask(platform, requestId, inviteeIds, userId, gameUserId, serverId, duration, cacheKey, null).execute();
        } catch (JSONException e) {
            LogUtil.e(LogTags.TAG, "WASdkInviteReward--" + LogUtil.getStackTrace(e));
            // A record that cannot be parsed is deleted, so it is not retried on every later init.
            prefHelper.remove(cacheKey);
        }
    }

    /**
     * Handles only messages whose what is 1; their obj is the cache key. The invite is re-read
     * from preferences at delivery time, so a record that a success removed in the meantime is not
     * sent again.
     */
    private class PendingCacheHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String cacheKey = (String) msg.obj;
                String inviteJson = prefHelper.getString(cacheKey, "");
                resendInvite(cacheKey, inviteJson);
            }
        }
    }

    /**
     * Sends one create-invite request. On success it removes its cache entry; on any other result
     * it stores the invite and queues a retry through the handler.
     */
    private class CreateInviteTask extends AsyncTask<String, Void, WAResult>{

        private String userId;

        private String gameUserId;

        private String serverId;

        private String platform;

        private String requestId;

        private String inviteeIds;

        private WACallback callback;

        /**
         * Delay used by the previous retry, or 0 on a first attempt; scheduleCache derives the
         * next delay from it.
         */
        private long duration;
        /**
         * Key of this invite's preference entry, or null on a first attempt; scheduleCache assigns
         * one on the first failure.
         */
        private String cacheKey;

        public CreateInviteTask(String platform, String requestId, String inviteeIds, String userId, String gameUserId, String serverId, long duration, String cacheKey, WACallback callback){
            this.userId = userId;
            this.gameUserId = gameUserId;
            this.serverId = serverId;
            this.platform = platform;
            this.requestId = requestId;
            this.inviteeIds = inviteeIds;
            this.duration = duration;
            this.cacheKey = cacheKey;
            this.callback = callback;
        }

        /**
         * Persists the invite and queues a what=1 message that fires after the adjusted delay. The
         * parameters shadow the fields, so a newly generated key and delay live only in the stored
         * JSON and the message, not in this task. For example, a first failure with duration 0 and
         * a null key stores duration 60000 under a fresh key and retries one minute later.
         */
        private void scheduleCache(String platform, String userId, String gameUserId, String serverId, String requestId, String inviteeIds, long duration, String cacheKey){
            duration = adjustDuration(duration);

            if (cacheKey == null) {
                cacheKey = generateCacheKey(platform);
            }

            String inviteJson = buildInviteJson(platform, userId, gameUserId, serverId, requestId, inviteeIds, duration, cacheKey);
            // If serialising failed, nothing is saved but the message is still queued. When it
            // fires, resendInvite finds either an older record or an empty string.
            if (!StringUtil.isEmpty(inviteJson)) {
                prefHelper.saveString(cacheKey, inviteJson);
            }

            handler.sendMessageDelayed(handler.obtainMessage(1, cacheKey), duration);
        }

        /**
         * Runs on the AsyncTask worker thread; the params array is not read.
         */
        protected WAResult requestInBackground(String... params) {
            WAResult uploadResult = new WAResult();

            // The signature is the MD5 hex of these values joined with no separators in exactly
            // this order. The app key is part of the signed text but is never sent, and a null
            // value is appended as "null".
            StringBuilder sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId());
            sb.append(WASdkProperties.getInstance().getSdkAppKey());
            sb.append(WASdkVersion.SDK_VER);
            sb.append(WASdkProperties.getInstance().getClientId());
            sb.append(userId);
            sb.append(serverId);
            sb.append(gameUserId);
            sb.append(requestId);
            sb.append(inviteeIds);
            sb.append(platform);

            // Stays null if MD5 is unavailable, and the request still goes out with osign set to
            // null.
            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "WASdkInviteReward----Get sign string failed: "+LogUtil.getStackTrace(e));
            }

            LogUtil.d(LogTags.TAG, "WASdkInviteReward----sign:"+sign);

            // TreeMap orders the form fields alphabetically by name.
            Map<String, Object> reqParams = new TreeMap<String, Object>();
            reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
            reqParams.put("os", WASdkProperties.getInstance().getOS());
            reqParams.put("sdkVer", WASdkVersion.SDK_VER);
            reqParams.put("userId", userId);
            reqParams.put("serverId", serverId);
            reqParams.put("gameUserId", gameUserId);
            reqParams.put("requestId", requestId);
            reqParams.put("inviteeIds", inviteeIds);
            reqParams.put("platform", platform);
            reqParams.put("osign", sign);

            try {
                // Blocking POST to the create_invite endpoint under the configured base URL. An IO
                // failure lands in the catch below as code 400.
                HttpResult<String> uploadResponse = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl()+"/v2/create_invite.do", reqParams);
                String data = uploadResponse.getResponseData();
                LogUtil.d(LogTags.TAG, "WASdkInviteReward--Invite reward response:"+data);

                // Success needs both HTTP status 200 and a body code of 200, and every other
                // combination collapses to 400. For example, HTTP 200 with body code 500 gives 400
                // together with the body's msg.
                if(200 == uploadResponse.getResponseCode()){
                    JSONObject resJson = new JSONObject(data);
                    int code = resJson.optInt("code");
                    String msg = resJson.optString("msg");

                    if (200 == code){
                        uploadResult.setCode(200);
                        if(msg == null){
                            msg = "Invite reward http request success";
                        }
                    } else {
                        uploadResult.setCode(400);
                        if (msg == null){
                            msg = "Invite reward http request error";
                        }
                    }
                    uploadResult.setMessage(msg);
                } else {
                    // The body is parsed as JSON even for non-200 statuses, so a non-JSON error
                    // page throws JSONException and is reported through that catch.
                    JSONObject resJson = new JSONObject(data);
                    int code = resJson.optInt("code");
                    String msg = resJson.optString("msg");

                    uploadResult.setCode(400);
                    if (msg == null){
                        msg = "Invite reward http request error: " + code;
                    }
                    uploadResult.setMessage(msg);
                }

            } catch (IOException e) {
                // Network failures and unparseable bodies both become 400 with the exception text
                // as the message, which makes handleResult schedule a retry.
                uploadResult.setCode(400);
                uploadResult.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));

            } catch (JSONException e) {
                uploadResult.setCode(400);
                uploadResult.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));

            }

            return uploadResult;
        }

        /**
         * Delegates to requestInBackground; every outcome, including failures, comes back as a
         * WAResult rather than as an exception.
         */
        @Override
        protected WAResult doInBackground(String... params) {
            return requestInBackground(params);
        }

        /**
         * Runs on the main thread through onPostExecute, which calls it directly.
         */
        protected void handleResult(WAResult result){
            super.onPostExecute(result);

            // A cancelled task neither clears nor reschedules its cache entry and does not notify
            // the callback.
            if (isCancelled()) return;

            switch (result.getCode()){
                case 200:
                    // Only retries carry a key; a first attempt that succeeds has nothing stored.
                    if (cacheKey != null && prefHelper.contains(cacheKey)) {
                        prefHelper.remove(cacheKey);
                    }

                    LogUtil.i(LogTags.TAG, "WASdkInviteReward--Create invite request success(/v2/create_invite.do): "+result.getCode());
                    if (callback != null) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                    break;
                case 400:
                    // Code 400 and every other non-200 code take the same path: store and
                    // reschedule, then report error 400 to the callback. Retries are built with a
                    // null callback, so the caller hears only about the first attempt.
                    scheduleCache(platform, userId, gameUserId, serverId, requestId, inviteeIds, duration, cacheKey);

                    LogUtil.i(LogTags.TAG, "WASdkInviteReward--Create invite request error(/v2/create_invite.do): "+result.getCode());
                    if (callback != null) {
                        callback.onError(400, result.getMessage(), result, null);
                    }
                    break;
                default:
                    scheduleCache(platform, userId, gameUserId, serverId,requestId, inviteeIds, duration, cacheKey);

                    LogUtil.i(LogTags.TAG, "WASdkInviteReward--Create invite request error(/v2/create_invite.do): "+result.getCode());
                    if (callback != null) {
                        callback.onError(400, result.getMessage(), result, null);
                    }
                    break;
            }

        }

        @Override
        protected void onPostExecute(WAResult result) {
            handleResult(result);
        }
    }

    /**
     * Reports that the current user installed through an invite. It makes a single attempt with no
     * caching, and on success it marks the request as rewarded.
     */
    private class InviteInstallTask extends AsyncTask<String, Void, WAResult> {
        private String userId;

        private String gameUserId;

        private String serverId;

        private String accessToken;

        private String platform;

        private String requestId;

        private String inviteIds;

        private WACallback callback;

        private long duration;

        /**
         * Ids are read from the SDK state here on the calling thread, so the request reflects the
         * user at call time rather than when the worker runs.
         */
        public InviteInstallTask(String platform, String requestId, String accessToken, String inviteIds, long duration, WACallback callback){
            userId = WASdkProperties.getInstance().getUserId();
            gameUserId = WASdkProperties.getInstance().getGameUserId();
            serverId = WASdkProperties.getInstance().getServerId();
            this.platform = platform;
            this.requestId = requestId;
            this.accessToken = accessToken;
            this.inviteIds = inviteIds;
            this.duration = duration;
            this.callback = callback;
        }

        protected WAResult requestInBackground(String... params) {
            WAResult uploadResult = new WAResult();

            // Same signing scheme as create invite, but accessToken and inviteIds take the place
            // of requestId and inviteeIds. Changing the order or the set of appended fields
            // changes the signature.
            StringBuilder sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId());
            sb.append(WASdkProperties.getInstance().getSdkAppKey());
            sb.append(WASdkVersion.SDK_VER);
            sb.append(WASdkProperties.getInstance().getClientId());
            sb.append(userId);
            sb.append(serverId);
            sb.append(gameUserId);
            sb.append(accessToken);
            sb.append(inviteIds);
            sb.append(platform);

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "WASdkInviteReward--Get sign string failed: "+LogUtil.getStackTrace(e));
            }

            LogUtil.d(LogTags.TAG, "WASdkInviteReward--sign:"+sign);

            Map<String, Object> reqParams = new TreeMap<String, Object>();
            reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
            reqParams.put("os", WASdkProperties.getInstance().getOS());
            reqParams.put("sdkVer", WASdkVersion.SDK_VER);
            // The current user is sent as the invitee, under field names with the invitee prefix.
            reqParams.put("inviteeUserId", userId);
            reqParams.put("inviteeGameUserId", gameUserId);
            reqParams.put("inviteeServerId", serverId);
            reqParams.put("platform", platform);
            reqParams.put("accessToken", accessToken);
            reqParams.put("inviteIds", inviteIds);
            reqParams.put("osign", sign);

            try {
                HttpResult<String> uploadResponse = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl()+"/v2/invite_install.do", reqParams);
                String data = uploadResponse.getResponseData();
                LogUtil.d(LogTags.TAG, "WASdkInviteReward--Invite reward response:"+data);

                if(200 == uploadResponse.getResponseCode()){
                    JSONObject resJson = new JSONObject(data);
                    int code = resJson.optInt("code");
                    String msg = resJson.optString("msg");

                    if (200 == code){
                        uploadResult.setCode(200);
                        if(msg == null){
                            msg = "Invite reward http request success";
                        }
                    } else {
                        // Unlike the other tasks, this one keeps the server's own non-200 body
                        // code, but handleResult still reports every non-200 result as error 400.
                        uploadResult.setCode(code);
                        if (msg == null){
                            msg = "Invite reward http request error";
                        }
                    }
                    uploadResult.setMessage(msg);
                } else {
                    JSONObject resJson = new JSONObject(data);
                    int code = resJson.optInt("code");
                    String msg = resJson.optString("msg");

                    uploadResult.setCode(400);
                    if (msg == null){
                        msg = "Invite reward http request error: " + code;
                    }
                    uploadResult.setMessage(msg);
                }

            } catch (IOException e) {
                uploadResult.setCode(400);
                uploadResult.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));

            } catch (JSONException e) {
                uploadResult.setCode(400);
                uploadResult.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WASdkInviteReward--Invite reward error: " + LogUtil.getStackTrace(e));

            }

            return uploadResult;
        }

        @Override
        protected WAResult doInBackground(String... params) {
            return requestInBackground(params);
        }

        protected void handleResult(WAResult result){
            super.onPostExecute(result);

            if (isCancelled()) return;

            switch (result.getCode()){
                case 200:
                    if (callback != null) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }

                    // The flag is written after the callback, and only while the application
                    // context is still reachable. It goes to the "wa_sdk_config" file, not to the
                    // pending-invite cache.
                    Context context = (Context) contextRef.get();
                    if (context != null){
                        WASharedPrefHelper prefHelper = WASharedPrefHelper.newInstance(context, "wa_sdk_config");
                        prefHelper.saveBoolean(getAlreadyRewardedKey(platform, requestId), true);
                    }
                    break;

                case 400:
                default:
                    if (callback != null) {
                        callback.onError(400, result.getMessage(), result, null);
                    }
                    break;
            }
        }

        @Override
        protected void onPostExecute(WAResult result) {
            handleResult(result);
        }
    }

    /**
     * Sends one request to the invite_reward endpoint for the named event on behalf of the current
     * user. It makes a single attempt, and the result goes straight to the callback.
     */
    private class InviteEventTask extends AsyncTask<String, Void, WAResult>{
        private String userId,gameUserId, serverId;

        private String platform;

        private String eventName;

        private WACallback callback;

        private long duration;


        public InviteEventTask(String platform, String eventName, long duration, WACallback callback){
            userId = WASdkProperties.getInstance().getUserId();
            gameUserId = WASdkProperties.getInstance().getGameUserId();
            serverId = WASdkProperties.getInstance().getServerId();
            this.platform = platform;
            this.eventName = eventName;
            this.duration = duration;
            this.callback = callback;
        }

        protected WAResult requestInBackground(String... params) {
            WAResult uploadResult = new WAResult();

            // Signed over eventName at the position where the other tasks place their
            // request-specific values.
            StringBuilder sb = new StringBuilder();
            sb.append(WASdkProperties.getInstance().getSdkAppId());
            sb.append(WASdkProperties.getInstance().getSdkAppKey());
            sb.append(WASdkVersion.SDK_VER);
            sb.append(WASdkProperties.getInstance().getClientId());
            sb.append(userId);
            sb.append(serverId);
            sb.append(gameUserId);
            sb.append(eventName);
            sb.append(platform);

            String sign = null;
            try {
                sign = WAUtil.getMD5Hex(sb.toString());
            } catch (NoSuchAlgorithmException e) {
                LogUtil.e(LogTags.TAG, "WASdkInviteReward--Get sign string failed: "+LogUtil.getStackTrace(e));
            }

            LogUtil.d(LogTags.TAG, "WASdkInviteReward--sign:"+sign);

            Map<String, Object> reqParams = new TreeMap<String, Object>();

            reqParams.put("appId", WASdkProperties.getInstance().getSdkAppId());
            reqParams.put("clientId", WASdkProperties.getInstance().getClientId());
            reqParams.put("os", WASdkProperties.getInstance().getOS());
            reqParams.put("sdkVer", WASdkVersion.SDK_VER);
            reqParams.put("inviteeUserId", userId);
            reqParams.put("inviteeServerId", serverId);
            reqParams.put("inviteeGameUserId", gameUserId);
            reqParams.put("platform", platform);
            reqParams.put("eventName", eventName);
            reqParams.put("osign", sign);

            try {
                HttpResult<String> uploadResponse = HttpRequest.httpPostRequest(LogTags.TAG, WASdkProperties.getInstance().getSdkRequestBaseUrl()+"/v2/invite_reward.do", reqParams);

                String data = uploadResponse.getResponseData();
                LogUtil.d(LogTags.TAG, "WASdkInviteReward--Invite event reward response:"+data);

                if(200 == uploadResponse.getResponseCode()){
                    JSONObject resJson = new JSONObject(data);
                    int code = resJson.optInt("code");
                    String msg = resJson.optString("msg");

                    if (200 == code){
                        uploadResult.setCode(200);
                        if(msg == null){
                            msg = "Invite event reward http request success";
                        }
                    } else {
                        uploadResult.setCode(400);
                        if (msg == null){
                            msg = "Invite event reward http request error";
                        }
                    }
                    uploadResult.setMessage(msg);
                } else {
                    JSONObject resJson = new JSONObject(data);
                    int code = resJson.optInt("code");
                    String msg = resJson.optString("msg");

                    uploadResult.setCode(400);
                    if (msg == null){
                        msg = "Invite event reward http request error: " + code;
                    }
                    uploadResult.setMessage(msg);
                }

            } catch (IOException e) {
                uploadResult.setCode(400);
                uploadResult.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WASdkInviteReward--Invite event reward error: " + LogUtil.getStackTrace(e));

            } catch (JSONException e) {
                uploadResult.setCode(400);
                uploadResult.setMessage(e.toString());
                LogUtil.e(LogTags.TAG, "WASdkInviteReward--Invite event reward error: " + LogUtil.getStackTrace(e));

            }

            return uploadResult;
        }

        @Override
        protected WAResult doInBackground(String... params) {
            return requestInBackground(params);
        }

        /**
         * Any code other than 200, including one produced by a network or parse failure, reaches
         * the callback as error 400.
         */
        protected void handleResult(WAResult result){
            super.onPostExecute(result);

            if (isCancelled()) return;

            switch (result.getCode()){
                case 200:
                    if (callback != null) {
                        callback.onSuccess(200, result.getMessage(), result);
                    }
                    break;

                case 400:
                default:
                    if (callback != null) {
                        callback.onError(400, result.getMessage(), result, null);
                    }
                    break;
            }


        }

        @Override
        protected void onPostExecute(WAResult result) {
            handleResult(result);
        }
    }
}
