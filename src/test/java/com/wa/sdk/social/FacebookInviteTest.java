/*
 * Tests Facebook invite rewards through WASocialProxy with platform "FACEBOOK": recording sent
 * invites, claiming the install reward as the invitee, event rewards, and resending a record whose
 * creation failed. Each test gets a fresh InviteRewardManager, a guest login and a reported role
 * before any call. The Facebook user is chosen through AccessToken.setCurrentAccessToken. The fb
 * suffix from System.nanoTime keeps Facebook user ids and request ids distinct across tests, so
 * server records from earlier tests do not collide. Results are checked both in the Answer
 * callbacks and in what SdkServer and SocialEndpoints recorded.
 */
package com.wa.sdk.social;

import static com.wa.sdk.wa.user.LoginTestSupport.proxyLoginAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.wa.sdk.common.model.WACallback;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.wa.InviteRewardManager;

import org.junit.Before;
import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import sdkserver.SdkServer;
import sdkserver.SocialEndpoints;

/** Facebook invite rewards through WASocialProxy (FACEBOOK), over the Facebook stand-in and the SDK server. */
public class FacebookInviteTest extends AppTest {

    private static final String CREATE = "/v2/create_invite.do";
    private static final String INSTALL = "/v2/invite_install.do";

    private AppDriver app;
    private String userId;
    /**
     * Differs for every test instance, so each test works with its own Facebook ids.
     */
    private final String fb = "fb" + System.nanoTime();

    @Before
    public void logIn() {
        // a fresh app process: the invite manager singleton starts again with this run's context
        newProcess(InviteRewardManager.class);
        app = AppDriver.start();
        userId = proxyLoginAsGuest(app);
        // Reports a role on server s1 before any social call.
        app.page("{\"cmd\":\"report\",\"data\":{\"type\":1,\"serverId\":\"s1\",\"roleId\":\"role-f\",\"name\":\"Worm\",\"level\":3}}");
    }

