package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.Date;
import java.util.List;

/**
 * The SIM cards and the system behind the comm core (its DeviceSystem). Reads go through the public
 * Android API and give "" where the app may not read; the privileged writes (clock, restart) are
 * refused to an ordinary app.
 */
public class CarrierSettings implements DeviceSystem {

    private final Context context;
    private final CarrierSettingsContext carrierContext;
    private volatile long timestamp;
    private volatile long size;

    public CarrierSettings(Context context, CarrierSettingsContext carrierContext) {
        this.context = context;
        this.carrierContext = carrierContext;
    }

    public Context getContext() {
        return context;
    }

    /** MCC+MNC of the SIM in the slot, "" when unknown. */
    public String getCarrierSpec(int slot) {
        try {
            // Without phone permission this throws SecurityException, a RuntimeException, and the
            // method gives "".
            String spec = telephony(slot).getSimOperator();
            return spec == null ? "" : spec;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** A plain device cannot allow packages; only logged. */
    public void allowPackages(List<String> packages) {
        CommLog.logFormatted(1L, "Allow packages %s: not permitted on this device!", packages);
    }

    @Override
    public String getKernelVersion() {
        // This is not the kernel string but the Android release and the build display id.
        return Build.VERSION.RELEASE + " (" + Build.DISPLAY + ")";
    }

    @Override
    public String getSerialNumber() {
        try {
            // Without the required phone-state permission Build.getSerial throws
            // SecurityException, and the method gives "".
            String serial = Build.getSerial();
            return serial == null ? "" : serial;
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The system takes its time from the network (AUTO_TIME). */
    @Override
    public boolean isNetworkTimeAvailable() {
        // A missing setting reads as 0, which means no network time.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME, 0) == 1;
    }

    /** Setting the clock needs system rights: refused. */
    @Override
    public boolean setSystemTime(Date time) {
        return false;
    }

    @Override
    public boolean needsRestart() {
        return false;
    }

    /** Restarting the device needs system rights: refused, only logged. */
    @Override
    public void restart() {
        CommLog.log(1L, "Device restart: not permitted!");
    }

    @Override
    public boolean isSynced() {
        // Synced means only that automatic network time is switched on. It does not mean the clock
        // was checked.
        return isNetworkTimeAvailable();
    }

    @Override
    public String getIccid(int slot) {
        try {
            SubscriptionManager manager = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
            // A null info means the slot has no active subscription, and the method gives "".
            SubscriptionInfo info = manager.getActiveSubscriptionInfoForSimSlotIndex(slot);
            String iccid = info == null ? null : info.getIccId();
            return iccid == null ? "" : iccid;
        } catch (RuntimeException e) {
            return "";
        }
    }

    @Override
    public boolean hasSim(int slot) {
        try {
            // Only SIM_STATE_READY counts. Absent or locked SIMs and failed lookups all give
            // false.
            return telephony(slot).getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Time-sync mode 2 value; kept, the device takes no other action on it. */
    @Override
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void setSize(long size) {
        this.size = size;
    }

    private TelephonyManager telephony(int slot) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SubscriptionManager subscriptions = (SubscriptionManager) context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        // When the slot has no active subscription, the default TelephonyManager is used, so the
        // answer describes the default SIM rather than the slot.
        SubscriptionInfo info = subscriptions == null ? null : subscriptions.getActiveSubscriptionInfoForSimSlotIndex(slot);
        return info == null ? manager : manager.createForSubscriptionId(info.getSubscriptionId());
    }
}
