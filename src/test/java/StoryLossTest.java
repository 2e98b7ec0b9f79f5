/*
 * Forces two time-out losses in one story and checks both answers to the retry prompt. loseOnTime
 * gives the opponent one round already won, leaves the player at 10 health and the timer at 2, so
 * the timer ends the round as an opponent win (resultType 1) and with it the stage; mode 66 then
 * shows the retry prompt. A score is planted by reflection just before each key, so what follows
 * shows whether that key cleared the score or kept it.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** Job 16: a stage lost on time; OK retries it with the score at 0, the right soft key gives up and ranks the score. */
public class StoryLossTest {
    static void loseOnTime() {
        Actor.stats[16] = 1;
        Actor.stats[0] = 10;
        GameCanvas.roundTimer = 2;
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return GameCanvas.gameMode == 66 && Boolean.TRUE.equals(GameDriver.field("showRetry"));
            }
        }, 20000, "no retry prompt, mode " + GameCanvas.gameMode);
        assertEquals(1, GameCanvas.resultType);
        GameDriver.waitFrames(2);
    }

    @Test
    public void retriesThenGivesUpAndRanksTheScore() throws Exception {
        StoryPlay.startStory();
        int opponent = GameCanvas.opponentHero;
        loseOnTime();
        StoryPlay.set(GameCanvas.class, "totalScore", Integer.valueOf(500));
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitMode(61, 15000);
        // A retry zeroes the score and the opponent's wins, refills the player's health to 100,
        // and replays the same opponent from round 0.
        assertEquals("the score restarts", 0, GameDriver.intField("totalScore"));
        assertEquals(0, Actor.stats[16]);
        assertEquals(100, Actor.stats[0]);
        assertEquals(opponent, GameCanvas.opponentHero);
        assertEquals(0, GameCanvas.roundIndex);
        GameDriver.waitFight(15000);
        // The sheet field is private, so it is read by reflection to compare the sprite with the
        // layer of kind 14.
        Field sheet = Actor.class.getDeclaredField("sheet");
        sheet.setAccessible(true);
        assertSame("the HUD's rage icon is a live kind-14 actor", GameCanvas.kindLayers[14],
                sheet.get(GameDriver.field("serverSprite")));
        loseOnTime();
        // as if a won stage had scored before this loss
        StoryPlay.set(GameCanvas.class, "totalScore", Integer.valueOf(777));
        // RSK gives up: the planted 777 must rank first, with the player's hero, before mode 7
        // comes.
        GameDriver.tap(GameDriver.RSK);
        GameDriver.waitMode(81, 15000);
        RankEntry top = (RankEntry) ((SaveStore) GameDriver.field("ranking")).getEntries().elementAt(0);
        assertEquals(777, top.score);
        assertEquals(GameCanvas.playerHero, top.hero);
        GameDriver.waitMode(7, 15000);
    }
}
