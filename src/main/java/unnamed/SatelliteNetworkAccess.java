package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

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

    /** The default network is the system's: only the listener hears of it. */
    @Override
    public void disconnect() {
        onDisconnecting();
        onDisconnected();
    }

    /** The IPv4 address of the default network, or the wildcard when there is none. */
    @Override
    public InetAddress resolveLocalAddress() {
        ConnectivityManager manager = connectivity();
        Network network = manager.getActiveNetwork();
        // getActiveNetwork returns null when no network is up.
        LinkProperties properties = network == null ? null : manager.getLinkProperties(network);
        if (properties != null) {
            for (LinkAddress address : properties.getLinkAddresses()) {
                // The first IPv4 address wins, and IPv6 addresses are skipped.
                if (address.getAddress() instanceof Inet4Address) {
                    return address.getAddress();
                }
            }
        }
        try {
            return InetAddress.getByName("0.0.0.0");
        } catch (UnknownHostException e) {
            throw new NetworkAccessException(e);
        }
    }

    /** The system brings the default network up; the listener hears before and after. */
    @Override
    public void reconnectWifi() {
        onConnecting();
        // Nothing is started here; the state is only checked. With no active network, the failure
        // is reported at once.
        if (isConnectedToTargetNetwork()) {
            onConnected();
        } else if (listener != null) {
            listener.onConnectFailed();
        }
    }

    /** The default network has no SSID to join. */
    @Override
    public void setSsid(String ssid) {
    }

    @Override
    public void setPassphrase(String passphrase) {
    }

    /** An active network exists. */
    @Override
    public boolean isConnectedToTargetNetwork() {
        return connectivity().getActiveNetwork() != null;
    }

    /** The socket stays on the default network. */
    @Override
    public void bindSocket(Socket socket, int port, InetAddress address) {
    }

    private ConnectivityManager connectivity() {
        // The manager is fetched on each call rather than kept.
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }
}
