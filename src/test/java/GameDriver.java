import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: boots the MIDlet "Main" inside MicroEmulator 2.0.4 headless, exactly as
 * `java org.microemu.app.Headless ... Main` would, then drives it the way the emulator does.
 *
 * - Keys go through DisplayAccess.keyPressed/keyReleased, the same call J2SEInputMethod makes for a
 *   phone button: the key is queued on the Display's EventDispatcher thread, which then calls
 *   Canvas.keyPressed(int) (so keys are handled on the event thread, between paints).
 * - Frames are painted by the emulator itself: Canvas.repaint() -> EventDispatcher PaintEvent ->
 *   NoUiDisplayComponent.repaintRequest -> Canvas.paint into an off-screen 240x320 image.
 *   A DisplayRepaintListener counts those frames and keeps the last screen image.
 * - State is read directly (tests are in the default package, so GameCanvas.gameMode is visible).
 *
 * Key codes (ButtonDetaultDeviceKeyCodes; device.xml of the large device sets none of its own):
 * SOFT1 (left soft key) -6, SOFT2 (right soft key) -7, SELECT/fire -5, UP -1, DOWN -2, LEFT -3,
 * RIGHT -4, digits '0'..'9' = 48..57, '*' = 42, '#' = 35.
 *
 * The JVM needs --patch-module java.base=<resources dir> so that "".getClass().getResourceAsStream
 * (String.class is in java.base) sees the game's resources.
 * Everything here is static: GameCanvas keeps its state in statics, so boot once per JVM
 * (surefire reuseForks=false gives each test class its own JVM).
 */
public final class GameDriver {
    public static final int LSK = -6, RSK = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    public static final int STAR = 42, POUND = 35;

    /** MIDP key code of a digit key, e.g. num(5) == 53. */
    public static int num(int digit) {
        return '0' + digit;
    }

    private static final Object lock = new Object();
    private static int frames;
    private static int[] lastScreen;
    private static int screenWidth, screenHeight;
    private static boolean booted;
    private static final Vector platformRequests = new Vector();

    private GameDriver() {
    }

    /**
     * Boots the emulator headless with the large (240x320) device, a memory RMS, the system class
     * loader and the MIDlet class Main; waits until Main's canvas is current.
     */
    public static void boot() {
        bootWith(new String[0]);
    }

