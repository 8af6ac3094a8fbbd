package unnamed;

/**
 * A part of the terminal client (SatelliteSender) with its own state; SatelliteSender reloads it at start and
 * resets it when the link drops.
 */
public class SenderModule {

    /**
     * Always the SatelliteSender that owns this module.
     */
    private final SatelliteSender sender;
    /**
     * Volatile so that an id set by reset() on the sender's thread is seen by readers on other
     * threads.
     */
    public volatile int senderId;

    public SenderModule(SatelliteSender sender) {
        this.sender = sender;
    }

    /** Reads the module's state again; the base holds none to read. */
    public void reload() {
    }

    /** Drops the module's state after the sender's link dropped. */
    public void reset(int senderId) {
        this.senderId = senderId;
    }

    public CommManager getService() {
        // Asks the sender on each call rather than keeping its own copy.
        return sender.getApplication();
    }

    public SatelliteSender getSender() {
        return sender;
    }
}
