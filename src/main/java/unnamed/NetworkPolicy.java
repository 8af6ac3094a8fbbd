package unnamed;

import java.util.BitSet;

/**
 * A hotspot configuration, field for field what HotspotController copies to and from
 * WifiConfiguration.
 */
public class NetworkPolicy {

    public String bssid;
    public String ssid;
    public String preSharedKey;
    /**
     * Each BitSet starts empty, so nothing is allowed until bits are set.
     */
    public BitSet allowedAuthAlgorithms = new BitSet();
    public BitSet allowedGroupCiphers = new BitSet();
    public BitSet allowedKeyManagement = new BitSet();
    public BitSet allowedPairwiseCiphers = new BitSet();
    public BitSet allowedProtocols = new BitSet();
    /**
     * Four WEP key slots; wepTxKeyIndex picks one, 0 to 3.
     */
    public String[] wepKeys = new String[4];
    public int wepTxKeyIndex;
    public int apChannel;
}
