import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 11: the tutorial (新兵训练), played through its twelve prompts as a player does. */
public class TutorialTest {
    static final int LEFT = GameDriver.LEFT, RIGHT = GameDriver.RIGHT;

    static int idx() {
        return ((Number) GameDriver.field("dialogIndex")).intValue();
    }

    static Actor hint() {
        return (Actor) GameDriver.field("tutorialActor");
    }

    /** Waits until the player stands (state 0) and the key picture's transition 17 is over. */
    static void settle() {
        GameDriver.waitUntil(() -> Actor.player1.state == 0 && hint().animId != 17, 15000, "player never settled");
        GameDriver.waitFrames(2);
    }

    static void twice(int code) {
        GameDriver.tap(code, 1, 1);
        GameDriver.tap(code, 1, 1);
    }

    /** A key or move that the prompt does not ask for leaves the prompt where it is. */
    static void wrong(int step, int code) {
        settle();
        GameDriver.tap(code, 1, 6);
        settle();
        assertEquals("prompt " + step + " advanced on a wrong key", step, idx());
    }

    /** Prompt step advances to the next one, whose key picture (kind 12) then shows. */
    static void done(final int step) {
        GameDriver.waitUntil(() -> idx() == step + 1, 15000, "prompt " + step + " did not advance");
        settle();
        assertEquals(step + 1, idx());
        assertEquals(step < 11 ? step + 1 : 18, hint().animId);
    }

    /** Walks (holding code) until the player stands within 30 px of the opponent. */
    static void walkNear(int code) {
        GameDriver.press(code);
        GameDriver.waitUntil(() -> Math.abs(Actor.player2.xPos - Actor.player1.xPos) < 30 << 8, 15000, "never got near");
        GameDriver.release(code);
        settle();
    }

    @Test
    public void twelvePromptsInOrderThenClosingLine() {
        GameDriver.bootToMenu(GameDriver.RSK);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitMode(67, 15000);
        GameDriver.key(GameDriver.FIRE);
        GameDriver.waitMode(80, 15000);
        GameDriver.key(RIGHT);
        GameDriver.key(GameDriver.FIRE);                       // hero 1; it blinks
        GameDriver.waitUntil(() -> !((boolean[]) GameDriver.field("slotVisible"))[1], 15000, "the hero did not blink");
        GameDriver.waitUntil(() -> GameCanvas.gameMode == 10 || GameCanvas.gameMode == 61, 20000, "no fight");
        assertEquals("the tutorial opens the fight without the curtain", 10, GameCanvas.gameMode);
        assertEquals(1, Actor.player1.kind);
        assertEquals("the opponent is a copy of the hero", 1, Actor.player2.kind);
        assertEquals(Actor.maxLimit, Actor.stats[4]);
        assertEquals(Actor.maxLimit, Actor.stats[5]);
        int timer = GameCanvas.roundTimer;
        assertEquals(0, idx());
        assertEquals(0, hint().animId);

        wrong(0, GameDriver.num(5));                // an attack is not the asked move
        GameDriver.tap(LEFT, 8, 2);                 // 0 move back
        done(0);
        walkNear(RIGHT);                            // 1 move forward, up to the opponent
        done(1);
        twice(RIGHT);                               // 2 dash forward, through the opponent
        done(2);
        assertTrue("the dash did not pass the opponent", Actor.player1.xPos > Actor.player2.xPos);
        twice(RIGHT);                               // 3 back-step, now away to the right
        done(3);
        GameDriver.tap(GameDriver.num(2));          // 4 jump
        done(4);
        GameDriver.tap(GameDriver.num(1));          // 5 diagonal jump
        done(5);
        GameDriver.tap(GameDriver.num(3));          // 6 diagonal jump
        done(6);
        GameDriver.tap(GameDriver.num(5));          // 7 attack
        done(7);
        assertTrue(Actor.player1.xPos > Actor.player2.xPos);
        GameDriver.tap(GameDriver.num(2), 1, 3);    // 8 jump + 5, from the opponent's right
        GameDriver.tap(GameDriver.num(5));
        done(8);
        walkNear(LEFT);
        for (int i = 0; i < 4; i++) {               // 9 the 4-hit chain near the opponent
            GameDriver.tap(GameDriver.num(5));
            settle();
        }
        done(9);                                    // anim 31 needs four connected swings
        assertEquals("no damage in the tutorial", Actor.maxHealth, Actor.stats[1]);
        GameDriver.tap(GameDriver.num(7));          // 10 special
        done(10);
        wrong(11, GameDriver.POUND);
        GameDriver.tap(GameDriver.STAR);            // 11 super
        done(11);
        assertTrue(GameDriver.flag("tutorialDone"));             // the closing line shows
        assertEquals("no timer in the tutorial", timer, GameCanvas.roundTimer);

        assertEquals("the fight goes on for practice", 10, GameCanvas.gameMode);
        GameDriver.tap(GameDriver.RSK);             // the pause menu (its own job) leads out
        GameDriver.waitMode(11, 15000);
    }
}
