package unnamed;

/**
 * The comm core's scheduler: one periodicUpdate every second, or at once when woken
 * (ConnectionMonitor.checkMessages and its kin interrupt its sleep).
 */
public class MessageService extends RepeatingTask {

    private final CommManager app;

    public MessageService(CommManager app) {
        super(1000L, MessageService.class.getSimpleName());
        this.app = app;
    }

    @Override
    public void doWork() {
        app.periodicUpdate();
    }
}
