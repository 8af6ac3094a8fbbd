package unnamed;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The service's settings: one Setting per parameter row of Parameter_PAR, keyed by (number, type),
 * with its Java type and its default. load() reads them all; a row that is missing or does not
 * parse leaves the default.
 * <p>Write rule: every stored change of a parameter (Setting.set/save, setParameter, the
 * ParamStore writes) updates the matching Setting in memory and then calls every listener with
 * (number, type, new value), on the writer's thread. Parameters without a Setting fire too. Nothing
 * fires when the stored value does not change, nor when the Setting refuses the text (it keeps its
 * value). Before load() binds the database, setters only change memory.
 */
public class ServiceSettings {

    /**
     * Must stay above the Setting constants: static fields initialize in text order, and each
     * Setting constructor adds itself here. Guarded by its own monitor.
     */
    private static final List<Setting> settings = new ArrayList<>();
    /**
     * Copy-on-write, so listeners may be added or removed while changed() is firing.
     */
    private static final CopyOnWriteArrayList<ParameterListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set only by load(); until then save() and reload() leave the database alone.
     */
    private static volatile boolean loaded = false;

    /** Told of every stored parameter change. */
    public abstract static class ParameterListener {
        public abstract void onParameterChanged(int number, int type, String value);
    }

    /**
     * One parameter. get()/getValue() give the value (Integer, Long or String); getText() and
     * getString() its text, null when the value is null.
     */
    public static class Setting {

        private final int number;
        private final int type;
        private final Class valueType;
        private final Object defaultValue;
        /**
         * Volatile: written by load(), apply() and writers' threads, and read without a lock.
         */
        private volatile Object value;

        public Setting(int number, int type, Class valueType, Object defaultValue) {
            this.number = number;
            this.type = type;
            this.valueType = valueType;
            this.defaultValue = defaultValue;
            // The default is taken as is, without convert(); load() resets to it before reading
            // each row.
            this.value = defaultValue;
            synchronized (settings) {
                settings.add(this);
            }
        }

        /** The parameter number, as it is reported to the server. */
        public int getId() {
            return number;
        }

        public int getNumber() {
            return number;
        }

        public int getType() {
            return type;
        }

        public Object getDefaultValue() {
            return defaultValue;
        }

        public Object getValue() {
            return value;
        }

        public Object get() {
            return value;
        }

        public String getText() {
            Object v = value;
            return v == null ? null : v.toString();
        }

        public String getString() {
            return getText();
        }

        /** Changes the value in memory only; a value that does not convert is refused. */
        public void setValue(Object newValue) {
            apply(newValue);
        }

        public void setString(String text) {
            apply(text);
        }

        /** Changes the value and stores it (write rule). */
        public void set(Object newValue) {
            // A refused value is neither stored nor fired; the old value stays.
            if (apply(newValue)) {
                save();
            }
        }

        /** Stores the current value (write rule); before load() nothing is stored. */
        public void save() {
            if (loaded) {
                // A null String value is stored as null text.
                ParamStore.setValue(number, type, getText());
            }
        }

        /** Reads the stored row again; a changed value fires the listeners. */
        public void reload() {
            if (loaded) {
                // A missing row changes nothing.
                String stored = ParamStore.readRow(number, type);
                if (stored != null) {
                    // The in-memory text serves as the old value: if it equals the row nothing
                    // fires, otherwise changed() applies the row and fires.
                    changed(number, type, getText(), stored);
                }
            }
        }

        /** Sets the value from text or another type; false (and logged) when it does not convert. */
        boolean apply(Object newValue) {
            try {
                // Assigned only when convert() returns; NumberFormatException is a
                // RuntimeException too, so every failed parse ends in the catch with the old value
                // kept.
                value = convert(newValue);
                return true;
            } catch (RuntimeException e) {
                Log.w("ServiceSettings", String.format("Invalid value \"%s\" for parameter %d, type %d ignored!", newValue, number, type));
                return false;
            }
        }

