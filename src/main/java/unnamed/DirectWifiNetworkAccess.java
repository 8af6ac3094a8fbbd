package unnamed;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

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

    /** The hotspot stays on for the next connect; only the listener hears of it. */
    @Override
    public void disconnect() {
        // Both callbacks fire back to back. Nothing is torn down, so there is nothing to wait for.
        onDisconnecting();
        onDisconnected();
    }

    /** The phone's own address on its hotspot; the wildcard when none is known. */
    @Override
    public InetAddress resolveLocalAddress() {
        try {
            // Always the wildcard, so a bound socket accepts the terminal on any interface, the
            // hotspot's included.
            return InetAddress.getByName("0.0.0.0");
        } catch (UnknownHostException e) {
            // A literal address needs no lookup; this branch only meets the checked exception.
            throw new NetworkAccessException(e);
        }
    }

    /**
     * Turns the hotspot on when it is off (the hidden tethering API; refused or failing softly on
     * an ordinary device), then tells the listener, which waits for the terminal (MobileCommStarter).
     */
    @Override
    public void reconnectWifi() {
        onConnecting();
        DeviceController device = carrierContext.getDevice();
        // State 3 means the AP is on. A controller without hotspot control is left as it is, and
        // the listener still hears connected.
        if (device.getWifiState() != 3 && device instanceof HotspotController) {
            HotspotController hotspot = (HotspotController) device;
            try {
                // Reuses the stored AP configuration when switching tethering on.
                hotspot.setTetheringEnabled(hotspot.getWifiApConfig(), true);
            } catch (RuntimeException e) {
                // A refusal is only logged; onConnected below still runs.
                CommLog.logError(4L, e, "Can't turn the hotspot on!");
            }
        }
        onConnected();
    }

    /** The hotspot's name is the phone's own setting. */
    @Override
    public void setSsid(String ssid) {
    }

    /**
     * The passphrase also belongs to the phone's own hotspot setting.
     */
    @Override
    public void setPassphrase(String passphrase) {
    }

    /** The hotspot is on (AP state 3). */
    @Override
    public boolean isConnectedToTargetNetwork() {
        // Reads the live AP state each time; nothing is cached here.
        return carrierContext.getDevice().getWifiState() == 3;
    }

    @Override
    public void bindSocket(Socket socket, int port, InetAddress address) {
        try {
            // The address argument is not used; the socket binds to the wildcard on the given
            // port.
            socket.bind(new InetSocketAddress(resolveLocalAddress(), port));
        } catch (IOException e) {
            throw new NetworkAccessException(e);
        }
    }
}
