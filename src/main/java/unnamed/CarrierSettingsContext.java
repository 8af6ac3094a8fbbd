package unnamed;

import android.content.Context;

import java.io.File;

/**
 * The device controllers and the one in use (select). getVersion tells how privileged the device
 * is: 4 = Knox, 2 = root, 0 = plain.
 */
public class CarrierSettingsContext implements SettingsContext, WifiStateSource {

    private final Context context;
    private final DeviceController[] devices;
    /**
     * select must be given an index inside devices, otherwise getDevice throws.
     */
    private volatile int selected = 0;
    private final WifiTracker tracker = new WifiTracker(this);

    public CarrierSettingsContext(Context context, DeviceController... devices) {
        this.context = context;
        this.devices = devices;
    }

    public Context getContext() {
        return context;
    }

    public void select(int index) {
        selected = index;
    }

    @Override
    public DeviceController getDevice() {
        return devices[selected];
    }

    @Override
    public WifiTracker getTracker() {
        return tracker;
    }

    /**
     * 4 when the device admin is active and the Knox licence lets it act (the probe of
     * MainActivity.isLicenseValid), 2 when an Android su binary exists, else 0.
     */
    public int getVersion() {
        // A new manager is made on every call and nothing is cached, so each call probes again.
        DeviceAdminManager admin = new DeviceAdminManager(context);
        // enableAdb is only tried when the admin is active, and both must succeed for 4.
        if (admin.isAdminActive() && admin.enableAdb()) {
            return 4;
        }
        // Only these two su paths are checked. A su binary anywhere else reads as plain, giving 0.
        if (new File("/system/xbin/su").exists() || new File("/system/bin/su").exists()) {
            return 2;
        }
        return 0;
    }
}
