package unnamed;

import android.content.Context;

/**
 * Started by MobileCommStarter on its own thread: watches the device's network states (airplane
 * mode, data roaming, mobile data) through the selected controller and logs their changes.
 */
public class ConnectionManager {

    private final Context context;
    private final CarrierSettingsContext carrierContext;

    public ConnectionManager(Context context, CarrierSettingsContext carrierContext) {
        this.context = context;
        this.carrierContext = carrierContext;
    }

    public void initialize() {
        throw new UnsupportedOperationException("TODO(service)");
    }

    public void start() {
        throw new UnsupportedOperationException("TODO(service)");
    }

    public void stop() {
        throw new UnsupportedOperationException("TODO(service)");
    }

    public void release() {
        throw new UnsupportedOperationException("TODO(service)");
    }
}
