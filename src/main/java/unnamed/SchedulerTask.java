package unnamed;

/**
 * The comm core's scheduler: one periodicUpdate every second, or at once when woken
 * (ConnectionMonitor.checkMessages and its kin interrupt its sleep).
 */
public class SchedulerTask extends RepeatingTask {

    private final CommManager app;

    public SchedulerTask(CommManager app) {
        // Period 1000 ms; the task's name is the class's simple name.
        super(1000L, SchedulerTask.class.getSimpleName());
        this.app = app;
    }

    @Override
    public void doWork() {
        // Runs on the task's own thread, never on the thread that wakes it.
        app.periodicUpdate();
    }
}
