package unnamed;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.File;
import java.util.List;
import java.util.TimeZone;

/**
 * The device controller of a plain (unprivileged) phone: public Android API; privileged calls are
 * caught and logged, never thrown. Root (version 2) and Knox (version 4) paths are separate.
 */
public class HotspotNetworkController extends HotspotController {

    public HotspotNetworkController(Context context) {
        super(context);
    }

    @Override
    public void forgetWifiNetwork(String ssid) {
        removeNetworkBySsid(ssid);
    }

    /** getWifiApStateCode() (3 = AP on); 0 when the hidden lookup failed. */
    @Override
    public int getWifiState() {
        try {
            // A failed lookup reads as 0 instead of throwing to the caller.
            return getWifiApStateCode();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** True only when an Android su binary exists (checked before any su command runs). */
    @Override
    public boolean isRootEnabled() {
        // Only these two paths are checked.
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
    }

    /** Hiding other apps needs a device owner, root or Knox: refused and logged. */
    @Override
    public void setAppWhitelist(boolean enabled, List<String> packages) {
        refused("App whitelist " + (enabled ? "on " + packages : "off"));
    }

    /** A plain device has no allow-list mode (2). */
    @Override
    public int getWhitelistMode() {
        return 0;
    }

    /** The data network type (TelephonyManager.NETWORK_TYPE_*); 0 without READ_PHONE_STATE. */
    @Override
    public int getMobileNetworkType() {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE this throws SecurityException, a RuntimeException, so the
            // caller gets 0.
            return tm.getDataNetworkType();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Choosing the network type needs MODIFY_PHONE_STATE (system apps only): refused and logged. */
    @Override
    public void setMobileNetworkType(int type) {
        refused("Mobile network type " + type);
    }

    @Override
    public void launchApp(String packageName) {
        // Null when the package is not installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            CommLog.logFormatted(1L, "Launch %s: app not installed!", packageName);
            return;
        }
        // Needed when context is not an Activity; startActivity without it throws from a service
        // or application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Android lists only the processes an app may see. */
    @Override
    public boolean isAppRunning(String packageName) {
        // May be null when there is nothing to list; only a process named exactly like the package
        // matches.
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager().getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (packageName.equals(process.processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Ends the app's background processes (KILL_BACKGROUND_PROCESSES). */
    @Override
    public void stopApp(String packageName) {
        // Only processes in the background are ended; an app in the foreground keeps running.
        activityManager().killBackgroundProcesses(packageName);
    }

    @Override
    public String getTimeZone() {
        // An ID such as "America/Sao_Paulo", the same form setTimeZone takes.
        return TimeZone.getDefault().getID();
    }

    /** AlarmManager.setTimeZone needs SET_TIME_ZONE, which Android grants to system apps only. */
    @Override
    public void setTimeZone(String olsonId) {
        try {
            ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setTimeZone(olsonId);
        } catch (SecurityException e) {
            refused("Time zone " + olsonId);
        }
    }

    /** From Android 10 on, Android turns an ordinary app's request down (false): logged. */
    @Override
    public void setWifiEnabled(boolean enabled) {
        try {
            // False means Android refused or failed the change; it is logged, not thrown.
            if (!wifiManager.setWifiEnabled(enabled)) {
                refused("Wi-Fi " + (enabled ? "on" : "off"));
            }
        } catch (SecurityException e) {
            refused("Wi-Fi " + (enabled ? "on" : "off"));
        }
    }

    @Override
    public void setBluetoothEnabled(boolean enabled) {
        try {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            // A device without Bluetooth has no manager or adapter; then nothing happens and
            // nothing is logged.
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            // enable() and disable() return false when the change cannot start.
            if (adapter != null && !(enabled ? adapter.enable() : adapter.disable())) {
                refused("Bluetooth " + (enabled ? "on" : "off"));
            }
        } catch (SecurityException e) {
            refused("Bluetooth " + (enabled ? "on" : "off"));
        }
    }

    /** Only with WRITE_SECURE_SETTINGS (granted through adb); otherwise refused and logged. */
    @Override
    public void setAdbEnabled(boolean enabled) {
        // Checked first, because putInt throws SecurityException without the permission.
        if (context.checkSelfPermission(Manifest.permission.WRITE_SECURE_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            refused("ADB " + (enabled ? "on" : "off"));
            return;
        }
        // 1 turns ADB on, 0 turns it off.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, enabled ? 1 : 0);
    }

    /** Allowing packages needs root or Knox: refused and logged. */
    @Override
    public void allowPackages(List<String> packages) {
        refused("Allow packages " + packages);
    }

    private ActivityManager activityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private void refused(String what) {
        // Every refusal is logged at the same level and never thrown.
        CommLog.logFormatted(1L, "%s: not permitted on this device!", what);
    }
}
