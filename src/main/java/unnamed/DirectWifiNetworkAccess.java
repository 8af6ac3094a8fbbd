package unnamed;

import android.content.Context;

import java.net.InetAddress;
import java.net.Socket;

/**
 * The external device joins the phone's hotspot (EXTERNAL_DEVICE_COMM_TYPE 2/4): reconnectWifi
 * turns the hotspot on when it is off; connected = AP state 3; sockets bind plainly.
 */
public class DirectWifiNetworkAccess extends AbstractNetworkAccess {

    private final Context context;
    private final CarrierSettingsContext carrierContext;

    public DirectWifiNetworkAccess(Context context, CarrierSettingsContext carrierContext) {
        this.context = context;
        this.carrierContext = carrierContext;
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

    @Override
    public boolean isConnectedToTargetNetwork() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void bindSocket(Socket socket, int port, InetAddress address) {
        throw new UnsupportedOperationException("TODO(device)");
    }
}
