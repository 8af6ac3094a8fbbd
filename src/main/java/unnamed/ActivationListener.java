package unnamed;

/**
 * Bus event 20: a local app asks for files to be exported (zipped); CommManager.zipAndSendLogs
 * calls it directly with the log files.
 */
public class ActivationListener implements ServerConnection.Listener {

    private final CommManager app;

    public ActivationListener(CommManager app) {
        this.app = app;
    }

    /** key 0, value 1, text = "|"-separated source paths, extra = target zip path. */
    @Override
    public void onEvent(int event, Long key, Long value, String text, String extra) {
        throw new UnsupportedOperationException("TODO(service)");
    }
}
