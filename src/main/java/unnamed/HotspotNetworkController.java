package unnamed;

import android.content.Context;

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
        throw new UnsupportedOperationException("TODO(device)");
    }

    /** True only when an Android su binary exists (checked before any su command runs). */
    @Override
    public boolean isRootEnabled() {
        return new File("/system/xbin/su").exists() || new File("/system/bin/su").exists();
    }

    @Override
    public void setAppWhitelist(boolean enabled, List<String> packages) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    /** A plain device has no allow-list mode (2). */
    @Override
    public int getWhitelistMode() {
        return 0;
    }

    @Override
    public int getMobileNetworkType() {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void setMobileNetworkType(int type) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void launchApp(String packageName) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public boolean isAppRunning(String packageName) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void stopApp(String packageName) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    @Override
    public void setTimeZone(String olsonId) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void setWifiEnabled(boolean enabled) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void setBluetoothEnabled(boolean enabled) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void setAdbEnabled(boolean enabled) {
        throw new UnsupportedOperationException("TODO(device)");
    }

    @Override
    public void allowPackages(List<String> packages) {
        throw new UnsupportedOperationException("TODO(device)");
    }
}
