import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: the game-type choice (67) from the main menu's start entry. */
public class GameTypeTest {
    static void key(int code) {
        GameDriver.waitUntil(() -> !Boolean.TRUE.equals(GameDriver.field("fadingOut"))
                && !Boolean.TRUE.equals(GameDriver.field("fadingIn"))
                && !Boolean.TRUE.equals(GameDriver.field("fadeOut")), 5000, "screen never idle");
        GameDriver.tap(code, 1, 2);
    }

    static int cursor() {
        return ((Number) GameDriver.field("menuCursor")).intValue();
    }

    @Test
    public void rowsLeadToTutorialAndStorySelectAndBackToMenu() {
        GameDriver.boot();
        GameDriver.waitUntil(() -> Boolean.TRUE.equals(GameDriver.field("awaitingSoundChoice")), 15000, "no music prompt");
        GameDriver.tap(GameDriver.RSK);
        GameDriver.waitMode(98, 20000);
        GameDriver.waitFrames(8);
        key(GameDriver.FIRE);
        GameDriver.waitMode(7, 10000);
        key(GameDriver.FIRE);                       // the start entry
        GameDriver.waitMode(67, 5000);
        key(GameDriver.UP);                         // clamped at the top row
        assertEquals(0, cursor());
        key(GameDriver.DOWN);
        key(GameDriver.num(8));                     // 8 is Down too; clamped at the last row
        assertEquals(1, cursor());
        key(GameDriver.num(5));                     // story
        GameDriver.waitMode(70, 5000);
        key(GameDriver.RSK);
        GameDriver.waitMode(67, 5000);
        assertEquals(0, cursor());
        key(GameDriver.RSK);                        // back to the main menu
        GameDriver.waitMode(7, 5000);
        key(GameDriver.LSK);
        GameDriver.waitMode(67, 5000);
        key(GameDriver.DOWN);
        key(GameDriver.num(2));                     // 2 is Up
        key(GameDriver.LSK);                        // tutorial
        GameDriver.waitMode(80, 5000);
    }
}
