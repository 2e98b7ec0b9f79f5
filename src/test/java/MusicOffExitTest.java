/*
 * Tests the music-off path and the exit prompt in name order on one boot. a answers no to the
 * music prompt and expects no intro player and volume 0 on the title (mode 96). b goes from the
 * title to the menu and opens the exit prompt with RSK, then closes it with RSK. It moves Up to
 * the exit entry (action 800), opens the prompt again and confirms with 5, reaching the exit
 * screen (mode 128) with the music stopped. OK there must end the app and request the more-games
 * address.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 (no) and 4: music off, the exit prompt cancelled and confirmed, ExitTask. One boot, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicOffExitTest {
    @BeforeClass
    public static void boot() {
        FrontEndSteps.bootToMusicPrompt();
    }

    @Test
    public void a_noDropsTheIntroTuneAndLeavesVolume0() {
        // RSK answers no to the music question.
        GameDriver.tap(GameDriver.RSK, 1, 1);
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                // Either the intro has drawn a row or the mode has already moved on.
                return GameDriver.intField("introRow") > 0 || GameCanvas.gameMode != 0;
            }
        }, 15000, "the intro did not run");
        assertNull(FrontEndSteps.introPlayer());
        GameDriver.waitMode(96, 10000);
        assertFalse(GameDriver.flag("musicOn"));
        assertEquals(0, GameDriver.intField("volumeLevel"));
    }

    @Test
    public void b_exitPromptCancelsThenConfirmsAndExitTaskRuns() {
        FrontEndSteps.titleToMenu();
        GameDriver.tap(GameDriver.RSK, 1, 1);
        GameDriver.waitUntil(() -> GameDriver.flag("confirmExit"), 15000, "RSK opens the prompt");
        GameDriver.tap(GameDriver.RSK, 1, 1);
        GameDriver.waitUntil(() -> !GameDriver.flag("confirmExit"), 15000, "RSK closes the prompt");
        // From index 0, Up wraps to the last entry, whose action is 800.
        GameDriver.tap(GameDriver.UP, 1, 1);
        GameDriver.waitUntil(() -> GameData.menuActions[GameDriver.intField("mainMenuIndex")] == 800, 15000,
                "the menu works again");
        GameDriver.tap(GameDriver.LSK, 1, 1);
        GameDriver.waitUntil(() -> GameDriver.flag("confirmExit"), 15000, "the exit entry opens the prompt");
        // 5 confirms the prompt.
        GameDriver.tap(GameDriver.num(5), 1, 1);
        GameDriver.waitMode(128, 15000);
        assertNull("music stopped", GameDriver.field("musicPlayer"));
        GameDriver.waitFrames(2);
        GameDriver.tap(GameDriver.LSK, 1, 0);
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.isDestroyed() && GameDriver.platformRequests().contains(FrontEndSteps.MORE_GAMES);
            }
        }, 15000, "OK on the exit screen did not run ExitTask and exit");
    }
}
