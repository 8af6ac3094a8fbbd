package unnamed;

import java.util.List;

/**
 * The device's VPN profiles.
 */
public interface VpnProfiles {

    List<VpnProfile> findVpnProfiles(VpnProfile pattern);

    int getProfileState(String name);

    boolean connectVpn(String name);

    boolean removeVpn(String name);

    boolean addVpn(VpnProfile profile);

    /** A VPN profile, or a pattern to look one up. */
    class VpnProfile {
        public String name;
        public String apn;
        public String realm;
        /**
         * Boxed, so it can be null, unlike an int field.
         */
        public Integer type;
        public String username;
        public String password;
        public List<String> dnsServers;
        public String searchDomains;
    }
}
