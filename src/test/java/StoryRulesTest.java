/*
 * Calls private fight-rule methods of Actor and GameCanvas directly through StoryPlay's reflection
 * helpers, on two actors created once after the booted game reaches its music prompt. Each test
 * begins with fresh(), which sets modeFlags to 4, resets the stage and stats, and clears input,
 * slow motion, both states, p2's flags and p1's frame. hit() makes one actor take a hit from the
 * other through receiveHit. The asserts use the stats slots as the other story tests do: 0 and 1
 * for health, 15 and 16 for round wins, 4 for rage units, 14 for guard stamina and 22 for the
 * combo count.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The fight rules the story jobs rest on, called on the booted game while it waits at the music
 * prompt (labels, a.bin and the actor pool are loaded then; no fight logic runs).
 */
public class StoryRulesTest {
    static Actor p1, p2;
    /**
     * The same four values are passed as both boxes of every hit.
     */
    static final short[] BOX = {0, 0, 10, 10};

    @BeforeClass
    public static void boot() {
        GameDriver.boot();
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(GameDriver.field("awaitingSoundChoice"));
            }
        }, 15000, "no music prompt");
        // Positions are fixed point with 8 fraction bits, so 100 << 8 is x 100; p1 stands at x 100
        // and p2 at x 150, both at y 280.
        p1 = Actor.create(0, 0, 100 << 8, 280 << 8, false);
        p2 = Actor.create(1, 0, 150 << 8, 280 << 8, true);
        Actor.player1 = p1;
        Actor.player2 = p2;
    }

    static void fresh() {
        StoryPlay.set(GameCanvas.class, "modeFlags", Integer.valueOf(4));
        Actor.initStage();
        Actor.resetStats();
        GameCanvas.inputDisabled = false;
        GameCanvas.slowMotionActive = false;
        p1.state = 0;
        p2.state = 0;
        // Clears p2's flags, which the guard test sets to 16.
        StoryPlay.call(p2, "replaceFlags", new Class[]{int.class}, new Object[]{Integer.valueOf(0)});
        p1.frame = 0;
    }

    static void hit(Actor victim, Actor hitter) {
        StoryPlay.call(victim, "receiveHit", new Class[]{Actor.class, short[].class, short[].class},
                new Object[]{hitter, BOX, BOX});
    }

    static short[][] bonusRates() {
        return (short[][]) StoryPlay.get(Actor.class, "bonusRates");
    }

    @Test
    public void hitsTakeFrameDamageAtLeastOneAndKoDecidesTheRound() {
        fresh();
        // A plain hit takes 8 off 100.
        hit(p2, p1);
        assertEquals(100 - 8, Actor.stats[1]);
        assertEquals("the hit opponent stays stunned", 21, p2.state);
        // With bonusRates[0][0] at -50 the damage would fall below 1, yet 92 only drops to 91; the
        // rate is put back to 0 for the next case.
        bonusRates()[0][0] = -50;
        hit(p2, p1);
        assertEquals("damage is at least 1", 91, Actor.stats[1]);
        bonusRates()[0][0] = 0;
        // At 5 health the hit is a KO: resultType 0 means a player win, counted in stats[15].
        Actor.stats[1] = 5;
        hit(p2, p1);
        assertEquals(0, GameCanvas.resultType);
        assertEquals(1, Actor.stats[15]);
        assertTrue("a KO starts the slow motion", GameCanvas.inputDisabled && GameCanvas.slowMotionActive);
        hit(p2, p1);
        assertEquals("a second KO hit counts no second win", 1, Actor.stats[15]);
    }

    @Test
    public void guardingDrainsStaminaUntilTheGuardBreaks() {
        fresh();
        // State 13 with flag 16 is a guard: the hit costs no health, and stamina goes from 100 to
        // 92.
        p2.state = 13;
        StoryPlay.call(p2, "replaceFlags", new Class[]{int.class}, new Object[]{Integer.valueOf(16)});
        hit(p2, p1);
        assertEquals(100, Actor.stats[1]);
        assertEquals(92, Actor.stats[14]);
        // With 8 stamina left, the next blocked hit of 8 leaves none, which breaks the guard
        // (state 34).
        Actor.stats[14] = 8;
        hit(p2, p1);
        assertEquals("guard break", 34, p2.state);
        assertEquals("the stamina refills", Actor.maxEnergy, Actor.stats[14]);
        assertEquals(100, Actor.stats[1]);
    }

    @Test
    public void rageFillsUnitsUpToTheLimitAndTheSuperSpendsOne() {
        fresh();
        Class[] i = {int.class};
        // Three recharges of 40 must leave exactly one unit in stats[4], with stats[6] and
        // stats[5] both at 0.
        for (int n = 0; n < 3; n++) {
            StoryPlay.call(p1, "rechargeAmmo", i, new Object[]{Integer.valueOf(40)});
        }
        assertEquals(1, Actor.stats[4]);
        assertEquals(0, Actor.stats[6]);
        assertEquals(0, Actor.stats[5]);
        // Once stats[4] reaches maxLimit, a recharge neither adds a unit nor keeps any gauge in
        // stats[6].
        Actor.stats[4] = (short) Actor.maxLimit;
        StoryPlay.call(p1, "rechargeAmmo", i, new Object[]{Integer.valueOf(40)});
        assertEquals("no gauge growth at the unit limit", 0, Actor.stats[6]);
        assertEquals(Actor.maxLimit, Actor.stats[4]);
        Actor.stats[4] = 1;
        // canShoot needs at least one unit; consumeAmmo spends it, and then canShoot turns false.
        assertEquals(Boolean.TRUE, StoryPlay.call(p1, "canShoot", new Class[0], new Object[0]));
        StoryPlay.call(p1, "consumeAmmo", new Class[0], new Object[0]);
        assertEquals(0, Actor.stats[4]);
        assertEquals("no super without a unit", Boolean.FALSE, StoryPlay.call(p1, "canShoot", new Class[0], new Object[0]));
    }

    @Test
    public void thePlayersComboCountsAndPaysItsTriangularBonus() {
        fresh();
        // Both totals start at 0 so the counts below are exact; three hits by p1 make a combo of
        // 3.
        StoryPlay.set(GameCanvas.class, "streakBonus", Integer.valueOf(0));
        GameCanvas.maxCombo = 0;
        hit(p2, p1);
        hit(p2, p1);
        hit(p2, p1);
        assertEquals(3, Actor.stats[22]);
        assertEquals("max combo", 3, GameCanvas.maxCombo);
        // lastComboCount is set by hand before resetCombo, which pays the triangular sum 1 + 2 + 3
        // = 6 into streakBonus.
        StoryPlay.set(GameCanvas.class, "lastComboCount", Integer.valueOf(3));
        GameCanvas.resetCombo();
        assertEquals(6, GameDriver.intField("streakBonus"));
        // Two hits by p2 with a count of 2 leave streakBonus at 6 and maxCombo at 3.
        hit(p1, p2);
        hit(p1, p2);
        StoryPlay.set(GameCanvas.class, "lastComboCount", Integer.valueOf(2));
        GameCanvas.resetCombo();
        assertEquals("the opponent's combo pays nothing", 6, GameDriver.intField("streakBonus"));
        assertEquals(3, GameCanvas.maxCombo);
        hit(p2, p1);
        hit(p2, p1);
        hit(p1, p2);
        assertEquals("a hit by the other side starts a new count", 1, Actor.stats[22]);
    }

    /**
     * Reads an actor's box 0 into a new four-element array; the tests use index 0 as its left edge
     * and index 2 as its right edge.
     */
    static short[] box(Actor a) {
        return (short[]) StoryPlay.call(a, "readBox", new Class[]{int.class, short[].class}, new Object[]{Integer.valueOf(0), new short[4]});
    }

    @Test
    public void standingFightersOverlappingAtTheLeftEdgeArePushedApart() {
        fresh();
        // With the camera at 0, p1 is moved so its box starts at x 4, and p2 so its box starts 20
        // px left of p1's right edge; the shift binds looser than the minus, so the whole
        // difference is converted to fixed point.
        GameCanvas.cameraX2 = 0;
        p1.xPos = 100 << 8;
        p1.xPos -= box(p1)[0] - 4 << 8;
        p2.xPos = 100 << 8;
        p2.xPos -= box(p2)[0] - (box(p1)[2] - 20) << 8;
        // Flags and velX are zeroed on both actors, so only the overlap drives resolveCollision;
        // velX is private and is set by reflection.
        for (Actor a : new Actor[]{p1, p2}) {
            StoryPlay.call(a, "replaceFlags", new Class[]{int.class}, new Object[]{Integer.valueOf(0)});
            try {
                java.lang.reflect.Field v = Actor.class.getDeclaredField("velX");
                v.setAccessible(true);
                v.setInt(a, 0);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        StoryPlay.call(p1, "resolveCollision", new Class[]{Actor.class}, new Object[]{p2});
        assertEquals("the left fighter goes back to x 0", 0, box(p1)[0]);
        assertTrue("the boxes no longer overlap", box(p1)[2] <= box(p2)[0]);
    }

    @Test
    public void theTimerDecidesOnHealthAndTwoWinsEndTheStage() {
        fresh();
        // Each case lists player health, opponent health and the expected resultType: 50 vs 40
        // gives 0 and a player win, 40 vs 50 gives 1 and an opponent win, and 40 vs 40 gives 2.
        int[][] cases = {{50, 40, 0}, {40, 50, 1}, {40, 40, 2}};
        for (int c = 0; c < cases.length; c++) {
            fresh();
            GameCanvas.roundDrawn = false;
            Actor.stats[0] = (short) cases[c][0];
            Actor.stats[1] = (short) cases[c][1];
            // At timer 2 the first tickRound must not end the round but the second must; the mode
            // is forced to 10 around the calls and then restored.
            GameCanvas.roundTimer = 2;
            int mode = GameCanvas.gameMode;
            GameCanvas.gameMode = 10;
            StoryPlay.call(GameCanvas.class, "tickRound", new Class[0], new Object[0]);
            assertFalse(GameCanvas.inputDisabled);
            StoryPlay.call(GameCanvas.class, "tickRound", new Class[0], new Object[0]);
            GameCanvas.gameMode = mode;
            assertEquals(cases[c][2], GameCanvas.resultType);
            assertEquals(c == 0 ? 1 : 0, Actor.stats[15]);
            assertEquals(c == 1 ? 1 : 0, Actor.stats[16]);
            assertEquals("a draw counts for nobody", c == 2, GameCanvas.roundDrawn);
            assertTrue(GameCanvas.inputDisabled);
        }
        // Each row lists player wins, opponent wins and whether shouldContinue holds: 1–1 goes on,
        // while 2–0 and 0–2 stop.
        int[][] wins = {{1, 1, 1}, {2, 0, 1}, {0, 2, 0}};
        for (int c = 0; c < wins.length; c++) {
            Actor.stats[15] = (short) wins[c][0];
            Actor.stats[16] = (short) wins[c][1];
            assertEquals(wins[c][2] == 1, StoryPlay.call(GameCanvas.class, "shouldContinue", new Class[0], new Object[0]));
        }
    }

    @Test
    public void aWonRoundAddsTheTimeAndHealthBonuses() {
        fresh();
        // Both bonuses start at 0. stats[8] set 125 below roundTime must give a time bonus of 500
        // - 10 * 5 = 450, and the 70 health becomes the health bonus.
        StoryPlay.set(GameCanvas.class, "timeBonus", Integer.valueOf(0));
        StoryPlay.set(GameCanvas.class, "healthBonus", Integer.valueOf(0));
        Actor.stats[0] = 70;
        Actor.stats[8] = (short) (Actor.roundTime - 125);
        // checkRoundResult acts once p1 has finished sequence 26 with resultType 0 and
        // resultCheckPending set; it clears the flag.
        p1.setSequence(26, true);
        p1.animFinished = true;
        GameCanvas.resultType = 0;
        Actor.resultCheckPending = true;
        StoryPlay.call(GameCanvas.class, "checkRoundResult", new Class[0], new Object[0]);
        assertEquals(500 - 10 * 5, GameDriver.intField("timeBonus"));
        assertEquals(70, GameDriver.intField("healthBonus"));
        assertFalse("mode 65 adds them once", Actor.resultCheckPending);
        // The same call with resultType 1 and p2 finishing sequence 26 adds no time bonus.
        fresh();
        Actor.resultCheckPending = true;
        GameCanvas.resultType = 1;
        p2.setSequence(26, true);
        p2.animFinished = true;
        StoryPlay.call(GameCanvas.class, "checkRoundResult", new Class[0], new Object[0]);
        assertEquals("a lost round adds nothing", 0, GameDriver.intField("timeBonus"));
    }
}