        private Object convert(Object v) {
            // A value already of the target type is kept as is; null passes only for String
            // settings.
            if (v == null || valueType.isInstance(v)) {
                if (v == null && valueType != String.class) {
                    throw new IllegalArgumentException("null");
                }
                return v;
            }
            // Trimmed before parsing: " 42 " for an Integer setting gives 42, while "4 2" or "abc"
            // throws and is refused.
            String text = v.toString().trim();
            if (valueType == Integer.class) {
                return Integer.valueOf(text);
            } else if (valueType == Long.class) {
                return Long.valueOf(text);
            }
            // String settings take the text untrimmed, so 42 becomes "42".
            return v.toString();
        }
    }

    // Service and device (parameter numbers as the server and the local apps use them)
    public static final Setting BAPTISM_STATUS = new Setting(986, 2, Integer.class, 0);
    /**
     * The same object under a second name: it is registered once, and both names see one value.
     */
    public static final Setting baptismStatus = BAPTISM_STATUS;
    public static final Setting EXTERNAL_DEVICE_COMM_TYPE = new Setting(464, 1, Integer.class, 0);
    public static final Setting EXTERNAL_DEVICE_IP = new Setting(219, 1, String.class, "");
    public static final Setting WIFI_SSID = new Setting(218, 1, String.class, "");
    public static final Setting ALLOWED_APPS = new Setting(402, 1, String.class, "");
    public static final Setting NETWORK_ACCESS_CONTROL = new Setting(380, 1, Integer.class, 0);
    public static final Setting LAUNCHER_STATUS = new Setting(455, 1, String.class, "");
    public static final Setting TIME_ZONE_ID = new Setting(10, 1, String.class, "");
    public static final Setting MOBILE_NETWORK_TYPE = new Setting(466, 1, Integer.class, 0);
    public static final Setting SATELLITE_NOTIFICATION = new Setting(588, 1, String.class, "0");
    public static final Setting UNIT_ID = new Setting(686, 1, Long.class, 0L);
    public static final Setting LOG_FILE_PATH = new Setting(11, 0, String.class, "");
    /**
     * The same object as LOG_FILE_PATH, not a second Setting.
     */
    public static final Setting logTextDir = LOG_FILE_PATH;
    /**
     * Number 10 is also TIME_ZONE_ID; type 0 here and type 1 there keep them apart.
     */
    public static final Setting DATABASE_PATH = new Setting(10, 0, String.class, "");
    public static final Setting logDbDir = DATABASE_PATH;
    /**
     * Null default: getText() returns null, and save() would store null until a value arrives.
     */
    public static final Setting LAST_SATELLITE_COMM = new Setting(1024, 2, String.class, null);
    public static final Setting DATA_PATH = new Setting(1039, 2, String.class, "");
    public static final Setting cmuSubtype = new Setting(683, 1, Integer.class, 0);
    public static final Setting iccid = new Setting(230, 1, String.class, "");
    public static final Setting localIp = new Setting(960, 2, String.class, "");
    public static final Setting hardwareControlDisable = new Setting(248, 1, Integer.class, 0);
    public static final Setting deviceModel = new Setting(250, 1, Integer.class, 0);
    public static final Setting disableWifiCommunication = new Setting(1023, 2, Integer.class, 0);
    public static final Setting cellularTimeoutSec = new Setting(1013, 2, Integer.class, 0);
    public static final Setting wifiSerialFirmwareVersion = new Setting(505, 1, String.class, "");
    public static final Setting satDisableParam = new Setting(433, 1, String.class, "");
    // The connect time of a local client, reported to the server as parameter 445
    public static final Setting lastConnectTime = new Setting(445, 1, String.class, "");

    // Log (CommLog: 1 console level, 2 category mask, 7 file level)
    public static final Setting consoleLogLevel = new Setting(1, 0, Integer.class, 1);
    /**
     * 63 sets the low six bits of the mask (1 + 2 + 4 + 8 + 16 + 32).
     */
    public static final Setting logMask = new Setting(2, 0, Integer.class, 63);
    public static final Setting fileLogLevel = new Setting(7, 0, Integer.class, 1);

