/*
 * Part of the SDK server stand-in (see SdkServer): invite rewards. An inviter records the platform
 * request it sent and to whom (create_invite); an invitee who installed reports the platform request ids
 * it received (invite_install): each one matching a recorded invite becomes an install reward for that
 * inviter, once per invitee and invite; an invitee's later game events (invite_reward) become event
 * rewards for the inviters whose invites it claimed, once per event. Every form is checked against its
 * osign in the order the SDK signs it and must name a known user.
 */
package sdkserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SocialEndpoints {

    /** A recorded invite: who sent which platform request to whom. */
    public static class Invite {
        public final String platform, requestId, inviterUserId, inviterServerId, inviterGameUserId;
        public final List<String> inviteeIds;

        Invite(String platform, String requestId, String userId, String serverId, String gameUserId, List<String> inviteeIds) {
            this.platform = platform;
            this.requestId = requestId;
            this.inviterUserId = userId;
            this.inviterServerId = serverId;
            this.inviterGameUserId = gameUserId;
            this.inviteeIds = inviteeIds;
        }
    }

    /** A reward earned by an inviter: kind "install" or the event name, from an invitee. */
    public static class Reward {
        public final String inviterUserId, inviteeUserId, kind, requestId;

        Reward(String inviterUserId, String inviteeUserId, String kind, String requestId) {
            this.inviterUserId = inviterUserId;
            this.inviteeUserId = inviteeUserId;
            this.kind = kind;
            this.requestId = requestId;
        }
    }

    private static final List<Invite> invites = Collections.synchronizedList(new ArrayList<>());
    private static final List<Reward> rewards = Collections.synchronizedList(new ArrayList<>());

    static void register(SdkServer server) {
        invites.clear();
        rewards.clear();

        // InviteRewardManager.CreateInviteTask: appId, appKey, sdkVer, clientId, userId, serverId,
        // gameUserId, requestId, inviteeIds, platform
        server.route("/v2/create_invite.do", SocialEndpoints::createInvite);

        // InviteRewardManager.InviteInstallTask: appId, appKey, sdkVer, clientId, inviteeUserId,
        // inviteeServerId, inviteeGameUserId, accessToken, inviteIds, platform
        server.route("/v2/invite_install.do", request -> {
            JsonObject bad = check(request, "inviteeUserId", "appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId",
                    "inviteeUserId", "inviteeServerId", "inviteeGameUserId", "accessToken", "inviteIds", "platform");
            if (bad != null) return bad;
            String invitee = request.get("inviteeUserId");
            int added = 0;
            synchronized (invites) {
                for (String inviteId : split(request.get("inviteIds"))) {
                    // a platform request id as the invitee receives it: "<request>_<recipient>"
                    int cut = inviteId.indexOf('_');
                    String requestId = cut < 0 ? inviteId : inviteId.substring(0, cut);
                    for (Invite invite : invites) {
                        if (invite.platform.equals(request.get("platform")) && invite.requestId.equals(requestId)
                                && reward(invite.inviterUserId, invitee, "install", requestId) == null) {
                            rewards.add(new Reward(invite.inviterUserId, invitee, "install", requestId));
                            added++;
                        }
                    }
                }
            }
            server.log("invite install by user " + invitee + " (" + request.get("inviteIds") + "): " + added + " install rewards");
            JsonObject answer = SdkServer.reply(200, "ok");
            answer.addProperty("rewards", added);
            return answer;
        });

        // InviteRewardManager.InviteEventTask: appId, appKey, sdkVer, clientId, inviteeUserId,
        // inviteeServerId, inviteeGameUserId, eventName, platform
        server.route("/v2/invite_reward.do", request -> {
            JsonObject bad = check(request, "inviteeUserId", "appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId",
                    "inviteeUserId", "inviteeServerId", "inviteeGameUserId", "eventName", "platform");
            if (bad != null) return bad;
            String invitee = request.get("inviteeUserId");
            String event = request.get("eventName");
            int added = 0;
            for (Reward install : rewardsOf(invitee, "install")) {
                if (reward(install.inviterUserId, invitee, event, install.requestId) == null) {
                    rewards.add(new Reward(install.inviterUserId, invitee, event, install.requestId));
                    added++;
                }
            }
            server.log("invite event " + event + " by user " + invitee + ": " + added + " event rewards");
            JsonObject answer = SdkServer.reply(200, "ok");
            answer.addProperty("rewards", added);
            return answer;
        });
    }

    /** The /v2/create_invite.do handler (public so a test can route the path away and back). */
    public static JsonObject createInvite(SdkServer.Request request) {
        JsonObject bad = check(request, "userId", "appId", SdkServer.APP_KEY_PART, "sdkVer", "clientId", "userId",
                "serverId", "gameUserId", "requestId", "inviteeIds", "platform");
        if (bad != null) return bad;
        invites.add(new Invite(request.get("platform"), request.get("requestId"), request.get("userId"),
                request.get("serverId"), request.get("gameUserId"), split(request.get("inviteeIds"))));
        SdkServer.get().log("invite " + request.get("platform") + " request " + request.get("requestId") + " by user "
                + request.get("userId") + " to " + request.get("inviteeIds"));
        return SdkServer.reply(200, "ok");
    }

    /** The invites recorded so far. */
    public static List<Invite> invites() {
        synchronized (invites) {
            return new ArrayList<>(invites);
        }
    }

    /** The rewards an inviter has earned so far. */
    public static List<Reward> rewardsFor(String inviterUserId) {
        List<Reward> found = new ArrayList<>();
        synchronized (rewards) {
            for (Reward reward : rewards) {
                if (reward.inviterUserId.equals(inviterUserId)) found.add(reward);
            }
        }
        return found;
    }

    private static List<Reward> rewardsOf(String inviteeUserId, String kind) {
        List<Reward> found = new ArrayList<>();
        synchronized (rewards) {
            for (Reward reward : rewards) {
                if (reward.inviteeUserId.equals(inviteeUserId) && reward.kind.equals(kind)) found.add(reward);
            }
        }
        return found;
    }

    private static Reward reward(String inviter, String invitee, String kind, String requestId) {
        synchronized (rewards) {
            for (Reward reward : rewards) {
                if (reward.inviterUserId.equals(inviter) && reward.inviteeUserId.equals(invitee)
                        && reward.kind.equals(kind) && reward.requestId.equals(requestId)) return reward;
            }
        }
        return null;
    }

    private static JsonObject check(SdkServer.Request request, String userField, String... signParts) {
        JsonObject bad = SdkServer.check(request, signParts);
        if (bad == null && UserEndpoints.account(request.get(userField)) == null) return SdkServer.reply(4017, "user not found");
        return bad;
    }

    private static List<String> split(String ids) {
        List<String> list = new ArrayList<>();
        for (String id : Arrays.asList(ids.split(","))) {
            if (!id.trim().isEmpty()) list.add(id.trim());
        }
        return list;
    }
}
