package unnamed;

import android.content.Context;

/**
 * Started by MobileCommStarter on its own thread: watches the device's network states (airplane
 * mode, data roaming, mobile data) through the selected controller and logs their changes.
 */
public class ConnectionManager extends RepeatingTask {

    /** Time between two looks at the device, in ms. */
    public static final long CHECK_INTERVAL_MS = 10000L;

    /**
     * Volatile because release() clears these from another thread than the worker that reads them.
     */
    private volatile Context context;
    private volatile CarrierSettingsContext carrierContext;
    private volatile String lastState;

    public ConnectionManager(Context context, CarrierSettingsContext carrierContext) {
        super(CHECK_INTERVAL_MS, ConnectionManager.class.getSimpleName());
        this.context = context;
        this.carrierContext = carrierContext;
    }

    /** Reads and logs the states the thread then watches. */
    public void initialize() {
        // Run before start: with lastState still null, the first tick would log an unchanged state
        // as a change.
        lastState = readState();
        CommLog.logFormatted(1L, "*** Network state: %s", lastState);
    }

    public void start() {
        startWorker();
    }

    @Override
    public void doWork() {
        String state = readState();
        if (!state.equals(lastState)) {
            CommLog.logFormatted(1L, "*** Network state changed: %s", state);
            lastState = state;
        }
    }

    /** Stops the thread and waits for it (at most 3 s). */
    @Override
    public synchronized void stop() {
        stopAndWait(3000L);
    }

    /** Drops the references to the device; call after stop. */
    public void release() {
        // A tick after this would fail in readState, so stop first.
        carrierContext = null;
        context = null;
    }

    private String readState() {
        DeviceController device = carrierContext.getDevice();
        // Mobile data is readable only through a HotspotController; any other controller reports
        // false.
        boolean mobileData = device instanceof HotspotController && ((HotspotController) device).isMobileDataEnabled();
        return String.format("airplane mode %b, data roaming %b, mobile data %b",
                device.isAirplaneModeOn(), device.isDataRoamingEnabled(), mobileData);
    }
}
