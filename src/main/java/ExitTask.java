/**
 * Started from the exit screen's OK (scene 128) just before the application exits. It makes the
 * same "more games" request as LoadTask.
 */
class ExitTask extends LoadTask {
    ExitTask(GameCanvas canvas) {
        super(canvas);
    }
}
