/*
 * Connects an Android device to a Wi-Fi network given by ssid and passphrase, and binds sockets to
 * that network. connectToNetwork is the main path: on the legacy path it builds, adds and enables
 * a WifiConfiguration from a matching scan result, then, unless that throws, calls requestNetwork
 * and polls waitForConnection until an IP address appears or timeoutMillis passes. requestNetwork
 * registers a NetworkCallback that stores the granted Network in the shared volatile network
 * field. On Android 12 and above isConnectedToTargetNetwork reads that field; below it, it
 * compares the current SSID. bindSocket and resolveLocalAddress use the same state to pick how a
 * socket is bound, and disconnect clears it.
 */
package unnamed;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

public class WifiNetworkAccess extends AbstractNetworkAccess implements NetworkAccess {

    private static final String TAG = "WiFiClientNetworkAccess";
    public Context context;
    public WifiStateSource wifiState;
    public String passphrase;
    /**
     * Deadline used only by waitForConnection and changed through setTimeout; the fixed 10-second
     * wait on older releases in requestNetwork does not use it.
     */
    public long timeoutMillis = 15000;
    public WifiManager wifiManager;
    public String ssid;

    /**
     * Written from NetworkCallback methods, which may run on another thread, and read by
     * isConnectedToTargetNetwork and bindSocket; volatile makes those writes visible to the
     * readers.
     */
    public volatile Network network = null;
    /**
     * Kept so the same callback can be unregistered later by requestNetwork or disconnect; null
     * means none is held.
     */
    public ConnectivityManager.NetworkCallback networkCallback = null;

    public WifiNetworkAccess(Context context, WifiStateSource wifiState) {
        this.context = context;
        this.wifiState = wifiState;
        // The Wi-Fi manager is fetched once here and reused by every method.
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    }

    @Override
    public InetAddress resolveLocalAddress() {
        InetAddress address = null;
        if (isConnectedToTargetNetwork()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo packs the address with its first octet in the low byte, so the shifts below
            // reverse it; for example 0x0101A8C0 gives the bytes C0, A8, 01, 01, that is
            // 192.168.1.1.
            int ipAddress = wifiInfo.getIpAddress();

            byte[] ipBytes = new byte[4];
            ipBytes[0] = (byte) (ipAddress & 0xFF);
            ipBytes[1] = (byte) ((ipAddress >> 8) & 0xFF);
            ipBytes[2] = (byte) ((ipAddress >> 16) & 0xFF);
            ipBytes[3] = (byte) ((ipAddress >> 24) & 0xFF);
            try {
                address = InetAddress.getByAddress(ipBytes);
            } catch (UnknownHostException e) {
                Log.e(TAG, NetworkAccessException.toLogString(e));
            }
        } else {
            try {
                address = InetAddress.getByName("0.0.0.0");
            } catch (UnknownHostException e) {
                Log.e(TAG, NetworkAccessException.toLogString(e));
            }
        }
        return address;
    }

