import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** Shared steps of the story tests: reach a fight as the player does, win a round, reflection. */
final class StoryPlay {
    private StoryPlay() {
    }

    /** Boots, answers the music prompt with No, passes the title and opens the story hero select. */
    static void bootToHeroSelect() {
        GameDriver.bootToMenu(GameDriver.RSK);
        GameDriver.waitFrames(8);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitMode(67, 15000);
        GameDriver.waitFrames(25);
        GameDriver.tap(GameDriver.DOWN);
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitMode(70, 15000);
        GameDriver.waitFrames(25);
    }

    /** Picks the first hero and waits for the fight. */
    static void startStory() {
        bootToHeroSelect();
        GameDriver.tap(GameDriver.FIRE);
        GameDriver.waitFight(30000);
    }

    /** Leaves the opponent one hit point and attacks until the KO round result (65). */
    static void koOpponent() {
        long end = System.currentTimeMillis() + 20000;
        while (GameCanvas.gameMode == 10 && !GameCanvas.inputDisabled) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no KO");
            }
            Actor.stats[1] = 1;
            GameDriver.tap(Actor.player1.xPos < Actor.player2.xPos ? GameDriver.RIGHT : GameDriver.LEFT, 2, 0);
            GameDriver.tap(GameDriver.num(5), 1, 1);
        }
        GameDriver.waitMode(65, 10000);
    }

    static Object get(Class c, String name) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void set(Class c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Calls a declared method (static when target is a Class). */
    static Object call(Object target, String name, Class[] types, Object[] args) {
        try {
            Class c = target instanceof Class ? (Class) target : target.getClass();
            Method m = c.getDeclaredMethod(name, types);
            m.setAccessible(true);
            return m.invoke(target instanceof Class ? null : target, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
