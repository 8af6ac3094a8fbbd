package unnamed;

/**
 * Clock sources other than the server session. None is available on this device, so syncClock
 * goes on to the next one.
 */
public class CellularSync {

    private final CommManager app;

    public CellularSync(CommManager app) {
        this.app = app;
    }

    /**
     * Always false, as are the Due and sync methods below, so syncClock passes over both sources
     * without syncing.
     */
    public boolean isPrimaryAvailable() {
        return false;
    }

    public boolean isPrimaryDue() {
        return false;
    }

    public boolean syncPrimary() {
        return false;
    }

    public boolean isSecondaryAvailable() {
        return false;
    }

    public boolean isSecondaryDue() {
        return false;
    }

    public boolean syncSecondary() {
        return false;
    }
}
