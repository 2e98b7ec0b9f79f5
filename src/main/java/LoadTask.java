/**
 * "More games" hand-off, started just before the application exits (main menu entry 1000).
 * The address is the MIDlet attribute More-Games-URL; with no attribute nothing is requested.
 */
class LoadTask extends Thread {
    static final String URL_KEY = "More-Games-URL";

    LoadTask(GameCanvas canvas) {
    }

    public void run() {
        try {
            String url = Main.instance.getAppProperty(URL_KEY);
            if (url != null && url.trim().length() > 0) {
                Main.instance.platformRequest(url.trim());
            }
        } catch (Throwable t) {
            // The application is exiting: a failed request is simply dropped.
            System.out.println(new StringBuffer("platformRequest=").append(t).toString());
        }
    }
}
