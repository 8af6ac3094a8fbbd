package unnamed;

/**
 * Registered with the comm client (CommManager); no event of the code reaches it.
 */
public class CellListener {

    private final CommManager app;

    /**
     * Built with the comm client it is registered with.
     */
    public CellListener(CommManager app) {
        this.app = app;
    }
}
