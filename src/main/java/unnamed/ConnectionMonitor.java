package unnamed;

/**
 * Watches the server session: each second it compares the cellular sender's connected state with
 * the last one seen and reports the edges. The check methods wake the scheduler.
 */
public abstract class ConnectionMonitor extends RepeatingTask {

    private final CommManager app;
    /**
     * Starts false, so a session already up at the first tick is reported through
     * onCellularConnected.
     */
    private boolean wasConnected;

    public ConnectionMonitor(CommManager app) {
        super(1000L, ConnectionMonitor.class.getSimpleName());
        this.app = app;
    }

    public abstract void onPositionsChanged();

    public abstract void onMessagesChanged();

    public abstract void onCellularConnected();

    public abstract void onCellularDisconnected();

    @Override
    public void doWork() {
        try {
            boolean connected = app.cellSender.isConnected();
            if (connected != wasConnected) {
                // Updated before the callback, so a callback that throws is not repeated on the
                // next tick.
                wasConnected = connected;
                if (connected) {
                    onCellularConnected();
                } else {
                    onCellularDisconnected();
                }
            }
        } catch (Throwable t) {
            CommLog.logErrorFormatted(4L, t, "ERROR %s: ", getClass().getSimpleName());
        }
    }

    /**
     * The check methods all only wake the scheduler; none tells it what changed.
     */
    public void checkMessages() {
        wakeScheduler();
    }

    public void checkPositionHistory() {
        wakeScheduler();
    }

    public void checkSatMessages() {
        wakeScheduler();
    }

    public void checkOutOfBand() {
        wakeScheduler();
    }

    /** Runs the session client's connect/poll tick now. */
    public void forceCellCheck() {
        // Wakes clientMonitor, not the scheduler.
        app.clientMonitor.interruptIfIdle();
    }

    private void wakeScheduler() {
        app.scheduler.interruptIfIdle();
    }
}
