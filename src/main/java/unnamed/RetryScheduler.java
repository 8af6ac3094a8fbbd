package unnamed;

/**
 * Told of the connect results of NetworkConnector; it keeps them for the log.
 */
public class RetryScheduler {

    public volatile int lastNetwork;
    public volatile int lastHost;
    public volatile int failures;

    /**
     * connectionState is only logged. failures is never reset here, so it counts over the whole
     * lifetime.
     */
    public void onConnected(int network, int host, int connectionState) {
        lastNetwork = network;
        lastHost = host;
        CommLog.logFormatted(1L, "Connected (net: #%d, socket: #%d, state: %d)", network, host, connectionState);
    }

    public void onFailure(int connectionState) {
        failures++;
        CommLog.logFormatted(1L, "Connect failures: %d (state: %d)", failures, connectionState);
    }
}
