package unnamed;

/**
 * Registered with the comm client (CommManager); no event of the code reaches it.
 */
public class StatusListener {

    private final CommManager app;

    public StatusListener(CommManager app) {
        // Holds only the client; the class declares no methods.
        this.app = app;
    }
}
