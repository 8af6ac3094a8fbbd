package unnamed;

/**
 * The tick of the server session client (connect, then poll), once a second.
 */
public abstract class ClientMonitor extends RepeatingTask {

    private final CommManager app;

    public ClientMonitor(CommManager app) {
        super(1000L, ClientMonitor.class.getSimpleName());
        this.app = app;
    }

    public abstract void onTimer();

    @Override
    public void doWork() {
        // Any Throwable from onTimer is logged at level 4 and not passed on to RepeatingTask.
        try {
            onTimer();
        } catch (Throwable t) {
            CommLog.logErrorFormatted(4L, t, "ERROR %s: ", getClass().getSimpleName());
        }
    }
}
