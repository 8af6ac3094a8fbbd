package unnamed;

/**
 * Gives the tracker of the Wi-Fi network the service joined.
 */
public interface WifiStateSource {

    WifiTracker getTracker();
}
