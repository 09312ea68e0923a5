/*
 * Routes social-game calls (sign-in, player and friend queries, sharing, requests and invites,
 * ranks, groups, gifting, achievements) from static entry points to a platform implementation.
 * Most methods ask WAComponentFactory for the component registered under the given platform key
 * and module "SOC", cast it to WAISocial and forward the remaining arguments unchanged. When the
 * lookup returns null, a method returns without forwarding; depending on the method it sends error
 * code 400 to a non-null callback, writes an error log, or both, so some callers get no callback
 * at all. The gifting and graph methods fix the platform to "FACEBOOK", while entryShareInit and
 * getCurrChannel walk every component WASdkProperties lists under "SOC".
 */
package com.wa.sdk.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.common.utils.LogUtil;
import com.wa.sdk.core.WAComponent;
import com.wa.sdk.core.WAComponentFactory;
import com.wa.sdk.core.WASdkProperties;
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
 * All members are static and the class keeps no fields, so no state is shared between calls. The
 * cast on each lookup result throws ClassCastException if the returned component does not
 * implement WAISocial.
 */
public class WASocialProxy {
  
  /**
   * On a missing platform the callback, if non-null, gets code 400 before the error is logged. A
   * null callback is allowed and only suppresses that notification.
   */
  public static void signInGame(Activity activity, String plaf, WACallback<WAPlayer> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Sign in game service failed: Platform \"" + plaf + "\" not found");
      return;
    }
    s.signInGame(activity, callback);
  }
  
  /**
   * Logs first and then notifies the callback, the reverse of signInGame. The callback message
   * omits the module name used elsewhere.
   */
  public static void isGameSignedIn(Activity activity, String plaf, WACallback<WAResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Display achievement failed: Platform \"" + plaf + "\" not found");
      if (callback != null)
        callback.onError(400, "Display achievement failed: Platform \"" + plaf + "\" not found", null, null);
      return;
    }
    
    s.isGameSignedIn(activity, callback);
  }
  
  /**
   * Uses the same null handling as signInGame, logging the same text after the callback.
   */
  public static void getPlayerInfo(Activity activity, String plaf, WACallback<WAPlayer> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Sign in game service failed: Platform \"" + plaf + "\" not found");
      return;
    }
    s.getPlayerInfo(activity, callback);
  }
  
  /**
   * Reports a missing platform only through the callback. With a null callback the failure leaves
   * no trace.
   */
  public static void queryFriends(Activity activity, String plaf, WACallback<WAFriendsResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    s.queryFriends(activity, callback);
  }
  
  /**
   * Shorthand that passes noShareUI as false to the full overload, so both overloads share a
   * single lookup path.
   */
  public static void share(Activity activity, String plaf, WAShareContent content, String reportExpend, WACallback<WAShareResult> callback) {
    share(activity, plaf, content, false, reportExpend, callback);
  }
  
  /**
   * The callback message is the only signal for a missing platform; nothing is logged.
   */
  public static void share(Activity activity, String plaf, WAShareContent content, boolean noShareUI,
      String reportExpend, WACallback<WAShareResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.share(activity, content, noShareUI, reportExpend, callback);
  }
  
  /**
   * Gives every registered social component the same Activity and Intent, in the order values()
   * yields them. With two registered platforms, each receives entryShareInit once. An empty
   * registry does nothing, and components whose factory lookup returns null are skipped without
   * logging.
   */
  public static void entryShareInit(Activity activity, Intent data) {
    Collection<WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("SOC").values();

    for (WAComponent component : components) {
      // Looks each entry up again through the factory by its own platform and module, rather than
      // using the WAComponent object directly.
      WAISocial s = (WAISocial) WAComponentFactory.createComponent(component.getPlaf(), component.getModule());
      if (s != null) {
        s.entryShareInit(activity, data);
      }
    }
  }

  /**
   * Missing platforms are only logged; the callback is never invoked in that case, so callers
   * waiting on it get no answer.
   */
  public static void inviteFriendUI(Activity activity, String plaf, String reportExpend, WACallback<WARequestSendResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Invite Friend UI failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.inviteFriendUI(activity, reportExpend, callback);
  }

  /**
   * Like inviteFriendUI, a failed lookup only logs and leaves the String callback uncalled.
   */
  public static void queryInitInfoIntent(Activity activity, String plaf, WACallback<String> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Query Init Info Intent failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.queryInitInfoIntent(activity, callback);
  }

  /**
   * sortType and intent reach the implementation unchanged, and a missing platform is only logged.
   */
  public static void queryGlobalRankList(Activity activity, String plaf, int sortType, boolean intent, WACallback<WARankResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Query Global Rank List failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.queryGlobalRankList(activity, sortType, intent, callback);
  }

  /**
   * oid is forwarded as is; on a missing platform only a log entry is written.
   */
  public static void queryUserDetail(Activity activity, String plaf, String oid, WACallback<String> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Query User Detail failed: Platform \"" + plaf + "\" not found");
      return;
    }

    s.queryUserDetail(activity, oid, callback);
  }

  /**
   * score and reportExpend go straight to the implementation. With no platform found the Integer
   * callback is not called.
   */
  public static void uploadScore(Activity activity, String plaf, int score, String reportExpend, WACallback<Integer> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Upload Score failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.uploadScore(activity, score, reportExpend, callback);
  }

  /**
   * The UI variant of the rank query. A missing platform is only logged.
   */
  public static void queryGlobalRankListUI(Activity activity, String plaf, int sortType, WACallback<Integer> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Query Global Rank List UI failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.queryGlobalRankListUI(activity, sortType, callback);
  }

  /**
   * types and intent are forwarded unchanged; a failed lookup only logs.
   */
  public static void queryRankFriend(Activity activity, String plaf, int types, boolean intent, WACallback<WARankResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Query Rank Friend failed: Platform \"" + plaf + "\" not found");
      return;
    }

    s.queryRankFriend(activity, types, intent, callback);
  }

  /**
   * recipientIds stays the last argument in the forwarded call as well. A missing platform is
   * reported only to a non-null callback.
   */
  public static void sendRequest(Activity activity, String plaf, String message, String reportExpend, WACallback<WARequestSendResult> callback, String recipientIds) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    s.sendRequest(activity, message, reportExpend, callback, recipientIds);
  }
  
  /**
   * Both the ids list and the recipientIds string are forwarded, in the same order as received
   * after plaf is dropped.
   */
  public static void sendRequest(Activity activity, String plaf, String objectId,
      String message, String title, String reportExpend, List<String> ids, WACallback<WARequestSendResult> callback,
      String recipientIds)
  {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.sendRequest(activity, objectId, message, title, reportExpend, ids, callback, recipientIds);
  }
  
  /**
   * A missing platform is reported only through the callback, without a log entry.
   */
  public static void inviteEventReward(Activity activity, String plaf, String reportExpend, WACallback<WAResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.inviteEventReward(reportExpend, callback);
  }
  
  /**
   * Overload with no Activity parameter; it forwards only reportExpend and the callback.
   */
  public static void inviteEventReward(String plaf, String reportExpend, WACallback<WAResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.inviteEventReward(reportExpend, callback);
   }
  
  /**
   * inviteData and friendIds are passed through unchanged. A missing platform reaches only a
   * non-null callback.
   */
  public static void createInviteRecord(Context context, String plaf, String inviteData, Collection<String> friendIds, WACallback<WAResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.createInviteRecord(inviteData, friendIds, callback);
  }
  
  /**
   * Context-free overload that reaches the same createInviteRecord call as the one above.
   */
  public static void createInviteRecord(String plaf, String inviteData, Collection<String> friendIds, WACallback<WAResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.createInviteRecord(inviteData, friendIds, callback);
   }

  /**
   * Reports a missing platform through the callback only.
   */
  public static void inviteInstallReward(Activity activity, String plaf, WACallback<WAResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.inviteInstallReward(activity, callback);
  }

  /**
   * Notifies the callback and also logs when the platform is missing.
   */
  public static void getCurrentAppLinkedGroup(Activity activity, String plaf, String extInfo, WACallback<WAGroupResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Get Current app linked group failed: Platform \"" + plaf + "\" not found");
      return;
    }

    s.getCurrentAppLinkedGroup(activity, extInfo, callback);
  }
  
  /**
   * Returns the first social platform key that is not "WINGA", in the order values() yields the
   * components. For keys [WINGA, FACEBOOK, GOOGLE] the result is FACEBOOK. If every key is WINGA,
   * the last one assigned is returned, so the result is "WINGA". With no components the initial ""
   * is returned.
   */
  public static String getCurrChannel() {
    String channel = "";
    Collection<WAComponent> components = WASdkProperties.getInstance().getComponentsByModule("SOC").values();

    for (WAComponent component : components) {
      // Assigns before testing, which is why an all-WINGA list still returns WINGA instead of "".
      // If getPlaf returned null, the equals call below would throw NullPointerException.
      channel = component.getPlaf();
      if (!channel.equals("WINGA")) {
        break;
      }
    }

    return channel;
  }

  /**
   * The gid array is handed over as received. On a missing platform the callback is notified and
   * the failure is logged.
   */
  public static void getGroupByGid(Activity activity, String plaf, String[] gid,
      String reportExpend, WACallback<WAGroupResult> callback)
  {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Get group by id failed: Platform \"" + plaf + "\" not found");
      return;
    }
    s.getGroupByGid(activity, gid, reportExpend, callback);
  }

  /**
   * Takes no callback, so a missing platform shows up only in the error log.
   */
  public static void openGroupPage(Activity activity, String plaf, String appId, String gid) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Open group page failed: Platform \"" + plaf + "\" not found");
      return;
    }

    s.openGroupPage(activity, appId, gid);
  }

  /**
   * Notifies a non-null callback and logs when the platform is missing.
   */
  public static void joinGroup(Activity activity, String plaf, String appId, String gid, WACallback<WAResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Join group failed: Platform \"" + plaf + "\" not found");
      return;
    }

    s.joinGroup(activity, appId, gid, callback);
  }

  /**
   * Uses the same missing-platform handling as getCurrentAppLinkedGroup.
   */
  public static void getCurrentUserGroup(Activity activity, String plaf, String extInfo, WACallback<WAGroupResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Get current user group failed: Platform \"" + plaf + "\" not found");
      return;
    }

    s.getCurrentUserGroup(activity, extInfo, callback);
  }

  /**
   * The result is a Boolean supplied by the implementation. A lookup failure goes to the callback
   * as code 400 and is also logged.
   */
  public static void isCurrentUserGroupMember(Activity activity, String plaf, String appId, String gid, WACallback<Boolean> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Get current user if member of group failed: Platform \"" + plaf + "\" not found");
      return;
    }

    s.isCurrentUserGroupMember(activity, appId, gid, callback);
  }

  /**
   * title, message and ids are forwarded unchanged. A missing platform is reported only to the
   * callback.
   */
  public static void gameInvite(Activity activity, String plaf, String title, String message, List<String> ids, WACallback<WAInviteResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }

    s.gameInvite(activity, title, message, ids, callback);
  }

  /**
   * cacheTime is passed through without any checks or conversion here.
   */
  public static void queryInvitableFriends(Activity activity, String plaf, long cacheTime, WACallback<WAFriendsResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      return;
    }
    s.queryInvitableFriends(activity, cacheTime, callback);
  }

  /**
   * Performs the same factory lookup as the forwarding methods and returns true exactly when it
   * yields a component. It does not check the component's type, so a true result does not rule out
   * a failed cast later.
   */
  public static boolean isAvailable(String plaf) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    return s != null;
  }
  
  /**
   * The platform is fixed to "FACEBOOK", so callers cannot pick one. A missing component reaches
   * only a non-null callback and is never logged.
   */
  public static void fbAskForGift(Activity activity, String title, String message,
      String objectId, List<String> receiptIds, WACallback<WAGiftingResult> callback)
  {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.fbAskForGift(activity, title, message, objectId, receiptIds, callback);
  }
  
  /**
   * Mirrors fbAskForGift, with the same fixed platform and the same error path.
   */
  public static void fbSendGift(Activity activity, String title, String message,
      String objectId, List<String> receiptIds, WACallback<WAGiftingResult> callback)
  {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.fbSendGift(activity, title, message, objectId, receiptIds, callback);
  }
  
  /**
   * Only the Activity and the callback are needed, since the platform is fixed.
   */
  public static void fbQueryAskForGiftRequests(Activity activity, WACallback<WAFBGameRequestResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.fbQueryAskForGiftRequests(activity, callback);
  }
  
  /**
   * Uses the same fixed-platform lookup as the other Facebook gifting calls.
   */
  public static void fbQueryReceivedGifts(Activity activity, WACallback<WAFBGameRequestResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.fbQueryReceivedGifts(activity, callback);
  }
  
  /**
   * requestId is passed through unchanged to the Facebook component.
   */
  public static void fbDeleteRequest(Activity activity, String requestId, WACallback<WAResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.fbDeleteRequest(activity, requestId, callback);
  }
  
  /**
   * The requestId parameter is forwarded as the single query key.
   */
  public static void queryFBGraphObjects(Activity activity, String requestId, WACallback<WAFBGraphObjectResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent("FACEBOOK", "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"FACEBOOK\" not found module named \"SOC\"", null, null);
      return;
    }
    
    s.queryFBGraphObjects(activity, requestId, callback);
  }
  
  /**
   * needRefresh reaches the implementation unchanged. A missing platform is both reported to the
   * callback and logged.
   */
  public static void loadAchievements(Activity activity, String plaf, boolean needRefresh, WACallback<WALoadAchievementResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Load achievements failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.loadAchievements(activity, needRefresh, callback);
  }

  /**
   * Although it takes a callback, a failed lookup only logs and never calls it.
   */
  public static void displayAchievement(Activity activity, String plaf, WACallback<WAResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Display achievement failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.displayAchievement(activity, callback);
  }
  
  /**
   * Callback-free variant that forwards only the Activity.
   */
  public static void displayAchievement(Activity activity, String plaf) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      LogUtil.e("WA_INTERFACE_4.3.0", "Display achievement failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.displayAchievement(activity);
  }
  
  /**
   * On a missing platform the callback gets code 400 before the log entry, as in the other
   * achievement updates.
   */
  public static void unlockAchievement(Activity activity, String plaf, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Unlock achievement failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.unlockAchievement(activity, achievementId, callback);
  }
  
  /**
   * steps is forwarded without any range check here.
   */
  public static void setStepsAchievement(Activity activity, String plaf, String achievementId,
      int steps, WACallback<WAUpdateAchievementResult> callback)
  {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Set achievement steps failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.setStepsAchievement(activity, achievementId, steps, callback);
  }
  
  /**
   * Same flow as setStepsAchievement, but calls increaseAchievement, again with no check on steps.
   */
  public static void increaseAchievement(Activity activity, String plaf, String achievementId,
      int steps, WACallback<WAUpdateAchievementResult> callback)
  {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Increase achievement failed: Platform \"" + plaf + "\" not found");
      return;
    }
    
    s.increaseAchievement(activity, achievementId, steps, callback);
  }

  /**
   * Last achievement call; it follows the same callback-then-log handling for a missing platform.
   */
  public static void revealAchievement(Activity activity, String plaf, String achievementId, WACallback<WAUpdateAchievementResult> callback) {
    WAISocial s = (WAISocial) WAComponentFactory.createComponent(plaf, "SOC");
    if (s == null) {
      if (callback != null)
        callback.onError(400, "Platform \"" + plaf + "\" not found module named \"SOC\"", null, null);
      LogUtil.e("WA_INTERFACE_4.3.0", "Reveal achievement failed: Platform \"" + plaf + "\" not found");
      return;
    }

    s.revealAchievement(activity, achievementId, callback);
  }

}
