package unnamed;

/**
 * The baptism of the unit with the external device (bus event 6: 0 start, 1 confirm, 2 undo). Only
 * a confirmed baptism lets the external device link be enabled.
 */
public class DeviceState {

    public static final int NONE = 0;
    public static final int STARTED = 1;
    public static final int BAPTIZED = 2;

    private final CommManager app;
    /**
     * volatile, so a state set on one thread is seen by readers on another without locking.
     */
    private volatile int state = NONE;

    public DeviceState(CommManager app) {
        this.app = app;
    }

    public void startBaptism() {
        state = STARTED;
    }

    /**
     * Does not check for STARTED; confirming works from any state.
     */
    public void confirmBaptism() {
        state = BAPTIZED;
        app.logState("*** Baptism confirmed!");
    }

    /**
     * Undo works from any state, even BAPTIZED.
     */
    public void undoBaptism() {
        state = NONE;
    }

    public boolean isBaptized() {
        return state == BAPTIZED;
    }
}