    /**
     * Same, with extra emulator options, e.g. { "--quiet" } (no emulator log on stdout) or
     * { "--propertiesjad", "/path/test.jad" } (a JAD file whose attributes getAppProperty returns;
     * with a bare class name there is no manifest, so getAppProperty is null otherwise).
     */
    public static synchronized void bootWith(String[] extraArgs) {
        if (booted) {
            throw new IllegalStateException("boot once per JVM");
        }
        booted = true;
        String[] base = { "--device", "org/microemu/device/large/device.xml",
                "--rms", "memory", "--appclassloader", "system" };
        String[] args = new String[base.length + extraArgs.length + 1];
        System.arraycopy(base, 0, args, 0, base.length);
        System.arraycopy(extraArgs, 0, args, base.length, extraArgs.length);
        args[args.length - 1] = "Main";
        // Headless.main returns once startApp has returned (the MIDlet keeps running on its own
        // threads: the EventDispatcher and the game's thread).
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable t) {
                // Headless's platformRequest only logs this INFO message (from its own thread).
                String prefix = "MIDlet requests that the device handle the following URL: ";
                if (text != null && text.startsWith(prefix)) {
                    synchronized (lock) {
                        platformRequests.addElement(text.substring(prefix.length()));
                        lock.notifyAll();
                    }
                }
            }
        });
        Headless.main(args);
        listenForFrames();
        waitUntil(new Condition() {
            public boolean holds() {
                return currentCanvas() != null;
            }
        }, 10000, "Main's Canvas did not become current");
    }

    private static void listenForFrames() {
        try {
            Object display = DeviceFactory.getDevice().getDeviceDisplay();
            Field f = display.getClass().getDeclaredField("context"); // J2SEDeviceDisplay.context
            f.setAccessible(true);
            DisplayComponent dc = ((EmulatorContext) f.get(display)).getDisplayComponent();
            dc.addDisplayRepaintListener(new DisplayRepaintListener() {
                public void repaintInvoked(MutableImage image) {
                    // Called on the event thread right after Canvas.paint. MutableImage.getData()
                    // is grabbed once and then stale, so copy the AWT image every frame.
                    BufferedImage img = (BufferedImage) ((J2SEMutableImage) image).getImage();
                    int w = img.getWidth(), h = img.getHeight();
                    int[] pixels = img.getRGB(0, 0, w, h, null, 0, w);
                    synchronized (lock) {
                        frames++;
                        lastScreen = pixels;
                        screenWidth = w;
                        screenHeight = h;
                        lock.notifyAll();
                    }
                }
            });
        } catch (Exception e) {
            throw new RuntimeException("cannot hook the display component", e);
        }
    }

    /** The running MIDlet (null after it was destroyed and the launcher took over). */
    public static MIDlet midlet() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m != null && m.getClass().getName().equals("Main") ? m : null;
    }

    public static boolean isDestroyed() {
        return midlet() == null;
    }

    private static DisplayAccess displayAccess() {
        MIDletAccess ma = MIDletBridge.getMIDletAccess();
        return ma == null ? null : ma.getDisplayAccess();
    }

    public static Canvas currentCanvas() {
        if (midlet() == null) {
            return null;
        }
        DisplayAccess da = displayAccess();
        Displayable d = da == null ? null : da.getCurrent();
        return d instanceof Canvas ? (Canvas) d : null;
    }

    /** A phone key going down, as J2SEInputMethod.buttonPressed delivers it. */
    public static void press(int keyCode) {
        displayAccess().keyPressed(keyCode);
    }

    public static void release(int keyCode) {
        displayAccess().keyReleased(keyCode);
    }

    /**
     * Press, hold for holdFrames painted frames, release, then let afterFrames frames pass. The
     * game samples its key queue once per frame, so hold at least one frame.
     */
    public static void tap(int keyCode, int holdFrames, int afterFrames) {
        press(keyCode);
        waitFrames(holdFrames);
        release(keyCode);
        waitFrames(afterFrames);
    }

    public static void tap(int keyCode) {
        tap(keyCode, 1, 1);
    }

    /** Touch, as the emulator sends a mouse click on the screen (canvas coordinates). */
    public static void touch(int x, int y) {
        displayAccess().pointerPressed(x, y);
        displayAccess().pointerReleased(x, y);
    }

    public static int frameCount() {
        synchronized (lock) {
            return frames;
        }
    }

    /** Waits until n more frames were painted by the emulator (max 10 s per frame). */
    public static void waitFrames(int n) {
        synchronized (lock) {
            int target = frames + n;
            long end = System.currentTimeMillis() + 10000L * Math.max(1, n);
            while (frames < target) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    throw new AssertionError("only " + (frames - target + n) + " of " + n + " frames painted");
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /** URLs the MIDlet passed to platformRequest so far (Strings, oldest first). */
    public static Vector platformRequests() {
        synchronized (lock) {
            return (Vector) platformRequests.clone();
        }
    }

    /** ARGB of a pixel of the last painted frame. */
    public static int pixel(int x, int y) {
        synchronized (lock) {
            return lastScreen[y * screenWidth + x];
        }
    }

    public static int screenWidth() {
        synchronized (lock) {
            return screenWidth;
        }
    }

    public static int screenHeight() {
        synchronized (lock) {
            return screenHeight;
        }
    }

    /** A static field of GameCanvas, private ones included. */
    public static Object field(String name) {
        try {
            Field f = GameCanvas.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A numeric static field of GameCanvas. */
    public static int intField(String name) {
        return ((Number) field(name)).intValue();
    }

    /** A boolean static field of GameCanvas. */
    public static boolean flag(String name) {
        return Boolean.TRUE.equals(field(name));
    }

    /** Waits until GameCanvas.gameMode is mode, painting frames meanwhile. */
    public static void waitMode(final int mode, long timeoutMs) {
        waitUntil(new Condition() {
            public boolean holds() {
                return GameCanvas.gameMode == mode;
            }
        }, timeoutMs, "mode " + mode + " not reached, mode is " + GameCanvas.gameMode);
    }

    /** Boots, answers the music prompt (LSK music on, RSK off) and passes the title to the main menu (7). */
    public static void bootToMenu(int answer) {
        boot();
        waitUntil(new Condition() {
            public boolean holds() {
                return Boolean.TRUE.equals(field("awaitingSoundChoice"));
            }
        }, 15000, "no music prompt");
        tap(answer, 2, 1);
        waitMode(98, 30000);
        waitFrames(8);
        key(FIRE);
        waitMode(7, 10000);
        waitFrames(2);
    }

    /** Waits until no panel slides in or out: the menus read their keys only then. */
    public static void idle() {
        waitUntil(new Condition() {
            public boolean holds() {
                return !Boolean.TRUE.equals(field("openingPhase2")) && !Boolean.TRUE.equals(field("openingPhase1"))
                        && !Boolean.TRUE.equals(field("closingPhase"));
            }
        }, 15000, "the panel transition did not end");
    }

    /** A key pressed on a settled screen. */
    public static void key(int keyCode) {
        idle();
        tap(keyCode, 1, 2);
    }

    /** Waits for the fight (mode 10), pressing 5 through the first round's intro panels (63). */
    public static void waitFight(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (GameCanvas.gameMode != 10) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no fight, mode is " + GameCanvas.gameMode);
            }
            if (GameCanvas.gameMode == 63) {
                tap(num(5), 1, 3);
            } else {
                waitFrames(1);
            }
        }
    }

    public interface Condition {
        boolean holds();
    }

    public static void waitUntil(Condition c, long timeoutMs, String message) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(message);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
