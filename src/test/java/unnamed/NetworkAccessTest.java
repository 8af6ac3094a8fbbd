/*
 * Runs WifiNetworkAccess, Cws0200WifiConverter and DeviceAdminManager against Robolectric's shadow
 * system services and a UDP socket on loopback. wifiAccess builds an access for SSID "unit" with a
 * passphrase and a WifiTracker whose forgetNetwork does nothing. The tests cover repeated requests
 * and disconnects, a network that appears while the access waits, a saved key in quotes, a
 * converter that must be asked again, and removal of an active admin.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import br.com.dormevex.knox.SampleAdminReceiver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

/** The Wi-Fi client access, the Wi-Fi converter and the device admin, on Robolectric's system services. */
@RunWith(RobolectricTestRunner.class)
public class NetworkAccessTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private WifiNetworkAccess wifiAccess() {
        // forgetNetwork is overridden as a no-op, so the access can call it freely in these tests.
        WifiNetworkAccess access = new WifiNetworkAccess(app, () -> new WifiTracker(null) {
            @Override
            public void forgetNetwork(String ssid) {
            }
        });
        access.ssid = "unit";
        access.setPassphrase("secret123");
        return access;
    }

    @Test
    public void aSecondRequestAsksForTheNetworkAgainAndDisconnectNeedsNoCallback() {
        WifiNetworkAccess access = wifiAccess();
        // Two requests in a row leave the current callback registered; two disconnects in a row
        // leave none and do not fail.
        access.requestNetwork();
        access.requestNetwork();
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().contains(access.networkCallback));
        access.disconnect();
        access.disconnect();
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void anAddressArrivingBeforeTheDeadlineIsAConnection() {
        WifiNetworkAccess access = wifiAccess();
        // Wi-Fi capabilities for network 7 and a loopback address are set up front. Only
        // access.network is missing until the thread sets it after 1500 ms, inside the 3000 ms
        // limit.
        access.setTimeout(3000);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkCapabilities(ShadowNetwork.newInstance(7), wifi);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(info);
        new Thread(() -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                return;
            }
            access.network = ShadowNetwork.newInstance(7);
        }).start();
        assertTrue(access.waitForConnection());
    }

    @Test
    public void aKeySavedInQuotesMatchesItsPassphrase() {
        WifiConfiguration saved = new WifiConfiguration();
        // SSID and key are saved in quotes, as WifiConfiguration stores them, while the connection
        // info and the passphrase carry none.
        saved.SSID = "\"unit\"";
        saved.preSharedKey = "\"secret123\"";
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.addNetwork(saved);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("unit");
        shadowOf(wifi).setConnectionInfo(info);
        assertTrue(wifiAccess().isConfigurationMatching());
    }

    @Test
    public void aConverterIsAskedAgainAfterAnAnswerOfOnlyItsMacAndAnEmptyLastAnswerIsAnError() throws Exception {
        try (DatagramSocket converter = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The socket's answers in order: the MAC alone, the MAC plus an "Infrastructure" line,
            // then the MAC alone again.
            List<String> answers = new ArrayList<>(Arrays.asList("00:11:22:33:44:55", "00:11:22:33:44:55\nInfrastructure", "00:11:22:33:44:55"));
            new Thread(() -> {
                try {
                    while (true) {
                        DatagramPacket asked = new DatagramPacket(new byte[64], 64);
                        // Each datagram received takes the next answer; once the list is empty,
                        // remove throws and the loop ends.
                        converter.receive(asked);
                        byte[] answer = answers.remove(0).getBytes();
                        converter.send(new DatagramPacket(answer, answer.length, asked.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // the socket closed at the end of the test
                }
            }).start();
            Cws0200WifiConverter cws = new Cws0200WifiConverter("127.0.0.1", converter.getLocalPort());
            // The MAC-only first answer makes getNetworkMode ask again, and the second answer's
            // "Infrastructure" line gives mode 2.
            assertEquals(2, cws.getNetworkMode());
            cws.setTimeout(400);
            // getFirmwareVersion gets the last MAC-only answer and then nothing, so with the 400
            // ms timeout it throws FtpException.
            assertThrows(FtpException.class, cws::getFirmwareVersion);
        }
    }

    @Test
    public void theAdminIsRemovedThroughTheApplicationContext() {
        DevicePolicyManager policy = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, SampleAdminReceiver.class);
        // The shadow marks the admin active, so removeAdminIfActive has something to remove.
        shadowOf(policy).setActiveAdmin(admin);
        new DeviceAdminManager(app).removeAdminIfActive();
        assertFalse(policy.isAdminActive(admin));
    }
}
