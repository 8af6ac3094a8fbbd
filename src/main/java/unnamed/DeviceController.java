package unnamed;

import java.util.List;

/**
 * What the service asks of the device: carrier and APN data, network and radio switches, apps,
 * time zone.
 */
public interface DeviceController {

    String getCarrierForCode(int code);

    int getCarrierCode(int code);

    boolean isDataRoamingEnabled();

    boolean isAirplaneModeOn();

    /**
     * mccMnc is the operator code: the mobile country code followed by the network code.
     */
    List getApnsByCarrier(String mccMnc);

    /**
     * Removes the saved network of that name.
     */
    void forgetWifiNetwork(String ssid);

    /** The hotspot state, 0-4; 3 = on. */
    int getWifiState();

    boolean isRootEnabled();

    void setAppWhitelist(boolean enabled, List<String> packages);

    /** 2 = allow-list mode. */
    int getWhitelistMode();

    int getMobileNetworkType();

    void setMobileNetworkType(int type);

    void launchApp(String packageName);

    boolean isAppRunning(String packageName);

    void stopApp(String packageName);

    String getTimeZone();

    /**
     * olsonId is a tz database zone id, such as America/Sao_Paulo.
     */
    void setTimeZone(String olsonId);

    void setWifiEnabled(boolean enabled);

    void setBluetoothEnabled(boolean enabled);

    void setAdbEnabled(boolean enabled);

    void allowPackages(List<String> packages);
}
