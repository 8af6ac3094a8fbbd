package unnamed;

import android.net.Network;

/**
 * The Wi-Fi network in use: remembers it, and forgets a saved network through the device.
 */
public class WifiTracker {

    private final SettingsContext settings;
    public volatile Network currentNetwork;
    public volatile boolean validated;

    public WifiTracker(SettingsContext settings) {
        this.settings = settings;
    }

    public void forgetNetwork(String ssid) {
        // A null SSID does nothing.
        if (ssid != null) {
            settings.getDevice().forgetWifiNetwork(ssid);
        }
    }

    /**
     * The two fields are written one after the other, not together, so a reader can see the new
     * network with the previous validated flag.
     */
    public void setCurrentNetwork(Network network, boolean validated) {
        this.currentNetwork = network;
        this.validated = validated;
    }
}
