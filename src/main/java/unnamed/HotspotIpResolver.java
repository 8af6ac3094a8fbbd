package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Collections;

/**
 * Finds the external device on the phone's hotspot; "" when none is found.
 */
public final class HotspotIpResolver {

    /** Connect timeout of each host tried by getIpHotSpotTest, in ms. */
    public static final int PROBE_TIMEOUT_MS = 50;

    private HotspotIpResolver() {
    }

    /** A complete entry of /proc/net/arp on an AP interface (ap*, swlan*, wlan*). */
    public static String getIpHotSpotNeigh() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            // Columns: IP address, HW type, Flags, HW address, Mask, Device; 0x2 = complete
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                // Six columns are needed to reach Device; an all-zero hardware address is skipped
                // even when flagged complete.
                if (columns.length >= 6 && columns[2].equals("0x2") && !columns[3].equals("00:00:00:00:00:00")
                        && isApInterface(columns[5])) {
                    return columns[0];
                }
            }
        } catch (IOException e) {
            CommLog.logFormatted(1L, "Can't read the neighbour table: %s", e.getMessage());
        }
        return "";
    }

    /**
     * Each host of the /24 of the phone's own AP interface, tried by TCP connect to
     * EXTERNAL_DEVICE_PORT with a short timeout; never a fixed subnet.
     */
    public static String getIpHotSpotTest() {
        // The setting must hold an Integer, or the cast throws.
        int port = ((Integer) ServiceSettings.EXTERNAL_DEVICE_PORT.getValue()).intValue();
        try {
            for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nic.isUp() || !isApInterface(nic.getName())) {
                    continue;
                }
                for (InterfaceAddress address : nic.getInterfaceAddresses()) {
                    if (address.getAddress() instanceof Inet4Address) {
                        // Every IPv4 address of every up AP interface is probed in turn; the first
                        // host that answers wins.
                        String found = probeSubnet(address.getAddress().getAddress(), port);
                        if (!found.equals("")) {
                            return found;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            CommLog.logFormatted(1L, "Can't list the network interfaces: %s", e.getMessage());
        }
        return "";
    }

    private static String probeSubnet(byte[] own, int port) {
        // A copy, so own keeps the phone's address for the skip test below.
        byte[] host = own.clone();
        for (int last = 1; last < 255; last++) {
            // & 0xFF reads the byte as unsigned: byte -2 becomes 254.
            if (last == (own[3] & 0xFF)) {
                continue;
            }
            host[3] = (byte) last;
            try (Socket socket = new Socket()) {
                InetAddress address = InetAddress.getByAddress(host);
                socket.connect(new InetSocketAddress(address, port), PROBE_TIMEOUT_MS);
                // A completed connect marks the device; try-with-resources closes the probe
                // socket.
                return address.getHostAddress();
            } catch (IOException e) {
                // Nobody answers there
            }
        }
        return "";
    }

    private static boolean isApInterface(String name) {
        return name.startsWith("ap") || name.startsWith("swlan") || name.startsWith("wlan");
    }
}