    // Server link
    public static final Setting serverHost = new Setting(86, 1, String.class, "");
    public static final Setting backupServerHost = new Setting(87, 1, String.class, "");
    public static final Setting serverPort = new Setting(143, 1, Integer.class, 0);
    public static final Setting serverIdFlag = new Setting(705, 1, Long.class, 0L);

    // Versions and serial numbers reported to the server
    public static final Setting firmwareVersion = new Setting(604, 1, String.class, "");
    public static final Setting serialDb = new Setting(605, 1, String.class, "");
    public static final Setting hardwareVersion = new Setting(606, 1, String.class, "");
    public static final Setting dbSerialNumber = new Setting(609, 1, String.class, "");
    public static final Setting param225 = new Setting(225, 1, String.class, "");
    public static final Setting param226 = new Setting(226, 1, String.class, "");
    public static final Setting param460 = new Setting(460, 1, String.class, "");
    public static final Setting param477 = new Setting(477, 1, String.class, "");
    public static final Setting param481 = new Setting(481, 1, String.class, "");
    public static final Setting param693 = new Setting(693, 1, Integer.class, 0);
    public static final Setting param697 = new Setting(697, 1, Integer.class, 0);
    public static final Setting param698 = new Setting(698, 1, Integer.class, 0);

    // No line of the code gives the numbers of the settings below: each has its own number from
    // 50000 on, type 0.
    public static final Setting APP_CONTROL_MODE = new Setting(50001, 0, Integer.class, 2);
    public static final Setting ADB_ENABLED = new Setting(50002, 0, Integer.class, 1);
    public static final Setting VPN_MODE = new Setting(50003, 0, Integer.class, 0);
    public static final Setting VPN_APP_TYPE = new Setting(50004, 0, Integer.class, 0);
    public static final Setting VPN_PROFILE_TYPE = new Setting(50005, 0, Integer.class, 0);
    public static final Setting NEIGHBOR_IP_MODE = new Setting(50006, 0, Integer.class, 0);
    public static final Setting OPEN_APP_ENABLED = new Setting(50007, 0, Integer.class, 0);
    public static final Setting LAUNCHER_CHECK_ENABLED = new Setting(50008, 0, Integer.class, 0);
    public static final Setting SHUTDOWN_MESSAGE_ENABLED = new Setting(50009, 0, Integer.class, 0);
    public static final Setting SATELLITE_NETWORK_ENABLED = new Setting(50010, 0, Integer.class, 0);
    public static final Setting OPERATION_MODE = new Setting(50011, 0, Integer.class, 0);
    public static final Setting AUTO_LAUNCH_APP = new Setting(50012, 0, Integer.class, 0);
    // Bits: 1 no user access on the satellite link, 2 the same on the external device, 4 no firewall
    public static final Setting USER_ACCESS_OPTIONS = new Setting(50013, 0, Integer.class, 0);
    public static final Setting EXTERNAL_DEVICE_PORT = new Setting(50014, 0, Integer.class, 0);
    public static final Setting LAST_MESSAGE_ID = new Setting(50015, 0, Long.class, 0L);
    public static final Setting UPDATE_DIRECTORY = new Setting(50016, 0, String.class, "");
    public static final Setting DEST_ADDRESS = new Setting(50017, 0, String.class, "");
    public static final Setting SATELLITE_COMM_PROPERTY = new Setting(50018, 0, String.class, "");
    public static final Setting OPEN_APP_PACKAGE = new Setting(50019, 0, String.class, "");
    public static final Setting OPEN_APP_ACTIVITY = new Setting(50020, 0, String.class, "");
    /**
     * 10485760 is 10 × 1024 × 1024.
     */
    public static final Setting OUT_OF_BAND_MAX_FILE_SIZE = new Setting(50021, 0, Long.class, 10485760L);
    // Position history intervals in seconds
    public static final Setting CELL_HISTORY_INTERVAL_ON = new Setting(50022, 0, Integer.class, 60);
    public static final Setting CELL_HISTORY_INTERVAL_IDLE = new Setting(50023, 0, Integer.class, 600);
    public static final Setting SAT_HISTORY_INTERVAL_ON = new Setting(50024, 0, Integer.class, 300);
    public static final Setting SAT_HISTORY_INTERVAL_IDLE = new Setting(50025, 0, Integer.class, 3600);
    public static final Setting IGNORE_REPEATED_POSITIONS = new Setting(50026, 0, Integer.class, 0);
    public static final Setting OPTIONAL_CAPABILITIES = new Setting(50027, 0, Integer.class, 0);
    // Epoch seconds
    public static final Setting MIN_VALID_POSITION_TIME = new Setting(50028, 0, Long.class, 0L);
    // "mode;limit;interval;altInterval" of the position hold (ParamRepository.parse)
    public static final Setting HOLD_PARAMS = new Setting(50029, 0, String.class, "0;10;60;60");
    public static final Setting startupModeParam = new Setting(50030, 0, String.class, "");
    public static final Setting CONNECTION_TYPE = new Setting(50031, 0, Integer.class, 0);
    public static final Setting NETWORK_MODE = new Setting(50032, 0, Integer.class, 0);
    public static final Setting DB_BACKUP_ENABLED = new Setting(50033, 0, Integer.class, 1);
    public static final Setting DB_LAST_BACKUP_TIME = new Setting(50034, 0, Long.class, 0L);
    public static final Setting readReceiptPriority = new Setting(50035, 0, Integer.class, 1);
    public static final Setting baptismMode = new Setting(50036, 0, Integer.class, 0);
    public static final Setting startupFlag = new Setting(50037, 0, Integer.class, 0);
    public static final Setting activeNetworkConnections = new Setting(50038, 0, Integer.class, 1);
    public static final Setting apiVersion = new Setting(50039, 0, String.class, "");
    public static final Setting serialUpdateFlag = new Setting(50040, 0, Integer.class, 0);
    public static final Setting updateFlag = new Setting(50041, 0, Integer.class, 0);
    public static final Setting cellularRetryLimit = new Setting(50042, 0, Integer.class, 3);
    public static final Setting msgStatusTimeoutSec = new Setting(50043, 0, Integer.class, 0);
    public static final Setting outOfBandEnabled = new Setting(50044, 0, Integer.class, 0);
    public static final Setting satAckFallback = new Setting(50045, 0, Integer.class, 0);
    public static final Setting satAckTimeoutSec = new Setting(50046, 0, Integer.class, 0);
    public static final Setting deviceCapabilities = new Setting(50047, 0, Integer.class, 0);
    public static final Setting enableExtComm = new Setting(50048, 0, Integer.class, 0);
    public static final Setting timeSyncMode = new Setting(50049, 0, Integer.class, 0);
    public static final Setting extraLogDir = new Setting(50050, 0, String.class, "");
    public static final Setting deviceId = new Setting(50051, 0, String.class, "");
    public static final Setting altCommDeviceAddrFailure = new Setting(50052, 0, Long.class, 0L);
    public static final Setting timeoutSeconds = new Setting(50053, 0, Integer.class, 30);
    public static final Setting backupServerPort = new Setting(50054, 0, Integer.class, 0);
    public static final Setting serverRegion = new Setting(50055, 0, Integer.class, 0);
    public static final Setting operator = new Setting(50056, 0, String.class, "");
    public static final Setting simOperator = new Setting(50057, 0, String.class, "");
    public static final Setting simState = new Setting(50058, 0, Integer.class, 0);
    public static final Setting authType = new Setting(50059, 0, Integer.class, 0);
    public static final Setting dualApnMode = new Setting(50060, 0, Integer.class, 0);
    public static final Setting createFlags = new Setting(50061, 0, Integer.class, 0);
    public static final Setting primaryApnName = new Setting(50062, 0, String.class, "");
    public static final Setting secondaryApnName = new Setting(50063, 0, String.class, "");
    public static final Setting primaryApn = new Setting(50064, 0, String.class, "");
    public static final Setting secondaryApn = new Setting(50065, 0, String.class, "");
    public static final Setting primaryRealm = new Setting(50066, 0, String.class, "");
    public static final Setting secondaryRealm = new Setting(50067, 0, String.class, "");
    public static final Setting primaryPassword = new Setting(50068, 0, String.class, "");
    public static final Setting secondaryPassword = new Setting(50069, 0, String.class, "");
    public static final Setting defaultUsername = new Setting(50070, 0, String.class, "");
    public static final Setting usernamePrefix = new Setting(50071, 0, String.class, "");
    public static final Setting proxyEnabled = new Setting(50072, 0, Integer.class, 0);
    public static final Setting proxyHost = new Setting(50073, 0, String.class, "");
    public static final Setting proxyPort = new Setting(50074, 0, Integer.class, 0);
    public static final Setting vpnEnabled = new Setting(50075, 0, Integer.class, 0);
    public static final Setting vpnProfileFlag = new Setting(50076, 0, Integer.class, 0);
    public static final Setting vpnType = new Setting(50077, 0, Integer.class, 0);
    public static final Setting vpnApn = new Setting(50078, 0, String.class, "");
    public static final Setting vpnRealm = new Setting(50079, 0, String.class, "");
    public static final Setting vpnUsername = new Setting(50080, 0, String.class, "");
    public static final Setting vpnPassword = new Setting(50081, 0, String.class, "");

