package unnamed;

/**
 * The activation state (bus event 17: 0 deactivate, 1 activate) and the gate of each scheduler
 * tick. Nothing in the code sends event 17, so the unit starts active, and the tick runs whenever
 * communication is enabled.
 */
public class PollController {

    private final CommManager app;
    /**
     * Volatile, since it is set and read without a lock.
     */
    private volatile int activationState = 1;

    public PollController(CommManager app) {
        this.app = app;
    }

    public void activate() {
        activationState = 1;
    }

    public void deactivate() {
        activationState = 0;
    }

    /** 1 = active. */
    public int getActivationState() {
        return activationState;
    }

    public boolean isReady() {
        // Reads only commEnabled; the activation state plays no part here.
        return app.commEnabled;
    }
}
