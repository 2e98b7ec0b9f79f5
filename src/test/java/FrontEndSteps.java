import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.media.Player;

/** Steps the front-end tests share: boot to the music prompt, title to menu, state probes. */
final class FrontEndSteps {
    static final String MORE_GAMES = "http://example.test/more";

    private FrontEndSteps() {
    }

    /** Boots with a JAD whose More-Games-URL is MORE_GAMES and waits for the music prompt. */
    static void bootToMusicPrompt() {
        try {
            File jad = File.createTempFile("fighter", ".jad");
            jad.deleteOnExit();
            FileWriter w = new FileWriter(jad);
            w.write("MIDlet-1: Fighter,,Main\nMIDlet-Name: Fighter\nMIDlet-Vendor: Fighter\n"
                    + "MIDlet-Version: 1.0.0\nMore-Games-URL: " + MORE_GAMES + "\n");
            w.close();
            GameDriver.bootWith(new String[] { "--propertiesjad", jad.getPath() });
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(GameDriver.field("awaitingSoundChoice"));
            }
        }, 15000, "the music prompt did not open");
        GameDriver.waitFrames(2);
    }

    /** From the loader 96: title 98, any key (5), main menu 7 with its slide-in finished. */
    static void titleToMenu() {
        GameDriver.waitMode(98, 30000);
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return GameDriver.intField("titleFrameCount") > 5; // the title reads keys from its 6th frame
            }
        }, 15000, "the title did not start reading keys");
        GameDriver.tap(GameDriver.num(5), 1, 1);
        GameDriver.waitMode(7, 15000);
        GameDriver.idle();
    }

    /** The canvas's intro player (an instance field). */
    static Player introPlayer() {
        try {
            Field f = GameCanvas.class.getDeclaredField("introPlayer");
            f.setAccessible(true);
            return (Player) f.get(GameDriver.currentCanvas());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int playerState(Player p) {
        return p == null ? -1 : p.getState();
    }
}
