package unnamed;

/**
 * Held by the comm manager (getAlertService); no job of it is visible in the code.
 */
public class AlertService {

    private final CommManager app;

    /**
     * Keeps the comm manager for getApplication; nothing else is held.
     */
    public AlertService(CommManager app) {
        this.app = app;
    }

    public CommManager getApplication() {
        return app;
    }
}
