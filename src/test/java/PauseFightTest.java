/*
 * Tests pausing and quitting in a story fight; the two tests run in name order and share one
 * fight. a boots with music off into a story fight. It checks that pausing sets mode 11 and stops
 * the music and the round timer, that the pause cursor clamps at rows 0 and 3, and that LSK or RSK
 * resume the same fight in mode 10 with its music. b sets totalScore, shows that quit asks first
 * and RSK cancels, then confirms. It expects mode 81, then the main menu, with the score and
 * playerHero as the best ranking entry.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 18 and 22 in a story fight: pause and resume with the timer stopped, quitting to the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseFightTest {
    static final int LSK = GameDriver.LSK, RSK = GameDriver.RSK, FIRE = GameDriver.FIRE, UP = GameDriver.UP,
            DOWN = GameDriver.DOWN, RIGHT = GameDriver.RIGHT;

    /**
     * Sets a static GameCanvas field by reflection; any failure becomes an unchecked exception so
     * callers need no throws clause.
     */
    static void set(String name, Object value) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void key(int k) {
        GameDriver.tap(k, 1, 2);
    }

    /** Boots with the music off, then main menu, start, row (0 tutorial, 1 story), OK on the first hero, into the fight. */
    static void bootIntoFight(int row) {
        GameDriver.bootToMenu(RSK);
        // Screens passed on the way: the main menu, the game-type choice, then tutorial (80) or
        // story select (70).
        int[] modes = { 7, 67, row == 0 ? 80 : 70 };
        for (int i = 0; i < modes.length; i++) {
            GameDriver.waitMode(modes[i], 15000);
            GameDriver.waitFrames(2);
            GameDriver.idle();
            // For row 1 the Down comes on the game-type screen (i 1), moving to story; for row 0
            // it comes at i 2 on the tutorial screen instead.
            if (i == 2 - row) {
                key(DOWN);
            }
            key(FIRE);
        }
        GameDriver.waitFight(60000);
    }

    /** Pauses with RSK and waits until the pause menu has slid in. */
    static void pause() {
        key(RSK);
        // Checked straight after the tap: RSK is expected to set the pause mode at once.
        assertEquals(11, GameCanvas.gameMode);
        GameDriver.idle();
    }

    @Test
    public void a_pauseStopsTimerAndMusicAndResumesTheSameFight() {
        bootIntoFight(1);
        GameDriver.waitFrames(3);
        assertEquals(3, GameDriver.intField("currentMusic"));
        pause();
        // -1 while paused; 3 is the fight music.
        assertEquals(-1, GameDriver.intField("currentMusic"));
        int timer = GameDriver.intField("roundTimer");
        key(UP);
        assertEquals(0, GameDriver.intField("pauseCursor"));
        // Four Downs from row 0 stop at row 3.
        for (int i = 0; i < 4; i++) {
            key(DOWN);
        }
        assertEquals(3, GameDriver.intField("pauseCursor"));
        for (int i = 0; i < 3; i++) {
            key(UP);
        }
        assertEquals(0, GameDriver.intField("pauseCursor"));
        assertEquals("the round timer ran while paused", timer, GameDriver.intField("roundTimer"));
        key(LSK);
        assertEquals(10, GameCanvas.gameMode);
        assertEquals(3, GameDriver.intField("currentMusic"));
        GameDriver.waitFrames(4);
        // The timer counts down once the fight runs again.
        assertTrue("the timer did not go on", GameDriver.intField("roundTimer") < timer);
        pause();
        // RSK on the pause menu also resumes.
        key(RSK);
        assertEquals(10, GameCanvas.gameMode);
        assertEquals(3, GameDriver.intField("currentMusic"));
    }

    @Test
    public void b_quitAsksFirstThenSavesTheStoryScoreAndShowsTheMainMenu() {
        set("totalScore", new Integer(4321));
        pause();
        for (int i = 0; i < 3; i++) {
            key(DOWN);
        }
        key(FIRE);
        assertEquals(Boolean.TRUE, GameDriver.field("confirmExit"));
        // RSK cancels the prompt and leaves the cursor on row 3, so Up reaches 2.
        key(RSK);
        assertEquals(Boolean.FALSE, GameDriver.field("confirmExit"));
        assertEquals(11, GameCanvas.gameMode);
        key(UP);
        assertEquals(2, GameDriver.intField("pauseCursor"));
        key(DOWN);
        key(FIRE);
        // The second FIRE confirms the prompt the first one opened.
        key(FIRE);
        assertEquals(-1, GameDriver.intField("currentMusic"));
        GameDriver.waitMode(81, 15000);
        GameDriver.waitMode(7, 15000);
        // Expects 4321 to be the best saved score, so it is listed first.
        RankEntry top = (RankEntry) ((SaveStore) GameDriver.field("ranking")).getEntries().elementAt(0);
        assertEquals(4321, top.score);
        assertEquals(GameDriver.intField("playerHero"), top.hero);
    }
}
