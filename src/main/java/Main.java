import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It builds the GameCanvas on the first startApp only and starts its frame thread
 * once; a later startApp (after pauseApp) just shows the same canvas again.
 */
public class Main extends MIDlet {
    // Set in the constructor, before GameCanvas.run() uses it for callSerially.
    public static Main instance;
    private GameCanvas canvas;
    private boolean destroyed;

    public Main() {
        instance = this;
    }

    protected void startApp() {
        if (canvas == null) {
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            canvas.startThread();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
        // The emulator pauses the MIDlet (window minimised) without hiding the canvas, so the
        // canvas is told here, on the event thread: hideNotify stops the music and pauses a fight.
        if (canvas != null) {
            Display.getDisplay(this).callSerially(new Runnable() {
                public void run() {
                    canvas.hideNotify();
                }
            });
        }
    }

    /**
     * No throws clause: GameCanvas calls this with no try, from exitApp() and again from run()
     * once exitRequested is set. Only the first call does anything.
     */
    public void destroyApp(boolean unconditional) {
        synchronized (this) {
            if (destroyed) {
                return;
            }
            destroyed = true;
        }
        // Stops run() from rescheduling itself through callSerially.
        GameCanvas.exitRequested = true;
        GameCanvas.stopSound();
        notifyDestroyed();
    }
}
