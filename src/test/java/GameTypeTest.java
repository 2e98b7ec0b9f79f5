import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 10: the game-type choice (67) from the main menu's start entry. */
public class GameTypeTest {
    static int cursor() {
        return ((Number) GameDriver.field("menuCursor")).intValue();
    }

    @Test
    public void rowsLeadToTutorialAndStorySelectAndBackToMenu() {
        GameDriver.bootToMenu(GameDriver.RSK);
        GameDriver.key(GameDriver.FIRE);                       // the start entry
        GameDriver.waitMode(67, 15000);
        GameDriver.key(GameDriver.UP);                         // clamped at the top row
        assertEquals(0, cursor());
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.num(8));                     // 8 is Down too; clamped at the last row
        assertEquals(1, cursor());
        GameDriver.key(GameDriver.num(5));                     // story
        GameDriver.waitMode(70, 15000);
        GameDriver.key(GameDriver.RSK);
        GameDriver.waitMode(67, 15000);
        assertEquals(0, cursor());
        GameDriver.key(GameDriver.RSK);                        // back to the main menu
        GameDriver.waitMode(7, 15000);
        GameDriver.key(GameDriver.LSK);
        GameDriver.waitMode(67, 15000);
        GameDriver.key(GameDriver.DOWN);
        GameDriver.key(GameDriver.num(2));                     // 2 is Up
        GameDriver.key(GameDriver.LSK);                        // tutorial
        GameDriver.waitMode(80, 15000);
    }
}
