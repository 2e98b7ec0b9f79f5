/*
 * Starts a story and fights its first round, in name order so that test b plays on the fight test
 * a leaves. record polls gameMode until the target mode comes, appending each mode to the shared
 * seen string unless it matches the last entry, and presses 5 once mode 63 has held for 20 frames.
 * It fails with the modes seen so far if time runs out.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 12 and 13: start a story (hero select, roulette, loader, curtain, walk-in, banner) and fight a round to a KO. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryStartTest {
    /**
     * Shared with StoryStageTest, which clears it before calling record.
     */
    static String seen = "";

    static void record(long ms, int until) {
        long end = System.currentTimeMillis() + ms;
        while (GameCanvas.gameMode != until) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("modes seen " + seen);
            }
            // Checking only the end of seen logs a mode that repeats in a row once, but logs it
            // again if it comes back later.
            String m = "," + GameCanvas.gameMode;
            if (!seen.endsWith(m)) {
                seen += m;
            }
            if (GameCanvas.gameMode == 63) {
                GameDriver.waitFrames(20);
                assertEquals("the intro panels wait for 5", 63, GameCanvas.gameMode);
                GameDriver.tap(GameDriver.num(5), 1, 3);
            } else {
                GameDriver.waitFrames(1);
            }
        }
        // The target mode is appended after the loop, so the log ends with it.
        seen += "," + until;
    }

    @Test
    public void a_startsAStory() {
        StoryPlay.bootToHeroSelect();
        // LEFT at hero 0 keeps index 0; RIGHT then moves to hero 1, which FIRE picks.
        GameDriver.tap(GameDriver.LEFT);
        assertEquals("clamped at the first hero", 0, GameDriver.intField("heroIndex"));
        GameDriver.tap(GameDriver.RIGHT);
        GameDriver.tap(GameDriver.FIRE);
        record(30000, 10);
        assertTrue(seen, seen.endsWith(",70,9,61,62,63,64,10"));
        assertEquals(1, GameCanvas.playerHero);
        int[] opp = (int[]) GameDriver.field("selectedIndices");
        assertEquals(opp[0], GameCanvas.opponentHero);
        // The six drawn opponents index a six-slot array, so each must be in 0–5 and no two may
        // match.
        boolean[] used = new boolean[6];
        for (int i = 0; i < 6; i++) {
            assertFalse("opponents repeat", used[opp[i]]);
            used[opp[i]] = true;
        }
        assertEquals(1, Actor.player1.kind);
    }

    @Test
    public void b_fightsARoundToAKo() {
        int time = GameCanvas.roundTimer;
        // With stats[4] at 0, STAR leaves the player in state 0; with one unit it reaches state 49
        // and spends the unit.
        Actor.stats[4] = 0;
        GameDriver.tap(GameDriver.STAR, 1, 1);
        assertEquals("no super without rage", 0, Actor.player1.state);
        Actor.stats[4] = 1;
        GameDriver.tap(GameDriver.STAR, 1, 0);
        GameDriver.waitUntil(() -> Actor.player1.state == 49, 15000, "super");
        assertEquals(0, Actor.stats[4]);
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return Actor.player1.state == 0;
            }
        }, 10000, "super did not end");
        // Walking right must move the player forward, and the round timer must have fallen below
        // its starting value.
        int x = Actor.player1.xPos;
        GameDriver.tap(GameDriver.RIGHT, 4, 0);
        GameDriver.waitUntil(() -> Actor.player1.xPos > x, 15000, "walks forward");
        assertTrue("the timer runs", GameCanvas.roundTimer < time);
        StoryPlay.koOpponent();
        assertEquals(0, GameCanvas.resultType);
        assertEquals(1, Actor.stats[15]);
    }
}
