/*
 * Controls the device's Wi-Fi hotspot and tethering, mostly through reflection on WifiManager and
 * ConnectivityManager methods that the public SDK does not expose, and answers carrier, APN,
 * roaming and airplane-mode queries. The constructor resolves the reflective Method and Field
 * handles once, and later calls such as getWifiApConfig, applyWifiApConfig and getWifiApStateCode
 * invoke them through invokeWifiMethod on the shared wifiManager. setTetheringEnabled picks a path
 * by API level: below 30 it starts a local-only hotspot and then pushes the config, and from 30 it
 * starts tethering through a generated proxy of a hidden callback class. Carrier lookups cut a
 * five-digit code from getCarrierSpec and map it to a key, and that key indexes the static APN
 * table. Helpers also run commands directly or through su.
 */
package unnamed;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.android.dx.stock.ProxyBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class HotspotController implements DeviceController {
    public static final String TAG = "Bo";
    /**
     * Shared, filled once by the static block and only read afterwards through filterApnsByType;
     * its keys are the strings getCarrierForCode returns, plus "default".
     */
    public static final Map<String, ApnModel.ApnEntry[]> CARRIER_APNS = new HashMap<>();
    public Context context;
    public ConnectivityManager connectivityManager;
    /**
     * The four Method handles are set by initWifiMethods; setWifiApEnabledMethod stays null from
     * API 30, and setWifiApConfigMethod stays null when WifiManager lacks that method.
     */
    public Method getWifiApConfigMethod;
    public Method setWifiApConfigMethod;
    public Method setWifiApEnabledMethod;
    public Method getWifiApStateMethod;
    /**
     * Null when WifiConfiguration has no public apChannel field; getIntField and setIntField then
     * read 0 and write nothing.
     */
    public Field apChannelField;
    public WifiManager wifiManager;
    /**
     * Written only by the local-only hotspot callbacks and by stopLocalHotspot; non-null means a
     * started hotspot is still held and can be closed.
     */
    public WifiManager.LocalOnlyHotspotReservation hotspotReservation = null;

    // APN entries per carrier
    static {
        // Each key maps to exactly two entries, the second passing true as its second constructor
        // argument. getCarrierForCode returns "" for unknown codes, and "" has no entry here, so
        // such a lookup gives an empty list.
        CARRIER_APNS.put("claro", new ApnModel.ApnEntry[]{
                new ApnModel.ApnEntry("fleetco", Boolean.FALSE, Boolean.FALSE, Integer.valueOf(3), "apn1.fleetco.example", "@apn1.fleetco.example"),
                new ApnModel.ApnEntry("claro", true, Boolean.FALSE, Integer.valueOf(3), "g.claro.com.br", "@g.claro.com.br", "", "")});
        CARRIER_APNS.put("tim", new ApnModel.ApnEntry[]{
                new ApnModel.ApnEntry("fleetco", Boolean.FALSE, Boolean.FALSE, Integer.valueOf(3), "apn2.fleetco.example", "@apn2.fleetco.example"),
                new ApnModel.ApnEntry("tim", true, Boolean.FALSE, Integer.valueOf(3), "tim.br", null, "tim", "tim")});
        CARRIER_APNS.put("vivo", new ApnModel.ApnEntry[]{
                new ApnModel.ApnEntry("fleetco", Boolean.FALSE, Boolean.FALSE, Integer.valueOf(3), "apn3.fleetco.example", "@apn3.fleetco.example"),
                new ApnModel.ApnEntry("vivo", true, Boolean.FALSE, Integer.valueOf(3), "smart.m2m.vivo.com.br", "@smart.m2m.vivo.com.br", "vivo", "vivo")});
        CARRIER_APNS.put("oi", new ApnModel.ApnEntry[]{
                new ApnModel.ApnEntry("fleetco", Boolean.FALSE, Boolean.FALSE, Integer.valueOf(3), "apn4.fleetco.example", "@apn4.fleetco.example"),
                new ApnModel.ApnEntry("oi", true, Boolean.FALSE, Integer.valueOf(3), "gprs.oi.com.br", null, "oi", "oi")});
        CARRIER_APNS.put("vodafone", new ApnModel.ApnEntry[]{
                new ApnModel.ApnEntry("fleetco", Boolean.FALSE, Boolean.FALSE, Integer.valueOf(3), "apn5.fleetco.example", "@apn5.fleetco.example"),
                new ApnModel.ApnEntry("vodafone", true, Boolean.FALSE, Integer.valueOf(3), "", null, "", "")});
        CARRIER_APNS.put("algar", new ApnModel.ApnEntry[]{
                new ApnModel.ApnEntry("fleetco", false, Boolean.FALSE, Integer.valueOf(3), "apn6.fleetco.example", "", "algar", "algar"),
                new ApnModel.ApnEntry("algar", true, Boolean.FALSE, Integer.valueOf(3), "", null, "algar", "algar")});
        CARRIER_APNS.put("default", new ApnModel.ApnEntry[]{
                new ApnModel.ApnEntry("fleetco", Boolean.FALSE, Boolean.FALSE, Integer.valueOf(3), "apn7.fleetco.example", "@apn7.fleetco.example"),
                new ApnModel.ApnEntry("default", true, Boolean.FALSE, Integer.valueOf(3), "", null, "", "")});
    }

    /**
     * Reflection failures are logged and swallowed, so the object is still built where the hidden
     * methods are absent; the affected handles then stay null.
     */
    public HotspotController(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        connectivityManager = this.context.getSystemService(ConnectivityManager.class);

        try {
            // Resolved before the methods so the apChannel lookup keeps its result even if
            // initWifiMethods throws partway.
            initApChannelField();
            initWifiMethods();
        } catch (Exception e) {
            Log.e("PrivOperBase", ConnectionFailedException.describe(e));
        }
    }

    @Override
    public String getCarrierForCode(int code) {
        String carrier;
        switch (this.getCarrierCode(code)) {
            case 42501:
            case 71204:
            case 72418:
                carrier = "vodafone";
                break;
            case 72402:
            case 72403:
            case 72404:
            case 72408:
            case 72454:
                carrier = "tim";
                break;
            case 72405:
                carrier = "claro";
                break;
            case 72406:
            case 72410:
            case 72411:
            case 72423:
                carrier = "vivo";
                break;
            case 72416:
            case 72431:
                carrier = "oi";
                break;
            case 72432:
            case 72433:
            case 72434:
                carrier = "algar";
                break;
            default:
                carrier = "";
        }

        return carrier;
    }

    /**
     * Loads the hidden nested callback class by name and returns null if it is absent.
     * startTethering calls this twice, once to build the proxy and once to look up the
     * startTethering signature, so both depend on it.
     */
    public final Class getTetheringCallbackClass() {
        Class onStartTetheringCallbackClass;
        try {
            onStartTetheringCallbackClass = Class.forName("android.net.ConnectivityManager$OnStartTetheringCallback");
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "OnStartTetheringCallbackClass error: " + e.toString());
            e.printStackTrace();
            onStartTetheringCallbackClass = null;
        }

        return onStartTetheringCallbackClass;
    }

    @Nullable
    public WifiConfiguration toWifiConfiguration(@Nullable NetworkPolicy netPolicy) {
        WifiConfiguration wc = null;
        if (netPolicy != null) {
            wc = new WifiConfiguration();
            wc.BSSID = netPolicy.bssid;
            wc.SSID = netPolicy.ssid;
            wc.preSharedKey = netPolicy.preSharedKey;
            wc.allowedAuthAlgorithms.set(0, netPolicy.allowedAuthAlgorithms.get(0));
            wc.allowedAuthAlgorithms.set(1, netPolicy.allowedAuthAlgorithms.get(1));
            wc.allowedAuthAlgorithms.set(2, netPolicy.allowedAuthAlgorithms.get(2));
            wc.allowedGroupCiphers.set(0, netPolicy.allowedGroupCiphers.get(0));
            wc.allowedGroupCiphers.set(1, netPolicy.allowedGroupCiphers.get(1));
            wc.allowedGroupCiphers.set(2, netPolicy.allowedGroupCiphers.get(2));
            wc.allowedGroupCiphers.set(3, netPolicy.allowedGroupCiphers.get(3));
            wc.allowedKeyManagement.set(0, netPolicy.allowedKeyManagement.get(0));
            wc.allowedKeyManagement.set(1, netPolicy.allowedKeyManagement.get(1));
            wc.allowedKeyManagement.set(2, netPolicy.allowedKeyManagement.get(2));
            wc.allowedKeyManagement.set(3, netPolicy.allowedKeyManagement.get(3));
            wc.allowedKeyManagement.set(4, netPolicy.allowedKeyManagement.get(4));
            wc.allowedPairwiseCiphers.set(0, netPolicy.allowedPairwiseCiphers.get(0));
            wc.allowedPairwiseCiphers.set(1, netPolicy.allowedPairwiseCiphers.get(1));
            wc.allowedPairwiseCiphers.set(2, netPolicy.allowedPairwiseCiphers.get(2));
            wc.allowedProtocols.set(0, netPolicy.allowedProtocols.get(0));
            wc.allowedProtocols.set(1, netPolicy.allowedProtocols.get(1));
            wc.wepKeys[0] = netPolicy.wepKeys[0];
            wc.wepKeys[1] = netPolicy.wepKeys[1];
            wc.wepKeys[2] = netPolicy.wepKeys[2];
            wc.wepKeys[3] = netPolicy.wepKeys[3];
            wc.wepTxKeyIndex = netPolicy.wepTxKeyIndex;
        }


        return wc;
    }

    @Nullable
    public NetworkPolicy fromWifiConfiguration(@Nullable WifiConfiguration wc) {
        NetworkPolicy policy = null;
        if (wc!=null) {
            policy = new NetworkPolicy();
            policy.bssid = wc.BSSID;
            policy.ssid = wc.SSID;
            policy.preSharedKey = wc.preSharedKey;
            policy.allowedAuthAlgorithms.set(0, wc.allowedAuthAlgorithms.get(0));
            policy.allowedAuthAlgorithms.set(1, wc.allowedAuthAlgorithms.get(1));
            policy.allowedAuthAlgorithms.set(2, wc.allowedAuthAlgorithms.get(2));
            policy.allowedGroupCiphers.set(0, wc.allowedGroupCiphers.get(0));
            policy.allowedGroupCiphers.set(1, wc.allowedGroupCiphers.get(1));
            policy.allowedGroupCiphers.set(2, wc.allowedGroupCiphers.get(2));
            policy.allowedGroupCiphers.set(3, wc.allowedGroupCiphers.get(3));
            policy.allowedKeyManagement.set(0, wc.allowedKeyManagement.get(0));
            policy.allowedKeyManagement.set(1, wc.allowedKeyManagement.get(1));
            policy.allowedKeyManagement.set(2, wc.allowedKeyManagement.get(2));
            policy.allowedKeyManagement.set(3, wc.allowedKeyManagement.get(3));
            policy.allowedKeyManagement.set(4, wc.allowedKeyManagement.get(4));
            policy.allowedPairwiseCiphers.set(0, wc.allowedPairwiseCiphers.get(0));
            policy.allowedPairwiseCiphers.set(1, wc.allowedPairwiseCiphers.get(1));
            policy.allowedPairwiseCiphers.set(2, wc.allowedPairwiseCiphers.get(2));
            policy.allowedProtocols.set(0, wc.allowedProtocols.get(0));
            policy.allowedProtocols.set(1, wc.allowedProtocols.get(1));
            policy.wepKeys[0] = wc.wepKeys[0];
            policy.wepKeys[1] = wc.wepKeys[1];
            policy.wepKeys[2] = wc.wepKeys[2];
            policy.wepKeys[3] = wc.wepKeys[3];
            // getIntField yields 0 when apChannelField is null, so 0 stands for an unknown
            // channel, and applyWifiApConfig never writes 0 back.
            policy.apChannel = getIntField(wc, apChannelField);
            policy.wepTxKeyIndex = wc.wepTxKeyIndex;
        }


        return policy;
    }

    @Override
    public int getCarrierCode(int appCarrierCode) {
        int code;
        String spec = this.getCarrierSpec(appCarrierCode);

        try {
            code = 0;
            if (spec != null) {
                if (spec.length() < 5) {
                    code = 0;
                } else {
                    // the first five digits are MCC + MNC
                    String substring = spec.substring(0, 5);
                    code = Integer.parseInt(substring);
                }
            }
        } catch (Exception e) {
            Log.e("PrivOperBase", ConnectionFailedException.describe(e));
            code = 0;
        }

        return code;
    }

    /**
     * Rewrites one code string to another and passes every other string through; a null argument
     * throws NullPointerException on equals.
     */
    public String normalizeCarrier(String carrier) {
        return carrier.equals("72416") ? "72431" : carrier;
    }

    /**
     * The strings go to exec as an argument vector, with no shell parsing. With waitFor false the
     * method returns 0 at once without knowing the exit code; with true it blocks and returns the
     * process exit value. Any failure is logged and rethrown as ConnectionFailedException.
     */
    public int execCommand(boolean waitFor, String... commands) {
        Process process = null;
        int result = 0;
        try {
            process = Runtime.getRuntime().exec(commands);
            if (waitFor) {
                process.waitFor();
                result = process.exitValue();
            }
        } catch (Exception e) {
            Log.e("PrivOperBase", "Execute command has failed due to: " + ConnectionFailedException.describe(e));
            throw new ConnectionFailedException(e);
        }

        return result;
    }

    /**
     * Prefixes the commands with an su binary and "-c". Example: commands {"id"} become {"su",
     * "-c", "id"}, then {"/system/xbin/su", "-c", "id"} if that fails to launch, and so on.
     */
    public int execSuCommand(boolean waitFor, String... commands) {
        String[] suPlaces = new String[]{"su", "/system/xbin/su", "/system/bin/su"};
        int suCommandCount = 2;
        int suCommandsLen = commands.length + suCommandCount;
        String[] suCommands = new String[suCommandsLen];
        // Offset 2 leaves slots 0 and 1 for the su path and "-c".
        System.arraycopy(commands, 0, suCommands, 2, commands.length);
        suCommands[1] = "-c";

        byte index = 0;
        // -1 survives only when none of the three su paths could be launched.
        int result = -1;

        // try each known su location until one runs
        for(int suPlaceCount = 3; index < suPlaceCount; ++index) {
            String suPlace = suPlaces[index];

            try {
                suCommands[0] = suPlace;
                // The first path that launches returns at once; a non-zero exit code still counts
                // as success here, since only an exception moves on to the next path.
                result = execCommand(waitFor, suCommands);
                return result;
            } catch (Exception e) {
                Log.e("PrivOperBase", "su command has failed due to: " + ConnectionFailedException.describe(e));
            }
        }

        return result;
    }

    @Nullable
    public String[] runShellScript(@NotNull String script) {
        String[] lines = null;
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "system/bin/sh"});

            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            os.writeBytes(script);
            // Byte 10 is a newline, ending the last script line so the shell executes it.
            os.writeByte(10);
            os.flush();
            // Closing stdin gives the shell end-of-input so it exits; otherwise the read loop
            // below would wait for output that never ends.
            os.close();

            BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream()));
            char[] buffer = new char[1024];
            int read;
            StringBuffer output = new StringBuffer();

            // Reads in 1024-char chunks until read returns -1 at end of stream.
            while ((read=br.read(buffer)) > 0) {

                output.append(buffer, 0, read);
                // The whole buffer is re-split after each chunk, so lines always reflects
                // everything read so far; split drops trailing empty strings, so a final newline
                // adds no empty element.
                lines = output.toString().split("\\n");
            }
            br.close();

            process.waitFor();

            return lines;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return lines;
    }

    public Context getContext() {
        return context;
    }

    @NotNull
    public List filterApnsByType(String mccMnc, Boolean isDefault) {
        List result = new ArrayList();
        ApnModel.ApnEntry[] apns = CARRIER_APNS.get(mccMnc);
        if (apns != null) {
            if (isDefault == null) {
                result.addAll(Arrays.asList(apns));
            } else {
                ApnModel.ApnEntry[] entries = apns;
                int index = 0;

                for(int count = apns.length; index < count; ++index) {
                    ApnModel.ApnEntry apn = entries[index];
                    if (apn.isDefault() == isDefault) {
                        result.add(new ApnModel.ApnEntry(apn));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Calls getDataEnabled by reflection on the runtime TelephonyManager class. getDeclaredMethod
     * sees only methods declared on that exact class, not inherited ones. Any failure is logged
     * and reported as false.
     */
    public boolean isMobileDataEnabled() {
        boolean enabled = false;
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Method m = tm.getClass().getDeclaredMethod("getDataEnabled");
            if (m != null) {
                enabled = (Boolean) m.invoke(tm);
            }
        } catch (Exception e) {
            Log.e("PrivOperBase", ConnectionFailedException.describe(e));
        }

        return enabled;
    }

    /**
     * Builds a new CarrierSettings on every call; nothing is cached between calls.
     */
    public String getCarrierSpec(int appCarrierId) {
        CarrierSettings carrierSettings = new CarrierSettings(context, new CarrierSettingsContext(context, this));
        return carrierSettings.getCarrierSpec(appCarrierId);
    }

    /**
     * Throws FtpException when the reflective call fails.
     */
    public int getWifiApStateCode() {
        // Example: 13 and 3 both map to 3; values outside 0-4 and 10-14 are returned unchanged.
        int state = (Integer) invokeWifiMethod(getWifiApStateMethod);
        // map both the old (0-4) and the newer (10-14) hotspot state codes to 0-4
        switch(state) {
            case 0:
            case 10:
                state = 0;
                break;
            case 1:
            case 11:
                state = 1;
                break;
            case 2:
            case 12:
                state = 2;
                break;
            case 3:
            case 13:
                state = 3;
                break;
            case 4:
            case 14:
                state = 4;
        }

        return state;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    @Nullable
    public NetworkPolicy getWifiApConfig() {
        NetworkPolicy hotspotConfiguration = null;
        try {
            WifiConfiguration wifiApConfiguration =  (WifiConfiguration)invokeWifiMethod(getWifiApConfigMethod);
            hotspotConfiguration = fromWifiConfiguration(wifiApConfiguration);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hotspotConfiguration;
    }

    /**
     * Returns 0 when the field is null; access or type errors are rethrown as FtpException.
     */
    public final int getIntField(WifiConfiguration configuration, Field field) {
        int result = 0;
        if (field == null) {
            return result;
        } else {
            try {
                result = field.getInt(configuration);
            } catch (IllegalAccessException e) {
                throw new FtpException(e);
            } catch (IllegalArgumentException e) {
                throw new FtpException(e);
            }

            return result;
        }
    }

    /**
     * Calls m on wifiManager with a copy of args as the argument array. Reflection errors become
     * FtpException; InvocationTargetException carries an exception thrown inside the WifiManager
     * method itself.
     */
    public final Object invokeWifiMethod(Method m, Object... args) {
        try {
            return m.invoke(this.getWifiManager(), Arrays.copyOf(args, args.length));
        } catch (IllegalArgumentException e) {
            throw new FtpException(e);
        } catch (IllegalAccessException e) {
            throw new FtpException(e);
        } catch (InvocationTargetException e) {
            throw new FtpException(e);
        }
    }

    /**
     * Tethering counts as active when the hidden getTetheredIfaces returns a non-empty interface
     * array; any failure is logged and reported as inactive. startTethering uses this to skip a
     * second start.
     */
    public boolean isTetheringActive() {
        boolean active = false;
        try {
            Method getTetheredIfacesMethod = connectivityManager.getClass().getDeclaredMethod("getTetheredIfaces");
            if(getTetheredIfacesMethod == null) {
                Log.e(TAG, "getTetheredIfaces is null");
            }
            else {
                Object tethered = getTetheredIfacesMethod.invoke(connectivityManager);
                Log.d(TAG, "getTetheredIfaces invoked");
                Log.d(TAG, Arrays.toString((String[])tethered));
                if(((String[])tethered).length > 0) {
                    active = true;
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "Error in getTetheredIfaces");
            e.printStackTrace();
            active = false;
        }

        return active;
    }

    /**
     * getMethod finds public methods, inherited ones included. A missing setWifiApConfiguration is
     * tolerated and leaves the handle null; any other missing method throws FtpException, which
     * the constructor logs.
     */
    public final void initWifiMethods() {
        try {
            getWifiApConfigMethod = getWifiManager().getClass().getMethod("getWifiApConfiguration");
            getWifiApStateMethod = getWifiManager().getClass().getMethod("getWifiApState");
            // setWifiApEnabled is resolved only below API 30, so setTetheringLegacyApi has a
            // handle only there.
            if (Build.VERSION.SDK_INT < 30) {
                setWifiApEnabledMethod = getWifiManager().getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            }

            try {
                setWifiApConfigMethod = getWifiManager().getClass().getMethod("setWifiApConfiguration", WifiConfiguration.class);
            } catch (SecurityException e) {
                throw new FtpException(e);
            } catch (NoSuchMethodException e) {
                setWifiApConfigMethod = null;
            }

        } catch (SecurityException e) {
            throw new FtpException(e);
        } catch (NoSuchMethodException e) {
            throw new FtpException(e);
        }
    }

    /**
     * A missing field leaves apChannelField null; a SecurityException is rethrown as FtpException.
     */
    public final void initApChannelField() {
        try {
            this.apChannelField = WifiConfiguration.class.getField("apChannel");
        } catch (SecurityException e) {
            throw new FtpException(e);
        } catch (NoSuchFieldException e) {
            apChannelField = null;
        }

    }

    /**
     * Stored SSIDs carry surrounding quotes, so "MyNet" matches a stored "\"MyNet\"". Every match
     * is removed, but the result reports only the last removeNetwork call; a null list or no match
     * gives false.
     */
    public boolean removeNetworkBySsid(String ssid) {
        List<WifiConfiguration> existingConfigs = wifiManager.getConfiguredNetworks();
        boolean wasRemoved = false;
        if (existingConfigs!=null) {
            for (WifiConfiguration existingConfig : existingConfigs) {
                if (existingConfig.SSID != null && existingConfig.SSID.equals("\"" + ssid + "\"")) {
                    wasRemoved = wifiManager.removeNetwork(existingConfig.networkId);
                }
            }
        }

        return wasRemoved;
    }

    /**
     * Without WRITE_SETTINGS, this opens the grant screen and then carries on immediately, without
     * waiting for the user. FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
     * non-activity context.
     */
    public boolean setTetheringEnabled(@Nullable NetworkPolicy hotspotConfiguration, boolean enable) {
        boolean enabled = false;
        int androidVersion = Build.VERSION.SDK_INT;
        if (!Settings.System.canWrite(context)) {
            Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // Example: SDK 29 takes the local-only hotspot path, SDK 33 the hidden tethering call.
        if (androidVersion < 30) {
            enabled = this.enableLegacyTethering(hotspotConfiguration, enable);
        } else if (androidVersion >= 30) {
            enabled = this.enableTetheringWithCallback(hotspotConfiguration, enable);
        } else {
            enabled = this.setTetheringLegacyApi(hotspotConfiguration, enable);
        }

        return enabled;
    }

    /**
     * Returns false and changes nothing when setWifiApConfiguration was not found. A null policy
     * sends a null WifiConfiguration to the setter.
     */
    public boolean applyWifiApConfig(@Nullable NetworkPolicy hotspotConfiguration) {
        boolean applied = false;
        if (setWifiApConfigMethod != null) {
            WifiConfiguration wifiConfiguration = toWifiConfiguration(hotspotConfiguration);
            if (hotspotConfiguration!=null) {
                // A channel of 0 is skipped, so the configuration keeps whatever channel it
                // already holds.
                if (hotspotConfiguration.apChannel != 0) {
                    setIntField(wifiConfiguration, apChannelField, hotspotConfiguration.apChannel);
                }
            }
            applied = (Boolean)invokeWifiMethod(setWifiApConfigMethod, wifiConfiguration);
        }

        return applied;
    }

    /**
     * Starting the hotspot is asynchronous: the config is applied without waiting for onStarted,
     * and the result comes from applyWifiApConfig, not from the hotspot. Disabling always reports
     * true.
     */
    public final boolean enableLegacyTethering(NetworkPolicy hotspotConfiguration, boolean enable) {
        boolean enabled;
        if (enable) {
            startLocalHotspot();
            enabled = applyWifiApConfig(hotspotConfiguration);
        } else {
            stopLocalHotspot();
            enabled = true;
        }

        return enabled;
    }

    /**
     * Same pattern on the tethering path: the callbacks only log, and the return value is
     * applyWifiApConfig's result whether or not tethering started. Disabling always reports true.
     */
    public final boolean enableTetheringWithCallback(NetworkPolicy hotspotConfiguration, boolean enable) {
        boolean enabled;
        if (enable) {
            this.startTethering(new TetheringCallback() {
                @Override
                public void onTetheringFailed() {
                    Log.d(TAG, "Tethering failed.");
                }

                @Override
                public void onTetheringStarted() {
                    Log.d(TAG, "Tethering started.");
                }
            });
            enabled = applyWifiApConfig(hotspotConfiguration);
        } else {
            stopTethering();
            enabled = true;
        }

        return enabled;
    }

    /**
     * Passes the configuration and the flag straight to setWifiApEnabled. This needs
     * setWifiApEnabledMethod, which is resolved only below API 30.
     */
    public final boolean setTetheringLegacyApi(NetworkPolicy hotspotConfiguration, boolean enable) {
        WifiConfiguration wifiConfiguration = toWifiConfiguration(hotspotConfiguration);
        if (hotspotConfiguration!=null) {
            if (hotspotConfiguration.apChannel != 0) {
                setIntField(wifiConfiguration, apChannelField, hotspotConfiguration.apChannel);
            }
        }
        return (Boolean) invokeWifiMethod(setWifiApEnabledMethod, wifiConfiguration, enable);
    }

    /**
     * Does nothing when the field is null; access or type errors are rethrown as FtpException.
     */
    public final void setIntField(WifiConfiguration configuration, Field field, int value) {
        if (field != null) {
            try {
                field.setInt(configuration, value);
            } catch (IllegalAccessException e) {
                throw new FtpException(e);
            } catch (IllegalArgumentException e) {
                throw new FtpException(e);
            }
        }
    }

    @Override
    public boolean isDataRoamingEnabled() {
        boolean status = true;
        try {
            status = Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING) != 0;
        } catch (Settings.SettingNotFoundException e) {
            Log.e("PrivOperBase", "Could not get the DataRoaming status! " + ConnectionFailedException.describe(e));
        }

        return status;
    }

    @Override
    public boolean isAirplaneModeOn() {
        boolean status = false;
        try {
            status = 1 == Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        } catch (Exception e) {
            Log.e("PrivOperBase", ConnectionFailedException.describe(e));
        }
        return status;
    }

    @Override
    public List getApnsByCarrier(String mccMnc) {
        return filterApnsByType(mccMnc, null);
    }

    /**
     * Runs only if the location permission and, from API 33, the nearby-device permission are
     * granted. Otherwise nothing starts, and no error is reported.
     */
    public void startLocalHotspot() {
        WifiManager manager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean permitted = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                (Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(context, Manifest.permission.NEARBY_WIFI_DEVICES) == PackageManager.PERMISSION_GRANTED);
        if(permitted) {
            // The reservation is stored only in onStarted and cleared on failure or stop;
            // stopLocalHotspot relies on it to close the hotspot.
            manager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {

                @Override
                public void onFailed(int reason) {

                    super.onFailed(reason);
                    hotspotReservation = null;
                }

                @Override
                public void onStarted(WifiManager.LocalOnlyHotspotReservation reservation) {

                    super.onStarted(reservation);
                    hotspotReservation = reservation;
                }

                @Override
                public void onStopped() {

                    super.onStopped();
                    hotspotReservation = null;
                }

            }, null);
        }
    }

    /**
     * A no-op when nothing is held, for example when permissions blocked the start or onStarted
     * has not arrived yet.
     */
    public void stopLocalHotspot() {
        if(hotspotReservation != null) {
            hotspotReservation.close();
            hotspotReservation = null;
        }
    }

    /**
     * Returns early if any interface is already tethered. Otherwise it builds a runtime subclass
     * of the hidden callback class, with generated code cached in the code cache directory, then
     * calls the hidden startTethering. Errors in either step are only logged.
     */
    public void startTethering(TetheringCallback callback) {
        if(isTetheringActive()) {
            Log.d(TAG, "Tether already active, returning");
            return;
        }

        Object onStartTetheringCallback = null;
        File codeCacheDirFile = this.context.getCodeCacheDir();
        try {
            // runtime proxy for the hidden OnStartTetheringCallback class
            onStartTetheringCallback = ProxyBuilder
            .forClass(getTetheringCallbackClass())
            .dexCache(codeCacheDirFile)
            .handler(new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    String methodName = method.getName();
                    // Routes the two callback events to the caller's TetheringCallback; any other
                    // method falls through to the superclass implementation.
                    switch(methodName) {
                        case "onTetheringStarted":
                            callback.onTetheringStarted();
                            break;
                        case "onTetheringFailed":
                            callback.onTetheringFailed();
                            break;
                        default:
                            ProxyBuilder.callSuper(proxy, method, args);
                            break;
                    }
                    // Returns null for every method, discarding any result callSuper produced.
                    return null;
                }
            })
            .build();
        } catch(Exception e) {
            Log.e(TAG, "Error in enableTethering ProxyBuilder");
            e.printStackTrace();
        }
        try {
            // The parameter types must match exactly; if getTetheringCallbackClass returned null,
            // this lookup throws and is logged below.
            Method startTetheringMethod = connectivityManager.getClass().getDeclaredMethod("startTethering", int.class, boolean.class, getTetheringCallbackClass(), Handler.class);
            if(startTetheringMethod == null) {
                Log.e(TAG, "startTetheringMethod is null");
            }
            else {
                // Type argument 0 and a null Handler; if the proxy could not be built, the
                // callback argument is null.
                startTetheringMethod.invoke(connectivityManager, 0, false, onStartTetheringCallback, null);
                Log.d(TAG, "startTethering invoked");
            }
        }
        catch (Exception e) {
            Log.e(TAG, "Error in enableTethering");
            e.printStackTrace();
        }
    }

    public void stopTethering() {
        try {
            // Stops the same tethering type 0 that startTethering requested; failures are only
            // logged.
            Method stopTetheringMethod = connectivityManager.getClass().getDeclaredMethod("stopTethering", int.class);
            if(stopTetheringMethod == null) {
                Log.e(TAG, "stopTetheringMethod is null");
            }
            else {
                stopTetheringMethod.invoke(connectivityManager, 0);
                Log.d(TAG, "stopTethering invoked");
            }
        } catch (Exception e) {
            Log.e(TAG, "stopTethering error: " + e.toString());
            e.printStackTrace();
        }
    }

}
