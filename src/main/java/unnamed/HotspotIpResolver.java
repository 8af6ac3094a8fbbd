package unnamed;

/**
 * Finds the external device on the phone's hotspot; "" when none is found.
 */
public final class HotspotIpResolver {

    private HotspotIpResolver() {
    }

    /** A complete entry of /proc/net/arp on an AP interface (ap*, swlan*, wlan*). */
    public static String getIpHotSpotNeigh() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    /**
     * Each host of the /24 of the phone's own AP interface, tried by TCP connect to
     * EXTERNAL_DEVICE_PORT with a short timeout; never a fixed subnet.
     */
    public static String getIpHotSpotTest() {
        throw new UnsupportedOperationException("TODO(device)");
    }
}
