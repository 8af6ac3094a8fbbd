package unnamed;

/**
 * Started and stopped with the other workers; no job of it is visible in the code, so each run
 * does nothing.
 */
public class MaintenanceService extends RepeatingTask {

    private final CommManager app;

    public MaintenanceService(CommManager app) {
        // 60000 ms, one minute, given to RepeatingTask with the class name.
        super(60000L, MaintenanceService.class.getSimpleName());
        this.app = app;
    }

    @Override
    public void doWork() {
    }
}
