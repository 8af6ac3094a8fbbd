package unnamed;

import java.net.InetAddress;
import java.net.Socket;

/**
 * A network access the service manages: it is brought up before a socket connects and binds that
 * socket to its network.
 */
public interface NetworkAccess extends CellularCallback {

    void setTimeout(long timeoutMillis);

    void setConnectionListener(ConnectionListener listener);

    void setUserAccessEnabled(boolean enabled);

    InetAddress resolveLocalAddress();

    /** Brings the network up, when it is not up already. */
    void reconnectWifi();

    void setSsid(String ssid);

    void setPassphrase(String passphrase);

    boolean isConnectedToTargetNetwork();

    /**
     * Call after the network is up and before the socket connects, so the socket's traffic uses
     * this network.
     */
    void bindSocket(Socket socket, int port, InetAddress address);
}
