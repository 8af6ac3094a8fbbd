package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's location source (Android LocationManager) for GpsPositionTracker. Provider 1 is
 * the GPS. Each Location becomes a PositionFix given to the listeners.
 */
public class GpsProvider {

    public final Context context;
    public final LocationManager locationManager;
    private final Map<PositionFixListener, LocationListener> registrations = new HashMap<>();

    public GpsProvider(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * mask 3 = GPS and network, 2 = network only: requestLocationUpdates(provider, 1000, 0, ...) on
     * the calling thread's looper (the main one when it has none). Lets a SecurityException out
     * when the permission is missing.
     */
    public void addListener(final PositionFixListener listener, int mask) {
        LocationListener locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // Every fix, from the GPS or the network, sets gpsFixStatus to 1 before the
                // listener sees it.
                ParamListener.gpsFixStatus.setValue(1);
                listener.handle(toPositionFix(location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Updates arrive on this looper, so the listener runs on the caller's looper thread or on
        // the main thread.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        // Bit 1 asks for the GPS and bit 2 for the network; a mask with neither bit registers
        // nothing with LocationManager but still records the listener.
        if ((mask & 1) != 0) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, locationListener, looper);
        }
        if ((mask & 2) != 0) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L, 0f, locationListener, looper);
        }
        // The map lets removeListener find the LocationListener built here; it is guarded because
        // add and remove may run on different threads.
        synchronized (registrations) {
            registrations.put(listener, locationListener);
        }
    }

    public void removeListener(PositionFixListener listener) {
        LocationListener locationListener;
        synchronized (registrations) {
            // Only the map change is under the lock; removeUpdates runs outside it.
            locationListener = registrations.remove(listener);
        }
        // A listener never added, or already removed, is ignored.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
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
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "jATMobileCommSvc:gps");
        // The timed acquire releases itself after 3000 ms, so no release call is needed.
        wakeLock.acquire(3000L);
    }

    private static PositionFix toPositionFix(Location location) {
        PositionFix event = new PositionFix();
        // Location.getTime() is milliseconds since the epoch in UTC.
        event.setTime(new Date(location.getTime()));
        event.setLatitude(location.getLatitude());
        event.setLongitude(location.getLongitude());
        // Optional values are copied only when the Location carries them; otherwise the
        // PositionFix keeps its defaults.
        if (location.hasAltitude()) {
            event.setAltitude(location.getAltitude());
        }
        if (location.hasSpeed()) {
            event.setSpeed(location.getSpeed());
        }
        if (location.hasBearing()) {
            event.setBearing(location.getBearing());
        }
        if (location.hasAccuracy()) {
            event.setAccuracy(location.getAccuracy());
        }
        return event;
    }
}
