package unnamed;

import android.content.Context;
import android.location.LocationManager;

/**
 * The device's location source (Android LocationManager) for GpsPositionTracker. Provider 1 is
 * the GPS. Each Location becomes an Event given to the listeners.
 */
public class GpsProvider {

    public final Context context;
    public final LocationManager locationManager;

    public GpsProvider(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * mask 3 = GPS and network, 2 = network only: requestLocationUpdates(provider, 1000, 0, ...) on a
     * looper. Lets a SecurityException out when the permission is missing.
     */
    public void addListener(Listener listener, int mask) {
        throw new UnsupportedOperationException("TODO(positions)");
    }

    public void removeListener(Listener listener) {
        throw new UnsupportedOperationException("TODO(positions)");
    }

    public boolean isEnabled(int provider) {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /** Turns the GPS on through the device admin (Knox); false when refused. */
    public boolean enable(int provider) {
        return new DeviceAdminManager(context).enableGps();
    }

    /** An app without system rights cannot turn the GPS off. */
    public boolean disable(int provider) {
        return false;
    }

    /** Wakes the screen for a short time (wake lock with ACQUIRE_CAUSES_WAKEUP). */
    public void wakeScreen() {
        throw new UnsupportedOperationException("TODO(positions)");
    }
}
