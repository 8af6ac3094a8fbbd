package unnamed;

/**
 * Registered with the comm client (CommManager); no event of the code reaches it.
 */
public class ErrorListener {

    /**
     * Only held; nothing in this class reads it.
     */
    private final CommManager app;

    public ErrorListener(CommManager app) {
        this.app = app;
    }
}
