/*
 * Tests Play Games features through WASocialProxy with platform "GOOGLE": sign-in, player info
 * with levels derived from XP, loading achievements, and how each achievement update changes the
 * next load. Every test logs in as a guest and reports a role, then signs in to games before
 * reading player or achievement data. Achievements may already be unlocked or stepped when a test
 * begins, so tests read the current state first and derive expected values from it. achievement()
 * reloads the full list and picks one by id, so each check sees what the next load returns.
 */
package com.wa.sdk.social;

import static com.wa.sdk.wa.user.LoginTestSupport.proxyLoginAsGuest;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evlerel.wormobile.AppDriver;
import com.evlerel.wormobile.AppTest;
import com.wa.sdk.common.model.WAResult;
import com.wa.sdk.social.model.WAAchievement;
import com.wa.sdk.social.model.WALoadAchievementResult;
import com.wa.sdk.social.model.WAPlayer;
import com.wa.sdk.social.model.WAUpdateAchievementResult;

import org.junit.Before;
import org.junit.Test;

/** Play Games sign-in, player and achievements through WASocialProxy (GOOGLE), over the Play Games stand-in. */
public class GoogleGamesTest extends AppTest {

    /**
     * In the loaded list, COLLECTOR sits at index 1 and SECRET at index 2.
     */
    private static final String FIRST_WIN = "CgkIwormobile_first_win";
    private static final String COLLECTOR = "CgkIwormobile_collector";
    private static final String SECRET = "CgkIwormobile_secret_tunnel";

    private AppDriver app;

    @Before
    public void logIn() {
        app = AppDriver.start();
        proxyLoginAsGuest(app);
        app.page("{\"cmd\":\"report\",\"data\":{\"type\":1,\"serverId\":\"s1\",\"roleId\":\"role-g\",\"name\":\"Worm\",\"level\":3}}");
    }

    @Test
    public void signInGivesThePlayerAndSignsIn() {
        Answer<WAPlayer> signIn = Answer.of(app, a -> WASocialProxy.signInGame(app.main(), "GOOGLE", a));
        Answer<WAResult> after = Answer.of(app, a -> WASocialProxy.isGameSignedIn(app.main(), "GOOGLE", a));

        assertEquals(200, (int) signIn.code);
        // Player ids begin with "g", and the player carries the platform name it was signed in
        // with.
        assertTrue(signIn.data.getPlayerId().startsWith("g"));
        assertEquals("GOOGLE", signIn.data.getPlatform());
        assertEquals(200, (int) after.code);
    }

    @Test
    public void playerInfoHasTheLevelOfTheUnlockedXp() {
        Answer.<WAPlayer>of(app, a -> WASocialProxy.signInGame(app.main(), "GOOGLE", a));
        WAPlayer player = Answer.<WAPlayer>of(app, a -> WASocialProxy.getPlayerInfo(app.main(), "GOOGLE", a)).data;
        // FIRST_WIN may already be unlocked; unlocking it adds 1000 XP only the first time.
        boolean wasUnlocked = achievement(FIRST_WIN).getState() == WAAchievement.STATE_UNLOCKED;
        Answer.<WAUpdateAchievementResult>of(app, a -> WASocialProxy.unlockAchievement(app.main(), "GOOGLE", FIRST_WIN, a));
        WAPlayer after = Answer.<WAPlayer>of(app, a -> WASocialProxy.getPlayerInfo(app.main(), "GOOGLE", a)).data;

        long xp = after.getLevelInfo().getCurrentXpTotal();
        assertEquals(player.getLevelInfo().getCurrentXpTotal() + (wasUnlocked ? 0 : 1000), xp);
        // The level is xp / 1000 + 1, so 2500 XP gives level 3, and the next level is always one
        // higher (here 4).
        assertEquals(xp / 1000 + 1, after.getLevelInfo().getCurrentLevel().getLevelNumber());
        assertEquals(after.getLevelInfo().getCurrentLevel().getLevelNumber() + 1, after.getLevelInfo().getNextLevel().getLevelNumber());
    }

    @Test
    public void loadListsTheStandInsAchievements() {
        Answer.<WAPlayer>of(app, a -> WASocialProxy.signInGame(app.main(), "GOOGLE", a));
        Answer<WALoadAchievementResult> load = Answer.of(app, a -> WASocialProxy.loadAchievements(app.main(), "GOOGLE", true, a));

        assertEquals(200, (int) load.code);
        assertEquals(4, load.data.getAchievements().size());
        // The achievement at index 1 is incremental with 10 total steps; the one at index 2 is
        // named "Secret Tunnel".
        WAAchievement collector = load.data.getAchievement(1);
        assertEquals(COLLECTOR, collector.getAchievementId());
        assertEquals(WAAchievement.TYPE_INCREMENTAL, collector.getType());
        assertEquals(10, collector.getTotalSteps());
        assertEquals("Secret Tunnel", load.data.getAchievement(2).getName());
    }

    @Test
    public void updatesChangeWhatTheNextLoadReturns() {
        Answer.<WAPlayer>of(app, a -> WASocialProxy.signInGame(app.main(), "GOOGLE", a));
        int steps = achievement(COLLECTOR).getCurrentSteps();

        Answer<WAUpdateAchievementResult> increase = Answer.of(app, a -> WASocialProxy.increaseAchievement(app.main(), "GOOGLE", COLLECTOR, 3, a));
        // Steps are capped at 10: from 8, adding 3 gives 10 and unlocks the achievement; from 2,
        // it gives 5 and stays locked.
        assertEquals(Math.min(10, steps + 3), achievement(COLLECTOR).getCurrentSteps());
        assertEquals(steps + 3 >= 10, increase.data.isUnlocked());

        // Setting the steps to the total unlocks the achievement whatever its earlier steps were.
        Answer<WAUpdateAchievementResult> set = Answer.of(app, a -> WASocialProxy.setStepsAchievement(app.main(), "GOOGLE", COLLECTOR, 10, a));
        assertTrue(set.data.isUnlocked());
        assertEquals(WAAchievement.STATE_UNLOCKED, achievement(COLLECTOR).getState());

        Answer<WAUpdateAchievementResult> reveal = Answer.of(app, a -> WASocialProxy.revealAchievement(app.main(), "GOOGLE", SECRET, a));
        assertEquals(SECRET, reveal.data.getAchievementId());
        assertEquals(WAAchievement.STATE_REVEALED, achievement(SECRET).getState());

        Answer.<WAUpdateAchievementResult>of(app, a -> WASocialProxy.unlockAchievement(app.main(), "GOOGLE", FIRST_WIN, a));
        assertEquals(WAAchievement.STATE_UNLOCKED, achievement(FIRST_WIN).getState());

        // Increasing steps on FIRST_WIN, which is not incremental, must not answer 200.
        Answer<WAUpdateAchievementResult> standard = Answer.of(app, a -> WASocialProxy.increaseAchievement(app.main(), "GOOGLE", FIRST_WIN, 1, a));
        assertFalse(standard.code == 200);
    }

    private WAAchievement achievement(String id) {
        // true asks for a fresh load, so the result reflects every update made so far.
        Answer<WALoadAchievementResult> load = Answer.of(app, a -> WASocialProxy.loadAchievements(app.main(), "GOOGLE", true, a));
        for (WAAchievement achievement : load.data.getAchievements()) {
            if (achievement.getAchievementId().equals(id)) return achievement;
        }
        throw new AssertionError("no achievement " + id);
    }
}
