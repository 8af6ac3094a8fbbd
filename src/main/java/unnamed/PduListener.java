package unnamed;

/**
 * Registered with the comm client (CommManager); no event of the code reaches it.
 */
public class PduListener {

    private final CommManager app;

    /**
     * Holds the comm manager it is registered with.
     */
    public PduListener(CommManager app) {
        this.app = app;
    }
}
