/*
 * Tests for the main menu's help, about, sound and ranking screens, each opened from the main menu
 * and checked through GameDriver. The tests run by name from one boot with music on. Each opens
 * its screen with open(), taps keys, reads GameCanvas fields by reflection, and uses text() to see
 * that other text was drawn. It then returns with back(), so the next test starts on the main menu
 * (mode 7). job8 swaps the static musicPlayer for a proxy that records volume levels and restores
 * it in finally. job9 saves scores into the game's own SaveStore and reads them back through a
 * fresh one.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Controllable;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Jobs 6-9: help (22), about (6), sound (18) and ranking (97), each opened from the main menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuScreensTest {
    /**
     * Mode opened by each main-menu index, 0 to 6; open() looks up the wanted mode's index here,
     * so a mode must appear in this list.
     */
    private static final int[] MENU = { 67, 97, 18, 22, 6, 1000, 800 };

    @BeforeClass
    public static void toMainMenu() {
        GameDriver.bootToMenu(GameDriver.LSK); // music on: volume 5, menu music plays
    }

    /**
     * Lets animations finish, then two more frames, so later reads see a settled screen.
     */
    private static void idle() {
        GameDriver.idle();
        GameDriver.waitFrames(2);
    }

    /** From the main menu: Up or Down (the list wraps) until the entry is centred, then OK. */
    private static void open(int mode) {
        idle();
        assertEquals(7, GameCanvas.gameMode);
        int to = 0;
        while (MENU[to] != mode) {
            to++;
        }
        // (to - index + 7) % 7 counts the Down steps; above 3, Up is shorter around the wrapping
        // list. From 0 to 5: 5 > 3, so Up goes 0, 6, 5; from 0 to 3: 3, so Down.
        int way = (to - GameDriver.intField("mainMenuIndex") + 7) % 7 > 3 ? GameDriver.UP : GameDriver.DOWN;
        // At most 20 taps, so a menu that never reaches the entry cannot hang the test; waitMode
        // then fails instead.
        for (int i = 0; GameDriver.intField("mainMenuIndex") != to && i < 20; i++) {
            GameDriver.tap(way, 1, 2);
        }
        GameDriver.tap(GameDriver.FIRE, 1, 1);
        GameDriver.waitMode(mode, 15000);
        idle();
    }

    private static void back() {
        GameDriver.tap(GameDriver.RSK, 1, 1);
        GameDriver.waitMode(7, 15000);
    }

    /**
     * One tap, then the named int field must equal expected; the field name is the failure
     * message.
     */
    private static void key(int code, String field, int expected) {
        GameDriver.tap(code, 1, 2);
        assertEquals(field, expected, GameDriver.intField(field));
    }

    /** Sum of x*y over the white text pixels inside the panel: differs when other text is drawn. */
    private static long text() {
        // Two frames let the key's effect reach the screen before pixels are read.
        GameDriver.waitFrames(2);
        long sig = 0;
        for (int y = 95; y < 255; y++) {
            for (int x = 15; x < 215; x++) {
                // Only pure white counts; weighting by x*y makes the same text at another place
                // give another sum, and no white at all gives 0.
                if ((GameDriver.pixel(x, y) & 0xFFFFFF) == 0xFFFFFF) {
                    sig += x * y;
                }
            }
        }
        return sig;
    }

    @Test
    public void job6HelpPagesFlipClampAndScroll() {
        open(22);
        long[] pages = new long[4];
        pages[0] = text();
        // Left on page 0 stays at 0.
        key(GameDriver.LEFT, "pageSection", 0); // clamped at the first page
        for (int p = 1; p < 4; p++) {
            key(GameDriver.RIGHT, "pageSection", p);
            pages[p] = text();
            assertTrue("page " + p + " shows no text", pages[p] != 0);
            assertTrue("page " + p + " shows the previous page", pages[p] != pages[p - 1]);
        }
        key(GameDriver.RIGHT, "pageSection", 3); // clamped at the last page
        // One Down moves textScrollY by 15; Up then brings it back to 0.
        key(GameDriver.DOWN, "textScrollY", 15);
        assertTrue("scrolling did not move the text", text() != pages[3]);
        key(GameDriver.UP, "textScrollY", 0);
        key(GameDriver.LEFT, "pageSection", 2);
        back();
    }

    @Test
    public void job7AboutScrolls() {
        open(6);
        long top = text();
        assertTrue(top != 0);
        key(GameDriver.DOWN, "textScrollY", 15);
        assertTrue("credits did not scroll", text() != top);
        key(GameDriver.UP, "textScrollY", 0);
        back();
    }

    @Test
    public void job8SoundVolumeClampsAndReachesTheMusic() throws Exception {
        // Volume 5 comes from the music-on boot; the help and about tests that run first must not
        // change it.
        assertEquals(5, GameDriver.intField("volumeLevel"));
        final Vector levels = new Vector();
        Field f = GameCanvas.class.getDeclaredField("musicPlayer");
        f.setAccessible(true);
        // The real player is kept so it can be put back after the test.
        Object real = f.get(null);
        assertTrue("menu music is not playing", real != null);
        // Stands in for the playing player, so the levels sent to its VolumeControl are seen.
        f.set(null, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Player.class,
                VolumeControl.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) {
                        // getControl returns the proxy itself, which is also a VolumeControl, so
                        // the game's volume calls come back into this handler.
                        if (m.getName().equals("getControl")) {
                            return p;
                        }
                        if (m.getName().equals("setLevel")) {
                            levels.addElement(a[0]);
                            return a[0];
                        }
                        Class r = m.getReturnType();
                        // Other calls answer 0, false or null by return type; a null for a
                        // primitive return would fail when the proxy unboxes it.
                        return r == int.class ? Integer.valueOf(0) : r == long.class ? Long.valueOf(0)
                                : r == boolean.class ? Boolean.FALSE : null;
                    }
                }));
        try {
            open(18);
            key(GameDriver.RIGHT, "volumeLevel", 5); // clamped at the top
            key(GameDriver.LEFT, "volumeLevel", 4);
            for (int i = 0; i < 5; i++) {
                GameDriver.tap(GameDriver.LEFT, 1, 2);
            }
            assertEquals(0, GameDriver.intField("volumeLevel")); // clamped at the bottom
            key(GameDriver.RIGHT, "volumeLevel", 1);
            // Each press sends volumeLevel*20 even when clamped: Right at 5 sends 100, Left to 4
            // sends 80, the five Lefts send 60, 40, 20, 0 and 0 again, Right to 1 sends 20.
            assertEquals("[100, 80, 60, 40, 20, 0, 0, 20]", levels.toString());
            back();
            assertEquals("the level is kept", 1, GameDriver.intField("volumeLevel"));
        } finally {
            // The real player is put back only while the field still holds the proxy; a player the
            // game set in the meantime stays.
            if (f.get(null) instanceof Proxy) {
                f.set(null, real);
            }
        }
    }

    /**
     * Scores of the entries in list order, joined by spaces; an empty vector gives "".
     */
    private static String scores(Vector v) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++) {
            sb.append(((RankEntry) v.elementAt(i)).score).append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void job9RankingListsSavedScoresBestFirst() {
        // The game's own store, so scores saved here show on the ranking screen.
        SaveStore store = (SaveStore) GameDriver.field("ranking");
        open(97);
        // Expects no saved scores before this test.
        assertEquals("", scores(store.getEntries()));
        long empty = text();
        back();
        // What story mode calls when it saves (ranking.saveScore(totalScore, level)).
        store.saveScore(1200, 2);
        store.saveScore(3400, 0);
        open(97);
        assertEquals("3400 1200", scores(store.getEntries()));
        assertTrue("the scores are not drawn", text() != empty);
        SaveStore reread = new SaveStore(); // as after a restart: read back from RMS
        assertTrue(reread.open());
        assertEquals("3400 1200", scores(reread.getEntries()));
        // The cap: ten entries; a score below all ten is not taken, a better one drops the last.
        for (int s = 100; s <= 800; s += 100) {
            store.saveScore(s, 1);
        }
        store.saveScore(50, 1);
        store.saveScore(2000, 3);
        assertEquals("3400 2000 1200 800 700 600 500 400 300 200", scores(store.getEntries()));
        reread = new SaveStore();
        assertTrue(reread.open());
        assertEquals(10, reread.getEntries().size());
        back();
    }
}