    @Override
    public void disconnect() {
        // Steps run in a fixed order: the onDisconnecting hook, forgetting the SSID in the
        // tracker, unregistering the callback, clearing both fields, then the onDisconnected hook.
        // After this, isConnectedToTargetNetwork returns false on Android 12 and above.
        onDisconnecting();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiState.getTracker().forgetNetwork(ssid);
        // unregisterNetworkCallback throws if networkCallback was never registered or is null.
        try {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Clearing the field makes the next requestNetwork build a new callback instead of
        // unregistering this one again.
        networkCallback = null;
        network = null;
        onDisconnected();
    }

    @Override
    public void reconnectWifi() {
        // Connected with a matching stored configuration: nothing happens. Connected with a
        // mismatch: Wi-Fi is dropped and connectToNetwork runs. Not connected: the tracker's
        // current network is cleared, Wi-Fi is switched on, and connectToNetwork runs. Any
        // WifiConnectionException from connectToNetwork reaches the caller.
        if (isConnectedToTargetNetwork()) {
            if (!isConfigurationMatching()) {
                wifiManager.disconnect();
                Log.i(TAG, "Connect - Disconnecting WiFi");
                connectToNetwork();
            }
        } else {
            wifiState.getTracker().setCurrentNetwork(null, false);
            boolean wifiEnabled = wifiManager.setWifiEnabled(true);
            Log.i(TAG, "Disconnected - try connectWiFi");
            // Logs whether setWifiEnabled reported success; the result does not change the flow.
            Log.i(TAG, String.format("%b", wifiEnabled));
            connectToNetwork();
        }
    }

    @Override
    public void setSsid(String ssid) {
        // The previous SSID is forgotten before it is replaced; on the first call this passes
        // null.
        this.wifiState.getTracker().forgetNetwork(this.ssid);
        this.ssid = ssid;
    }

    @Override
    public boolean isConnectedToTargetNetwork() {
        // On Android 12 and above the answer depends only on whether the Network granted to the
        // callback is still known and carries Wi-Fi transport.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            if (network != null) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true;
                }
            } else {
                Log.d(TAG, "m_reqNetwork: " + network);
            }
        } else {
            if (wifiManager != null) {
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                Log.d(TAG, "wifiInfo: " + wifiInfo);
                // A network id of -1 means the device is not associated with any network.
                if (wifiInfo != null && wifiInfo.getNetworkId() != -1) {
                    // getSSID returns the name wrapped in double quotes, so ssid "Lab" is compared
                    // as "\"Lab\"".
                    if (wifiInfo.getSSID().equals("\"" + ssid + "\"")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final boolean isConfigurationMatching() {
        // findConfiguredNetwork matches on the currently connected SSID and falls back to an empty
        // configuration whose SSID is null, which makes this method return false.
        WifiConfiguration wifiConfiguration = findConfiguredNetwork();

        String password = null;
        // A configuration allowing a WEP group cipher keeps its key in wepKeys[0]; any other uses
        // preSharedKey.
        if (wifiConfiguration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP40) || wifiConfiguration.allowedGroupCiphers.get(WifiConfiguration.GroupCipher.WEP104)) {
            password = wifiConfiguration.wepKeys[0];
        } else {
            password = wifiConfiguration.preSharedKey;
        }
        // Matches when both keys are null or they are equal; a stored key may be the passphrase in
        // quotes, as connectToNetwork saves WPA and ASCII WEP keys.
        return wifiConfiguration.SSID != null && wifiConfiguration.SSID.equals("\"" + ssid + "\"") && ((password == null && passphrase == null) || ((password != null && (password.equals(passphrase) || password.equals("\"" + passphrase + "\"")))));
    }

    public final void connectToNetwork() {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();

        // The legacy branch adds a configuration through WifiManager; both branches then request
        // the network and wait for an address.
        if (requestNetworkIsLegacy()) {
            wifiManager.setWifiEnabled(true);
            this.wifiState.getTracker().forgetNetwork(ssid);

            // Null when the SSID is not in the latest scan or fine location permission is missing.
            ScanResult scanResult = findScanResult();
            if (scanResult == null) {
                // A new scan is started so a later attempt may see the network, but this call
                // still fails.
                wifiManager.startScan();
                throw new WifiConnectionException("The network \"" + ssid + "\" was not found!");
            }

            try {
                wifiConfiguration.SSID = "\"" + ssid + "\"";
                wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
                wifiConfiguration.priority = 40;
                // Security is picked from the scan capabilities text, upper-cased; WEP is checked
                // before WPA, and anything else is set up as an open network.
                if (scanResult.capabilities.toUpperCase().contains("WEP")) {
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    // A passphrase made only of hex digits, such as "1A2B3C4D5E", is stored raw;
                    // any other, such as "secret", is stored quoted. A null passphrase throws a
                    // NullPointerException here, which the catch below rethrows as
                    // WifiConnectionException.
                    if (passphrase.matches("^[0-9a-fA-F]+$")) {
                        // Passphrase is in hex format
                        wifiConfiguration.wepKeys[0] = passphrase;
                    } else {
                        // Passphrase is an ASCII string
                        wifiConfiguration.wepKeys[0] = "\"" + passphrase + "\"";
                    }
                    wifiConfiguration.wepTxKeyIndex = 0;
                } else if (scanResult.capabilities.toUpperCase().contains("WPA")) {
                    // For WPA network you need to add passphrase like this:
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    // WPA pre-shared keys are stored in quotes, the form isConfigurationMatching
                    // also accepts.
                    wifiConfiguration.preSharedKey = "\"" + passphrase + "\"";
                } else {
                    wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    wifiConfiguration.allowedAuthAlgorithms.clear();
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                }

                this.onConnecting();
                // The new configuration is added, the current link is dropped, the new network is
                // enabled with all others disabled, and then a reconnect is asked for, so the
                // device moves to the new network.
                int netId = wifiManager.addNetwork(wifiConfiguration);
                wifiManager.disconnect();
                wifiManager.enableNetwork(netId, true);
                wifiManager.reconnect();
            } catch (Exception e) {
                throw new WifiConnectionException(e);
            }
        }

        Log.d(TAG, "requestWiFiNetConnection: Lollipop and above");
        requestNetwork();

        // waitForConnection returns false only after timeoutMillis has passed without a connection
        // that has a non-zero IP address.
        if (!waitForConnection()) {
            throw new WifiConnectionException("Timeout waiting WiFi connection establishment!");
        }
        this.onConnected();
    }

    /**
     * Find the {@link WifiConfiguration} whose SSID matches the currently connected network
     *
     * @return the matching {@link WifiConfiguration}, or a new empty one if none matches
     */
    public final WifiConfiguration findConfiguredNetwork() {
        // May be null, which is handled below and leaves the empty fallback.
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        WifiConfiguration wifiConfiguration = null;
        if (configuredNetworks != null) {
            for (WifiConfiguration wifiConfig : configuredNetworks) {
                // Both sides are in quoted form here, so the stored SSID is compared directly with
                // the live one.
                if (wifiConfig.SSID != null && wifiConfig.SSID.equals(wifiInfo.getSSID())) {
                    wifiConfiguration = wifiConfig;
                    break;
                }
            }
        }
        if (wifiConfiguration == null) {
            wifiConfiguration = new WifiConfiguration();
        }
        return wifiConfiguration;
    }

    /**
     * Find the {@link ScanResult} for the given SSID
     *
     * @return the {@link ScanResult} for the given SSID or null
     */
    public final ScanResult findScanResult() {
        // Without fine location permission no scan results are read and null is returned, which
        // connectToNetwork reports as a network that was not found.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<ScanResult> scanResults = wifiManager.getScanResults();
        for (ScanResult scanResult : scanResults) {
            // Scan results hold the SSID without quotes, so it is compared with ssid as stored.
            if (scanResult.SSID.equals(ssid)) {
                return scanResult;
            }
        }
        return null;
    }


    public final void requestNetwork() {
        // A one-element array lets the callbacks and listener change the flag, and it also serves
        // as the monitor for the timed wait on older releases.
        final Boolean[] wifiConnected = {false};
        // On Android 10 and above the request names the SSID and a WPA2 passphrase through
        // WifiNetworkSpecifier, and the system grants the matching Wi-Fi network to the callback.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(passphrase)
                    .build();
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)
                    .build();

            ScanResult scanResult = findScanResult();
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            connectivityManager.addDefaultNetworkActiveListener(() -> wifiConnected[0] = true);
            // Cleared before requesting, so a Network from an earlier request is not taken for the
            // new one.
            network = null;
            if (scanResult != null) {
                if (!scanResult.SSID.equals(ssid)) {
                    showDisconnectDialog();
                }
            }
            // A callback already present is unregistered and cleared, and the request is made again
            // with a fresh one.
            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network availableNetwork) {
                        super.onAvailable(availableNetwork);
                        // Storing the granted Network is what lets isConnectedToTargetNetwork
                        // return true on Android 12 and above and bindSocket bind to it.
                        network = availableNetwork;
                        wifiConnected[0] = true;
                        if (isConnectedToTargetNetwork()) {
                            Log.d(TAG,
                                    "wifi connected getIpAddress: " + wifiManager.getConnectionInfo().getIpAddress()
                            );
                        }
                    }

                    @Override
                    public void onLost(Network lostNetwork) {
                        super.onLost(lostNetwork);
                        if (networkCallback != null) {
                            // The same callback is unregistered and then registered again with the
                            // same request, so the network stays requested after a loss; network
                            // keeps its last value until onAvailable or onUnavailable replaces it.
                            connectivityManager.unregisterNetworkCallback(networkCallback);
                        }
                        connectivityManager.requestNetwork(request, networkCallback);

                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        // Clearing network makes isConnectedToTargetNetwork false, so
                        // waitForConnection keeps polling until its deadline.
                        network = null;
                        wifiConnected[0] = false;
                    }
                };
                connectivityManager.requestNetwork(request, networkCallback);
            } else {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                networkCallback = null;
                // This nested call sees a null callback and takes the first branch, so it recurses
                // only one level.
                requestNetwork();
            }
        } else {
            // Before Android 10 the request asks only for Wi-Fi transport, not a particular SSID,
            // so onAvailable may store any Wi-Fi network.
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getApplicationContext().getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            network = null;

            NetworkRequest.Builder builder;
            builder = new NetworkRequest.Builder();
            //set the transport type to WIFI
            builder.addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            NetworkRequest reqNetwork = builder.build();

            if (networkCallback == null) {
                networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network availableNetwork) {
                        network = availableNetwork;
                        wifiConnected[0] = true;
                    }
                };
            } else {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }

            connectivityManager.requestNetwork(reqNetwork, networkCallback);
            synchronized (wifiConnected) {
                try {
                    try {
                        // Blocks the calling thread for up to 10000 ms on the flag's monitor; an
                        // interrupt only prints its stack trace.
                        wifiConnected.wait(10000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } finally {
                    // Runs even if the wait is interrupted, so after this call returns the
                    // callback no longer updates network; a value stored during the wait stays.
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                }
            }
        }
    }

    public void showDisconnectDialog() {
        // The dialog is built on the held context, so it must be one that can show a window.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Disconnect from Wi-Fi");
        builder.setMessage("Please disconnect from the Wi-Fi network to prevent automatic reconnection.");
        builder.setPositiveButton("Disconnect", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The Disconnect button opens the system Wi-Fi settings screen; Cancel just closes
                // the dialog.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void bindSocket(final Socket socket, final int port, InetAddress address) {

        // With no granted network yet, a request is made first; on Android 10 and above
        // requestNetwork returns without waiting, so network may still be null below.
        if (network == null) {
            Log.i(TAG, "requestWifiNetwork()");
            requestNetwork();
        }
        if (network != null) {

            try {
                // Binding through the Network routes the socket's traffic over that Wi-Fi network;
                // an IOException falls through to an ordinary local bind.
                network.bindSocket(socket);
                return;
            } catch (IOException e) {
            }
        }
        InetSocketAddress localAddress = new InetSocketAddress(resolveLocalAddress(), port);

        try {
            socket.bind(localAddress);
        } catch (IOException e) {
            throw new NetworkAccessException(e);
        }
    }

    public final boolean waitForConnection() {
        // nanoTime divided by one million gives a monotonic millisecond clock, so with the default
        // 15000 ms the deadline is 15 seconds from now and the loop checks about 15 times.
        long stop = System.nanoTime() / (1000 * 1000) + timeoutMillis;

        while (true) {
            if (isConnectedToTargetNetwork()) {
                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                Log.d(TAG, "wifi connected getIpAddress: " + connectionInfo.getIpAddress());
                // Being connected is not enough; an address of 0 means none has been assigned yet,
                // so polling goes on.
                if (connectionInfo.getIpAddress() != 0) {
                    break;
                }
            }
            try {
                // Polling every second, so an address is seen within a second of its arrival.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt is printed and polling continues until the deadline.
                e.printStackTrace();
            }
            long time = System.nanoTime() / (1000 * 1000);
            // The deadline is checked only after a sleep, so a connection present on the first
            // check returns true at once.
            if (time >= stop) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    @Override
    public void setTimeout(long timeoutMillis) {
        // Takes effect on the next waitForConnection; a wait already running keeps its deadline.
        this.timeoutMillis = timeoutMillis;
    }

}
