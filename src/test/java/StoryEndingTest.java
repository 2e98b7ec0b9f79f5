/*
 * Plays a story to its last stage and wins it with a single KO, because roundIndex 5 marks the
 * sixth stage and stats[15] = 1 records one round already won. The score must top the ranking
 * shown in mode 101 and must still be first when a fresh SaveStore is opened.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Job 17: clearing stage 6 ranks the score, shows the all-clear screen and the poem, then the ranking holds it. */
public class StoryEndingTest {
    @Test
    public void clearingTheLastStageRanksTheScoreAndShowsTheEnding() {
        StoryPlay.startStory();
        GameCanvas.roundIndex = 5;
        Actor.stats[15] = 1;
        StoryPlay.koOpponent();
        GameDriver.waitMode(76, 15000);
        int score = GameDriver.intField("totalScore");
        assertTrue(score > 0);
        GameDriver.waitFrames(3);
        // The stage-result screen in mode 76 waits for FIRE before the ranking step.
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitMode(101, 15000);
        SaveStore ranking = (SaveStore) GameDriver.field("ranking");
        assertEquals(score, ((RankEntry) ranking.getEntries().elementAt(0)).score);
        GameDriver.waitMode(91, 15000);
        GameDriver.waitFrames(5);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitMode(81, 15000);
        GameDriver.waitMode(7, 15000);
        // A new SaveStore read back from storage, rather than the in-memory ranking, proves the
        // score was stored.
        SaveStore reopened = new SaveStore();
        assertTrue("the score survives a restart", reopened.open());
        assertEquals(score, ((RankEntry) reopened.getEntries().elementAt(0)).score);
        GameDriver.waitFrames(20);
        // From mode 7, one DOWN and FIRE must open mode 97.
        GameDriver.tap(GameDriver.DOWN, 1, 3);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitMode(97, 15000);
    }
}