    @Test
    public void createInviteRecordReachesTheServer() {
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + fb, "fbapp", fb));
        // The record must reach the server with this request id, the logged-in WA user as inviter,
        // and both invitees in order.
        Answer<WAResult> answer = Answer.of(app, a -> WASocialProxy.createInviteRecord("FACEBOOK", "req-" + fb, Arrays.asList("f1", "f2"), a));

        assertEquals(200, (int) answer.code);
        SocialEndpoints.Invite invite = last(SocialEndpoints.invites());
        assertEquals("req-" + fb, invite.requestId);
        assertEquals(userId, invite.inviterUserId);
        assertEquals(Arrays.asList("f1", "f2"), invite.inviteeIds);
    }

    @Test
    public void installRewardClaimsTheInvitesOnceAndNotAgain() {
        // User a sends a game request to b and records it, then the token switches to b, so the
        // install reward is claimed as the invitee.
        AccessToken.setCurrentAccessToken(new AccessToken("token-a" + fb, "fbapp", "a" + fb));
        String requestId = sendInvite("b" + fb);
        Answer.<WAResult>of(app, a -> WASocialProxy.createInviteRecord("FACEBOOK", requestId, Arrays.asList("b" + fb), a));
        AccessToken.setCurrentAccessToken(new AccessToken("token-b" + fb, "fbapp", "b" + fb));

        Answer<WAResult> first = Answer.of(app, a -> WASocialProxy.inviteInstallReward(app.main(), "FACEBOOK", a));
        // Baseline taken after the first claim; the second claim must add no install request.
        int installs = SdkServer.get().getRequests(INSTALL).size();
        Answer<WAResult> second = Answer.of(app, a -> WASocialProxy.inviteInstallReward(app.main(), "FACEBOOK", a));

        assertEquals(200, (int) first.code);
        // inviteIds joins the request id and the invitee id with "_".
        assertEquals(requestId + "_b" + fb, last(SdkServer.get().getRequests(INSTALL)).get("inviteIds"));
        assertEquals("install", last(SocialEndpoints.rewardsFor(userId)).kind);
        assertEquals(200, (int) second.code);
        // The second claim still answers 200, and the next assertion shows it made no request.
        assertEquals("Facebook invite install reward has been sent to server.", second.message);
        assertEquals(installs, SdkServer.get().getRequests(INSTALL).size());
    }

    @Test
    public void eventRewardReachesTheServer() {
        Answer<WAResult> answer = Answer.of(app, a -> WASocialProxy.inviteEventReward("FACEBOOK", "level_10", a));

        assertEquals(200, (int) answer.code);
        SdkServer.Request request = last(SdkServer.get().getRequests("/v2/invite_reward.do"));
        assertEquals("level_10", request.get("eventName"));
        assertEquals(userId, request.get("inviteeUserId"));
    }

    @Test
    public void withoutFacebookLoginTheCallsFail() {
        // With no current token, both calls answer CODE_NOT_LOGIN and no create request reaches
        // the server.
        AccessToken.setCurrentAccessToken(null);
        int creates = SdkServer.get().getRequests(CREATE).size();
        Answer<WAResult> install = Answer.of(app, a -> WASocialProxy.inviteInstallReward(app.main(), "FACEBOOK", a));
        Answer<WAResult> create = Answer.of(app, a -> WASocialProxy.createInviteRecord("FACEBOOK", "r", Arrays.asList("x"), a));

        assertEquals(WACallback.CODE_NOT_LOGIN, (int) install.code);
        assertEquals(WACallback.CODE_NOT_LOGIN, (int) create.code);
        assertEquals(creates, SdkServer.get().getRequests(CREATE).size());
    }

    @Test
    public void failedCreateIsCachedAndResentLater() {
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + fb, "fbapp", fb));
        // The server answers 5000 "busy" for this one call, which the callback reports as code
        // 400. The normal route is restored straight after, so the later resend can succeed.
        SdkServer.get().route(CREATE, request -> SdkServer.reply(5000, "busy"));
        Answer<WAResult> answer = Answer.of(app, a -> WASocialProxy.createInviteRecord("FACEBOOK", "late-" + fb, Arrays.asList("f9"), a));
        SdkServer.get().route(CREATE, SocialEndpoints::createInvite);
        int creates = SdkServer.get().getRequests(CREATE).size();

        assertEquals(400, (int) answer.code);
        // After 55 s of looper time nothing has been resent; 6 s more (61 s in total) brings
        // exactly one more create with the cached request id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(55));
        app.settle();
        assertEquals(creates, SdkServer.get().getRequests(CREATE).size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(app, () -> SocialEndpoints.invites().stream().anyMatch(i -> ("late-" + fb).equals(i.requestId)));
        assertEquals(creates + 1, SdkServer.get().getRequests(CREATE).size());
    }

    @Test
    public void nobodyInvitedSetsTheRewardFlag() {
        AccessToken.setCurrentAccessToken(new AccessToken("token-" + fb, "fbapp", fb));
        // Before any invite, the claim answers "Nobody invite you!". The second claim answers the
        // already-sent message even though an invite now exists, so the first claim has already
        // marked the reward as done.
        Answer<WAResult> first = Answer.of(app, a -> WASocialProxy.inviteInstallReward(app.main(), "FACEBOOK", a));
        sendInvite(fb);
        Answer<WAResult> second = Answer.of(app, a -> WASocialProxy.inviteInstallReward(app.main(), "FACEBOOK", a));

        assertEquals("Nobody invite you!", first.message);
        assertEquals("Facebook invite install reward has been sent to server.", second.message);
    }

    /** The current Facebook user sends an invite game request to a friend; answers the request id. */
    private static String sendInvite(String friend) {
        Bundle params = new Bundle();
        params.putString("message", "Join me");
        params.putString("data", "{\"actionType\":\"invite\"}");
        try {
            // Posts a game request to friend/apprequests as the current token's user and returns
            // the "request" field of the reply. executeAndWait blocks the test thread until the
            // call finishes.
            return new GraphRequest(AccessToken.getCurrentAccessToken(), friend + "/apprequests", params, HttpMethod.POST, null)
                    .executeAndWait().getJSONObject().getString("request");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T last(List<T> list) {
        // Fails with a plain assertion on an empty list instead of an index error.
        assertTrue(!list.isEmpty());
        return list.get(list.size() - 1);
    }
}
