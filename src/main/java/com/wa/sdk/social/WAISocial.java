/*
 * Defines the social features a platform component may offer: game services, friends and sharing,
 * invite rewards, groups and Facebook gifts. Every method has an empty default that does nothing
 * and never calls the callback. A caller on a platform without an override therefore gets neither
 * success nor error.
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.model.WAFBGameRequestResult;
import com.wa.sdk.social.model.WAFBGraphObjectResult;
import com.wa.sdk.social.model.WAFriendsResult;
import com.wa.sdk.social.model.WAGiftingResult;
import com.wa.sdk.social.model.WAGroupResult;
import com.wa.sdk.social.model.WAInviteResult;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WARankResult;
import com.wa.sdk.social.model.WARequestSendResult;
import com.wa.sdk.social.model.WAShareContent;
import com.wa.sdk.social.model.WAShareResult;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import java.util.Collection;
import java.util.List;

/**
 * Base for platform social components (module "SOC") created by reflection; subclasses need a
 * no-argument constructor. Each platform overrides what it supports; everything else defaults to
 * doing nothing.
 */
public abstract class WAISocial {

    /**
     * The default returns false, so the caller treats the activity result as not handled here and
     * can offer it elsewhere.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // Game service: sign-in, player, achievements.

    public void signInGame(Activity activity, WACallback<WAPlayer> callback) {
    }

    /**
     * An answer comes only from an override. The default leaves the callback untouched, which a
     * caller must not read as signed out.
     */
    public void isGameSignedIn(Activity activity, WACallback<WAResult> callback) {
    }

    public void getPlayerInfo(Activity activity, WACallback<WAPlayer> callback) {
    }

    /**
     * forceReload reaches only an override; the default reads neither it nor the callback.
     */
    public void loadAchievements(Activity activity, boolean forceReload, WACallback<WALoadAchievementResult> callback) {
    }

    /**
     * The two overloads have separate defaults, so overriding one leaves the other doing nothing.
     */
    public void displayAchievement(Activity activity) {
    }

    public void displayAchievement(Activity activity, WACallback<WAResult> callback) {
    }

    public void unlockAchievement(Activity activity, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
    }

    /**
     * steps is passed on as given. The default checks no range, so zero or negative values reach
     * an override unchanged.
     */
    public void setStepsAchievement(Activity activity, String achievementId, int steps, WACallback<WAUpdateAchievementResult> callback) {
    }

    public void increaseAchievement(Activity activity, String achievementId, int steps, WACallback<WAUpdateAchievementResult> callback) {
    }

    public void revealAchievement(Activity activity, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
    }

    // Friends, share, requests and ranks.

    public void queryFriends(Activity activity, WACallback<WAFriendsResult> callback) {
    }

    /**
     * cacheTime is passed only to an override; the default does no caching.
     */
    public void queryInvitableFriends(Activity activity, long cacheTime, WACallback<WAFriendsResult> callback) {
    }

    /**
     * noShareUI and reportExpend reach only an override. Without one, nothing is shared and no
     * WAShareResult comes back.
     */
    public void share(Activity activity, WAShareContent content, boolean noShareUI, String reportExpend, WACallback<WAShareResult> callback) {
    }

    public void entryShareInit(Activity activity, Intent data) {
    }

    public void inviteFriendUI(Activity activity, String reportExpend, WACallback<WARequestSendResult> callback) {
    }

    public void gameInvite(Activity activity, String title, String message, List<String> ids, WACallback<WAInviteResult> callback) {
    }

    public void sendRequest(Activity activity, String message, String reportExpend, WACallback<WARequestSendResult> callback, String recipientIds) {
    }

    /**
     * The longer overload takes both a list of ids and a recipientIds string. The two overloads
     * have independent defaults, so a platform must override each one it supports.
     */
    public void sendRequest(Activity activity, String objectId, String message, String title, String reportExpend, List<String> ids, WACallback<WARequestSendResult> callback, String recipientIds) {
    }

    public void queryInitInfoIntent(Activity activity, WACallback<String> callback) {
    }

    public void queryUserDetail(Activity activity, String oid, WACallback<String> callback) {
    }

    public void queryGlobalRankList(Activity activity, int sortType, boolean intent, WACallback<WARankResult> callback) {
    }

    /**
     * The UI form reports an Integer instead of a WARankResult.
     */
    public void queryGlobalRankListUI(Activity activity, int sortType, WACallback<Integer> callback) {
    }

    public void queryRankFriend(Activity activity, int types, boolean intent, WACallback<WARankResult> callback) {
    }

    public void uploadScore(Activity activity, int score, String reportExpend, WACallback<Integer> callback) {
    }

    // Invite rewards.

    public void inviteInstallReward(Activity activity, WACallback<WAResult> callback) {
    }

    public void inviteEventReward(String eventId, WACallback<WAResult> callback) {
    }

    /**
     * inviteeList may be any Collection; the default neither reads nor copies it.
     */
    public void createInviteRecord(String eventId, Collection<String> inviteeList, WACallback<WAResult> callback) {
    }

    // Groups.

    public void getCurrentAppLinkedGroup(Activity activity, String extInfo, WACallback<WAGroupResult> callback) {
    }

    public void getCurrentUserGroup(Activity activity, String extInfo, WACallback<WAGroupResult> callback) {
    }

    /**
     * gid is an array here but a single String in the group calls below.
     */
    public void getGroupByGid(Activity activity, String[] gid, String reportExpend, WACallback<WAGroupResult> callback) {
    }

    /**
     * There is no callback, so even an override has no way to report whether the page opened.
     */
    public void openGroupPage(Activity activity, String appId, String gid) {
    }

    public void joinGroup(Activity activity, String appId, String gid, WACallback<WAResult> callback) {
    }

    /**
     * Membership arrives as a Boolean through the callback. The default sends none, so a missing
     * reply does not mean false.
     */
    public void isCurrentUserGroupMember(Activity activity, String appId, String gid, WACallback<Boolean> callback) {
    }

    // Facebook gifts and game requests.

    public void fbAskForGift(Activity activity, String title, String message, String objectId, List<String> receiptIds, WACallback<WAGiftingResult> callback) {
    }

    public void fbSendGift(Activity activity, String title, String message, String objectId, List<String> receiptIds, WACallback<WAGiftingResult> callback) {
    }

    public void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {
    }

    public void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {
    }

    public void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback) {
    }

    public void queryFBGraphObjects(Activity activity, String requestId, WACallback<WAFBGraphObjectResult> callback) {
    }
}
