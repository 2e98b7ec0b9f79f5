/*
 * Runs in name order on one story: test a wins round one by KO, and test b wins the next round and
 * so the stage. Test a times the step from the KO to mode 66, checks the health bonus against the
 * health read at the KO, and logs the modes until the next fight with StoryStartTest.record. Test
 * b checks that the stage score is the sum of the three bonuses, and that the next stage starts at
 * round index 1 against the second chosen opponent with the score kept.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 14 and 15: the round result and the next round; a won stage, its results and the next stage. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryStageTest {
    @Test
    public void a_showsTheRoundResultAndStartsTheNextRound() {
        StoryPlay.startStory();
        StoryPlay.koOpponent();
        int health = Actor.stats[0];
        int start = GameDriver.frameCount();
        GameDriver.waitMode(66, 15000);
        // At least 55 frames must pass between the KO and mode 66.
        assertTrue("the WIN picture shows about 60 frames", GameDriver.frameCount() - start >= 55);
        assertTrue("time bonus", GameDriver.intField("timeBonus") > 0);
        assertEquals("HP bonus", health, GameDriver.intField("healthBonus"));
        // seen is cleared so the log holds only this stretch; the expected string lacks 63, the
        // intro-panel mode.
        StoryStartTest.seen = "";
        StoryStartTest.record(15000, 10);
        assertEquals("no intro panels in a later round", ",66,61,62,64,10", StoryStartTest.seen);
        assertEquals(1, Actor.stats[15]);
    }

    @Test
    public void b_aWonStageShowsItsResultsAndLeadsToTheNextStage() {
        StoryPlay.koOpponent();
        GameDriver.waitMode(76, 15000);
        int score = GameDriver.intField("totalScore");
        assertEquals(GameDriver.intField("streakBonus") + GameDriver.intField("timeBonus")
                + GameDriver.intField("healthBonus"), score);
        GameDriver.waitFrames(3);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitMode(9, 15000);
        assertEquals(1, GameCanvas.roundIndex);
        // selectedIndices holds the drawn opponents in order, and stage index 1 uses entry 1.
        assertEquals(((int[]) GameDriver.field("selectedIndices"))[1], GameCanvas.opponentHero);
        assertEquals("the score is kept", score, GameDriver.intField("totalScore"));
    }
}
