package unnamed;

import android.content.Context;

import java.net.InetAddress;
import java.net.Socket;

/**
 * The link of the server socket (CommFacade.setSatelliteAccess): the phone's default network.
 * reconnectWifi tells the listener before and after (the VPN hook of MobileCommStarter runs there);
 * sockets stay on the default network.
 */
public class SatelliteNetworkAccess extends AbstractNetworkAccess {

    private final Context context;
    private final CarrierSettingsContext carrierContext;
    /** SATELLITE_NETWORK_ENABLED; no line of the code shows what it switches. */
    private final boolean enabled;

    public SatelliteNetworkAccess(Context context, CarrierSettingsContext carrierContext, boolean enabled) {
        this.context = context;
        this.carrierContext = carrierContext;
        this.enabled = enabled;
    }

    @Override
    public void disconnect() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public InetAddress resolveLocalAddress() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void reconnectWifi() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void setSsid(String ssid) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void setPassphrase(String passphrase) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    /** An active network exists. */
    @Override
    public boolean isConnectedToTargetNetwork() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void bindSocket(Socket socket, int port, InetAddress address) {
        throw new UnsupportedOperationException("TODO(device)");
    }
}
