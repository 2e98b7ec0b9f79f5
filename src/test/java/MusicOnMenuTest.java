/*
 * Tests the music-on path through the front end in name order on one boot. Stack traces the game
 * prints go to a captured stderr. a answers yes, expects the intro player started, then the title
 * (mode 96) with musicOn and volume 5. b opens the menu from the title and checks that menu tune 0
 * is playing and that no stack trace was printed. c checks wrapping with the arrows and with 8 and
 * 2, then opens ranking (97) and returns to the menu (7). d moves to the more-games entry (1000),
 * selects it with 5, and expects the app to end after requesting the address.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 1 (yes), 2, 3 and 5: music on, title to menu, menu navigation, more games. One boot, in order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MusicOnMenuTest {
    /**
     * Collects everything written to stderr from boot on, for the check in b.
     */
    private static final ByteArrayOutputStream err = new ByteArrayOutputStream();

    @BeforeClass
    public static void boot() {
        // Autoflush, so traces reach the buffer as they are printed.
        System.setErr(new PrintStream(err, true)); // stack traces the game prints
        FrontEndSteps.bootToMusicPrompt();
    }

    @Test
    public void a_yesPlaysTheIntroTuneAndLeavesVolume5() {
        // LSK answers yes to the music question.
        GameDriver.tap(GameDriver.LSK, 1, 1);
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return FrontEndSteps.playerState(FrontEndSteps.introPlayer()) == Player.STARTED;
            }
        }, 15000, "the intro tune did not start");
        GameDriver.waitMode(96, 10000);
        assertTrue(GameDriver.flag("musicOn"));
        assertEquals(5, GameDriver.intField("volumeLevel"));
    }

    @Test
    public void b_anyKeyOnTheTitleOpensTheMenuWithItsMusic() {
        FrontEndSteps.titleToMenu();
        // 0 is the music the menu is expected to play.
        assertEquals(0, GameDriver.intField("currentMusic"));
        assertEquals(Player.STARTED, FrontEndSteps.playerState((Player) GameDriver.field("musicPlayer")));
        // A printed stack trace has lines that start with a tab and "at ".
        assertFalse("nothing thrown on the way: " + err, err.toString().contains("\tat "));
    }

    @Test
    public void c_menuWrapsAtBothEndsAndOpensTheCentredEntry() {
        int[] keys = { GameDriver.UP, GameDriver.num(8), GameDriver.num(2), GameDriver.DOWN, GameDriver.DOWN };
        // Index after each key, from 0: Up wraps to 6, 8 goes down to 0, 2 goes up to 6, Down to
        // 0, Down to 1.
        int[] index = { 6, 0, 6, 0, 1 };
        assertEquals(0, GameDriver.intField("mainMenuIndex"));
        for (int i = 0; i < keys.length; i++) {
            // A final copy for the lambda below.
            final int want = index[i];
            GameDriver.tap(keys[i], 1, 1);
            GameDriver.waitUntil(() -> GameDriver.intField("mainMenuIndex") == want, 15000, "after key " + i);
        }
        GameDriver.tap(GameDriver.FIRE, 1, 1); // entry 1 = ranking 97, through the panel transition
        GameDriver.waitMode(97, 15000);
        GameDriver.idle();
        GameDriver.tap(GameDriver.RSK, 1, 1);
        GameDriver.waitMode(7, 15000);
        GameDriver.idle();
    }

    @Test
    public void d_moreGamesHandsTheAddressOnAndExits() {
        // From index 1, left there by c, four Downs reach index 5.
        for (int i = 0; i < 4; i++) {
            GameDriver.tap(GameDriver.DOWN, 1, 1);
        }
        assertEquals(1000, GameData.menuActions[GameDriver.intField("mainMenuIndex")]);
        GameDriver.tap(GameDriver.num(5), 1, 0);
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.isDestroyed() && GameDriver.platformRequests().contains(FrontEndSteps.MORE_GAMES);
            }
        }, 15000, "more games did not request the address and exit");
    }
}
