/*
 * Declares only abstract reads and writes of a converter's settings, such as network modes,
 * address, firmware and bridge items; subclasses decide how each value is fetched or applied, and
 * no state is kept here.
 */
package unnamed;

/**
 * A Wi-Fi to serial converter that can be queried for its settings.
 */
public abstract class ConverterInfo {

    public abstract int getNetworkMode();

    public abstract String getVendor();

    public abstract int getCurrentNetworkMode();

    public abstract String getFileSystemSpace();

    public abstract String getIpAddress();

    public abstract String getFirmwareVersion();

    public abstract String getConfigValue(int item);

    public abstract void setIpAddress(String ip);

    public abstract String getBridgeSettings();

    public abstract String getBridgeItem(String function);

    public abstract void setTimeout(int timeout);

    public abstract String getModel();
}
