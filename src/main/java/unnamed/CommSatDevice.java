package unnamed;

/**
 * What is known of the on-board terminal: the time of its last answer (ms, 0 = unknown) and of its
 * last clock error.
 */
public class CommSatDevice {

    /**
     * Volatile so a time set on one thread is read current on another. Both start at 0.
     */
    private volatile long lastTimestamp;
    private volatile long errorTime;

    public long getLastTimestamp() {
        return lastTimestamp;
    }

    public void setLastTimestamp(long lastTimestamp) {
        this.lastTimestamp = lastTimestamp;
    }

    public long getErrorTime() {
        return errorTime;
    }

    public void setErrorTime(long errorTime) {
        this.errorTime = errorTime;
    }
}
