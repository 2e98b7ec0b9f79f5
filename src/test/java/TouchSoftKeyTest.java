/*
 * Checks that touches along the bottom edge stand in for the soft keys. On the main menu a touch
 * at x 120 does nothing and x 220 opens the exit prompt; x 20 then leads to mode 128, where x 220
 * ends the MIDlet without any platform request.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** Job 6: taps in the bottom corners act as the soft keys; elsewhere (outside modes 1 and 9) nothing. */
public class TouchSoftKeyTest {
    @Test
    public void cornerTapsActAsSoftKeys() {
        FrontEndSteps.bootToMusicPrompt();
        // RSK answers the music prompt before the title and menu steps.
        GameDriver.tap(GameDriver.RSK, 1, 1);
        FrontEndSteps.titleToMenu();
        GameDriver.touch(120, 310);
        GameDriver.waitFrames(2);
        assertFalse("a tap between the corners", GameDriver.flag("confirmExit"));
        GameDriver.touch(220, 310);
        GameDriver.waitUntil(() -> GameDriver.flag("confirmExit"), 15000, "bottom-right = RSK opens the exit prompt");
        GameDriver.touch(20, 310);
        GameDriver.waitMode(128, 15000);
        GameDriver.waitFrames(2);
        GameDriver.touch(220, 310);
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.isDestroyed();
            }
        }, 15000, "RSK on the exit screen did not exit");
        GameDriver.waitFrames(0);
        assertEquals("RSK exits without ExitTask", 0, GameDriver.platformRequests().size());
    }
}
