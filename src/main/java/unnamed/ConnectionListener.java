package unnamed;

/**
 * Told when a network access comes up or goes down.
 */
public interface ConnectionListener {

    /**
     * Implementations are called by the network access whose state changes.
     */
    void onBeforeConnect();

    void onAfterConnect();

    void onConnectFailed();

    void onDisconnected();
}
