package unnamed;

/**
 * A network path a socket can go through: the device's APN link, a Wi-Fi access or the server link.
 */
public interface NetworkLink {

    boolean isConnected();

    void disconnect();
}
