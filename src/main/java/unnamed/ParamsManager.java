package unnamed;

/**
 * The link mode and the last-send times, kept as parameters the local apps read: (985,2) the mode
 * (0 none, 1 cellular, 2 satellite), (962,2) the last cellular send and (1024,2) the last
 * satellite send, in epoch seconds.
 */
public class ParamsManager {

    private final CommManager app;
    private volatile int mode;
    private volatile int state;
    private volatile int stateValue;
    private volatile long modeSinceMs;
    private volatile long lastCellularSeconds;
    private volatile long lastSatelliteSeconds;
    private volatile long lastOutOfBandSeconds;
    /**
     * Parsed from satDisableParam when the manager is built.
     */
    private final SatDisableWindow satDisableWindow = new SatDisableWindow();

    public ParamsManager(CommManager app) {
        this.app = app;
        satDisableWindow.parse(ServiceSettings.satDisableParam.getText());
    }

    public int getMode() {
        return mode;
    }

    /** Stores the mode in (985,2) and tells the apps (event 10). */
    public void setMode(int mode) {
        this.mode = mode;
        // Monotonic milliseconds from an arbitrary origin, so only differences count; 0
        // (stopTimer) means no count.
        modeSinceMs = System.nanoTime() / 1000000L;
        // Stored before event 10 goes out, so apps that react to it read the new mode.
        ParamStore.setValue(985, 2, String.valueOf(mode));
        app.sendStatus(10, Long.valueOf(mode), null);
    }

    /** The link state and its value; no line of the code reads them back. */
    public void setState(int state, int value) {
        this.state = state;
        this.stateValue = value;
    }

    public int getState() {
        return state;
    }

    /** Ends the time count of the current mode. */
    public void stopTimer() {
        modeSinceMs = 0L;
    }

    public void markCellularSent() {
        // Epoch seconds, truncated: 12345 ms gives 12.
        long now = Clock.currentTimeMillis() / 1000L;
        // At most one write per second; a second send in the same second keeps the stored time.
        if (now != lastCellularSeconds) {
            lastCellularSeconds = now;
            ParamStore.setValue(962, 2, String.valueOf(now));
        }
    }

    public void markSatelliteSent() {
        long now = Clock.currentTimeMillis() / 1000L;
        if (now != lastSatelliteSeconds) {
            lastSatelliteSeconds = now;
            ParamStore.setValue(1024, 2, String.valueOf(now));
        }
    }

    /** No parameter holds it; kept in memory. */
    public void markOutOfBandSent() {
        // Lost on restart, as no parameter holds it.
        lastOutOfBandSeconds = Clock.currentTimeMillis() / 1000L;
    }

    /** No gate beyond the others of isSatelliteTxReady is named in the code. */
    public boolean isSatelliteAllowed() {
        return true;
    }

    public SatDisableWindow getSatDisableWindow() {
        return satDisableWindow;
    }

    public int getHistoryIntervalSource() {
        return getMode();
    }

    public int currentMode() {
        return getMode();
    }

    public void onCellularSend() {
        markCellularSent();
    }

    public void onSatelliteSend() {
        markSatelliteSent();
    }
}
