package unnamed;

import java.util.Date;

/**
 * The device and the system behind the comm core: OS version, serial number, SIM cards, system clock.
 */
public interface DeviceSystem
{
    String getKernelVersion();

    String getSerialNumber();

    boolean isNetworkTimeAvailable();

    /**
     * False when the clock could not be set.
     */
    boolean setSystemTime(Date time);

    boolean needsRestart();

    void restart();

    boolean isSynced();

    /**
     * slot is the SIM slot index, the same as for hasSim.
     */
    String getIccid(int slot);

    boolean hasSim(int slot);

    void setTimestamp(long timestamp);

    void setSize(long size);
}
