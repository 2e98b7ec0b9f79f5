/*
 * Drives a tutorial fight through its pause menu, with JUnit running the tests in name order so
 * that each test starts where the one before left the game. Test a boots the fight. Tests b and c
 * reopen the pause menu through PauseFightTest.pause. Test d quits the tutorial from it, and test
 * e works on the mode-7 screen reached after that. Keys go through PauseFightTest.key, game state
 * is read by field name through GameDriver, and a black pixel at (5, 5) is the test's sign that
 * the black interruption screen is up.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Jobs 19, 20 and 21 in a tutorial fight: an interruption, sound and help from the pause menu; then the rules around them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseMenuTest {
    static final int RSK = GameDriver.RSK, FIRE = GameDriver.FIRE, DOWN = GameDriver.DOWN, RIGHT = GameDriver.RIGHT;

    /**
     * Sends key presses through the same driver steps that the pause-fight tests use.
     */
    static void key(int k) {
        PauseFightTest.key(k);
    }

    /**
     * Compares the full ARGB value, so the pixel must be opaque black as well as black in colour.
     */
    static boolean black() {
        return GameDriver.pixel(5, 5) == 0xFF000000;
    }

    @Test
    public void a_minimisingTheEmulatorPausesTheFightUntilBackIsPressed() throws Exception {
        // The three frames let the fight music, tune 3, start before it is checked.
        PauseFightTest.bootIntoFight(0);
        GameDriver.waitFrames(3);
        assertEquals(3, GameDriver.intField("currentMusic"));
        MIDletAccess access = MIDletBridge.getMIDletAccess(GameDriver.midlet());
        access.pauseApp(); // what the emulator window does when it is minimised
        // pauseApp alone must bring mode 11 within 15 seconds, record mode 10 as the screen to
        // return to, and stop the music (-1).
        GameDriver.waitMode(11, 15000);
        assertEquals(10, GameDriver.intField("lastScreen"));
        assertEquals(-1, GameDriver.intField("currentMusic"));
        access.startApp(); // and when it is restored
        GameDriver.waitFrames(3);
        // The screen stays black after the restore; the loop then scans row 170 from x 80 to 159
        // for any pixel that is not black, which is the pause caption.
        assertTrue(black());
        boolean text = false;
        for (int x = 80; x < 160; x++) {
            text |= GameDriver.pixel(x, 170) != 0xFF000000;
        }
        assertTrue("no 游戏暂停", text);
        key(FIRE);
        assertTrue("only the right soft key leaves the pause screen", black());
        // The first RSK shows the pause menu, still in mode 11 and still silent; a second RSK
        // resumes mode 10 and starts tune 3 again.
        key(RSK);
        GameDriver.idle();
        assertFalse(black());
        assertEquals(11, GameCanvas.gameMode);
        assertEquals(-1, GameDriver.intField("currentMusic"));
        key(RSK);
        assertEquals(10, GameCanvas.gameMode);
        assertEquals(3, GameDriver.intField("currentMusic"));
    }

    @Test
    public void b_soundFromPauseKeepsTheLevelForTheNextTune() {
        // DOWN then FIRE picks the second pause entry, which enters mode 88.
        PauseFightTest.pause();
        key(DOWN);
        key(FIRE);
        assertEquals(88, GameCanvas.gameMode);
        GameDriver.idle();
        // The level is read, not assumed, so the check holds for any level earlier tests left;
        // each RIGHT adds one, e.g. 3 becomes 5.
        int level = GameDriver.intField("volumeLevel");
        key(RIGHT);
        key(RIGHT);
        assertEquals(level + 2, GameDriver.intField("volumeLevel"));
        // RSK goes back to the pause menu and FIRE resumes the fight; the raised level must still
        // hold when tune 3 restarts.
        key(RSK);
        assertEquals(11, GameCanvas.gameMode);
        GameDriver.idle();
        key(FIRE);
        assertEquals(10, GameCanvas.gameMode);
        assertEquals(3, GameDriver.intField("currentMusic"));
        assertEquals(level + 2, GameDriver.intField("volumeLevel"));
    }

    @Test
    public void c_helpFromPauseShowsThePagesAndReturns() {
        PauseFightTest.pause();
        // Two DOWNs from the top select the third entry, help, which is mode 89.
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(89, GameCanvas.gameMode);
        GameDriver.idle();
        key(RIGHT);
        assertEquals(1, GameDriver.intField("pageSection"));
        key(RSK);
        assertEquals(11, GameCanvas.gameMode);
        GameDriver.idle();
        // After the return, one DOWN must put the cursor at 1, so the menu reopens with its cursor
        // at the top.
        key(DOWN);
        assertEquals(1, GameDriver.intField("pauseCursor"));
    }

    @Test
    public void d_quittingTheTutorialSavesNoScore() {
        // The planted 999 makes an empty ranking afterwards prove that nothing was saved; from the
        // cursor that test c left at 1, two DOWNs reach entry 3, and FIRE twice confirms the quit.
        PauseFightTest.set("totalScore", new Integer(999));
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(FIRE);
        // Mode 81 comes first, then mode 7 is awaited so the next test starts there.
        GameDriver.waitMode(81, 15000);
        assertEquals(0, ((SaveStore) GameDriver.field("ranking")).getEntries().size());
        GameDriver.waitMode(7, 15000);
    }

    @Test
    public void e_hidingOutsideAFightOnlyStopsTheMusicUntilBack() throws Exception {
        // Starts on the mode-7 screen that test d left, where tune 0 plays.
        GameDriver.idle();
        assertEquals(0, GameDriver.intField("currentMusic"));
        Display d = Display.getDisplay(GameDriver.midlet());
        Displayable canvas = GameDriver.currentCanvas();
        // Showing a Form hides the canvas, as a call would; the wait makes sure the game saw the
        // canvas leave before it is shown again.
        d.setCurrent(new Form("call"));
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.currentCanvas() == null;
            }
        }, 15000, "the canvas stayed current");
        d.setCurrent(canvas);
        GameDriver.waitFrames(3);
        // The black screen appears but the mode stays 7 with the music stopped; RSK then restores
        // tune 0 without a change of mode.
        assertTrue(black());
        assertEquals(7, GameCanvas.gameMode);
        assertEquals(-1, GameDriver.intField("currentMusic"));
        key(RSK);
        assertEquals(7, GameCanvas.gameMode);
        assertEquals(0, GameDriver.intField("currentMusic"));
    }
}
