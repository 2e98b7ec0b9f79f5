import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Boots the real MIDlet in MicroEmulator as the phone does and reaches its first screen. */
public class BootTest {
    @Test
    public void bootsToTheMusicPrompt() {
        GameDriver.boot();
        GameDriver.waitUntil(new GameDriver.Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(GameDriver.field("awaitingSoundChoice"));
            }
        }, 15000, "the music prompt did not open");
        assertEquals(0, GameCanvas.gameMode);
        assertTrue(GameDriver.currentCanvas() instanceof GameCanvas);
    }
}
