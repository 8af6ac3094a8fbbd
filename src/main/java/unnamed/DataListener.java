package unnamed;

/**
 * Registered with the comm client (CommManager); no event of the code reaches it.
 */
public class DataListener {

    /**
     * Kept only for the registration; nothing in this class reads it.
     */
    private final CommManager app;

    public DataListener(CommManager app) {
        this.app = app;
    }
}
