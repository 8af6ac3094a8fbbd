package unnamed;

/**
 * Told when a local app's client connects to or leaves the event bus.
 */
public interface ClientListener {

    void onAfterClientConnected(ClientConnection connection);

    /**
     * Comes before onAfterClientDisconnected for the same connection.
     */
    void onBeforeClientDisconnected(ClientConnection connection);

    void onAfterClientDisconnected(ClientConnection connection);
}
