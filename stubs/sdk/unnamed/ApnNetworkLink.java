/*
 * Stand-in for the device-management SDK's APN and VPN link (a privileged, licensed device API
 * that cannot be had here). Like the Knox licence stand-in it refuses: every change answers false,
 * every query finds nothing. No line of the app constructs one; NetworkConnector only reaches it
 * when the link it is handed is of this type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ApnNetworkLink implements NetworkLink, ApnModel, VpnProfiles {

    @Override
    public boolean isConnected() {
        return false;
    }

    @Override
    public void disconnect() {
    }

    public String getOperatorName(int slot) {
        return "";
    }

    public List getProviderConnections(String provider) {
        return new ArrayList();
    }

    @Override
    public List queryConnections(int slot, ApnEntry pattern) {
        return new ArrayList();
    }

    public boolean activateConnection(int slot, ApnEntry entry) {
        return false;
    }

    public boolean removeConnection(int slot, ApnEntry entry) {
        return false;
    }

    public boolean addConnections(int slot, ApnEntry[] entries) {
        return false;
    }

    public int getNetworkState(int slot) {
        return 0;
    }

    @Override
    public List<VpnProfile> findVpnProfiles(VpnProfile pattern) {
        return new ArrayList<>();
    }

    @Override
    public int getProfileState(String name) {
        return 0;
    }

    @Override
    public boolean connectVpn(String name) {
        return false;
    }

    @Override
    public boolean removeVpn(String name) {
        return false;
    }

    @Override
    public boolean addVpn(VpnProfile profile) {
        return false;
    }
}