    /** Reads every Setting from the registered database, or its default when there is no row. */
    public static void load() {
        // One read of all rows, keyed "number,type", for example "986,2" for BAPTISM_STATUS.
        java.util.Map<String, String> rows = ParamStore.readAll();
        for (Setting setting : all()) {
            String key = setting.number + "," + setting.type;
            // Reset first, so that a later load() reverts a Setting whose row has gone; a row that
            // does not parse leaves this default too, since apply() keeps the value it would
            // replace.
            setting.value = setting.defaultValue;
            if (rows.containsKey(key)) {
                // Goes through apply() only: load() fires no listeners.
                setting.apply(rows.get(key));
            }
        }
        // Set after the loop, so on the first load nothing is written back while the rows are
        // still being read.
        loaded = true;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    /** Every declared Setting, once each. */
    public static List<Setting> all() {
        synchronized (settings) {
            // A copy, so callers iterate without the lock while Settings may still be constructed.
            return Collections.unmodifiableList(new ArrayList<>(settings));
        }
    }

    /** The Setting of the parameter, or null when none is declared. */
    public static Setting find(int number, int type) {
        // Linear search; if two Settings shared a (number, type), the first declared would win.
        for (Setting setting : all()) {
            if (setting.number == number && setting.type == type) {
                return setting;
            }
        }
        return null;
    }

    /** Stores a parameter value (write rule); the first argument is not used. */
    public static void setParameter(Object unused, int number, int type, String value) {
        // Goes straight to the store even before load(), unlike Setting.save().
        ParamStore.setValue(number, type, value);
    }

    /** Adds a listener; one already added is not added twice. */
    public static void addListener(ParameterListener listener) {
        // Uses equals(), so a listener added twice is still called once per change.
        listeners.addIfAbsent(listener);
    }

    public static void removeListener(ParameterListener listener) {
        listeners.remove(listener);
    }

    public static void clearListeners() {
        listeners.clear();
    }

    /**
     * The write rule, after (number, type) changed from oldValue to newValue in the database:
     * updates the Setting and calls the listeners.
     */
    static void changed(int number, int type, String oldValue, String newValue) {
        Setting setting = find(number, type);
        // The Setting applies the new text before the equality test, so memory follows even an
        // unchanged row; a refused text stops here, fires nothing and leaves the old value.
        if (setting != null && !setting.apply(newValue)) {
            return;
        }
        // Two nulls count as equal, so a change from null to null fires nothing.
        if (Objects.equals(oldValue, newValue)) {
            return;
        }
        for (ParameterListener listener : listeners) {
            try {
                listener.onParameterChanged(number, type, newValue);
            } catch (RuntimeException e) {
                Log.e("ServiceSettings", "Parameter listener failed on " + number + "," + type, e);
            }
        }
    }
}
