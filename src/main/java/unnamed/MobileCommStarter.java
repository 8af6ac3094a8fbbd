/*
 * Starts and supervises an Android mobile communication service. run() executes on its own thread,
 * where it restores or opens the SQLite database, upgrades it and prepares a looper. It then
 * configures the shared CommFacade, the device policies and the network access strategies, sets
 * started, and blocks in Looper.loop() until joinThreads quits the looper. startAll calls
 * initialize to create that thread, plus a second thread that polls started once a second and then
 * starts the facade. stopAll joins both threads, shuts the facade down and closes the database.
 * Settings changes reach paramListener, which maps numeric parameter ids through static forwarders
 * to instance handlers; many of these handlers do nothing until started is true.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;
import br.com.dormevex.integrationHttp.objects.NanoSendMessageNotification;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessageIdGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;

/**
 * The starter for the internal Mobile Communication Module. It initializes the
 * mobile comm module.
 */
public class MobileCommStarter
        implements Runnable {


    /**
     * Log tag shared by most handlers and returned by getTag for the listener's Log call.
     */
    public static final String TAG = "mQ";

    /**
     * Opened by openAndCheckDatabase on the run thread and closed and nulled by stopAll on the
     * caller's thread, so it is volatile to make the change visible across those threads.
     */
    public volatile SQLiteDatabase database;
    /**
     * Wraps database; created in run and used by saveLastMessageId, the facade and
     * DbAccessRegistry. It is not recreated when database is reopened.
     */
    public volatile DbSession sqlConnection;
    public DatabaseUpdater databaseUpdater;
    public Context context;
    /**
     * Thread executing run(). initialize creates it only while this is null, and joinThreads
     * clears it, so the two together allow at most one live run thread per start cycle.
     */
    public volatile Thread mainThread = null;
    /**
     * Thread that waits for started and then starts the facade; joinThreads joins it before
     * quitting the looper.
     */
    public volatile Thread startThread = null;
    public CommFacade facade;
    /**
     * True from Looper.prepare in run until Looper.loop returns; joinThreads polls it to learn
     * that run has left the loop.
     */
    public volatile boolean looperReady;
    /**
     * Looper of the run thread, stored so joinThreads can quit it from another thread and then
     * null it so it is quit only once.
     */
    public Looper looper;
    /**
     * Set by run only after all setup is done and cleared after the loop ends; the handlers and
     * the start thread test it.
     */
    public volatile boolean started;
    /**
     * Written by handlePhysicalStatus (parameter 1055) and read by wifiConnectListener while it
     * waits for a physical connection.
     */
    public boolean physicalConnected;
    /**
     * Set true by restartAsync and false by the start thread just before facade.start. The
     * physical-connection wait and the neighbor IP query loop stop early when it is set.
     */
    public boolean cancelRequested;
    public ConnectionManager connectionManager;
    /**
     * Starts at 1, so a first notification reporting status 1 does not trigger a backup; only a
     * change from another value to 1 does.
     */
    public int lastBaptismStatus;
    public ServiceSettings.ParameterListener paramListener;
    /**
     * Counts onAfterConnect calls that found no physical connection for comm type 5 since the last
     * onBeforeConnect; reaching 10 makes the listener forget the stored Wi-Fi network.
     */
    public int wifiRetryCount;
    public DbBackupManager dbBackup;
    public ConnectionListener wifiConnectListener;
    public ConnectionListener preConnectListener;
    /**
     * Device-settings context built in the constructor with two controllers; almost every device
     * operation in this class goes through its getDevice().
     */
    public CarrierSettingsContext satelliteManager;


    /**
     * Only builds objects: no thread is started and no database is opened until initialize and
     * run. The anonymous listeners capture this instance, and they read context only when called,
     * after it is assigned further down.
     */
    public MobileCommStarter(Context ctx) {
        this.facade = new CommFacade();
        this.looperReady = false;
        this.started = false;
        this.physicalConnected = false;
        this.cancelRequested = false;
        this.lastBaptismStatus = 1;
        // Registered with ServiceSettings in run only after facade.init, so handlers can rely on
        // an initialized facade; ids not listed in the switch are ignored.
        this.paramListener = new ServiceSettings.ParameterListener() {

            @Override
            public void onParameterChanged(int paramId, int paramIndex, String paramValue) {

                switch (paramId) {
                    case 10:
                        onTimeZoneChanged(MobileCommStarter.this);
                        break;

                    case 380:
                        onConnectionModeChanged(MobileCommStarter.this, paramValue);
                        break;

                    case 402:
                        onFirewallChanged(MobileCommStarter.this);
                        break;


                    case 437:
                        // Only a value of exactly "0" stops the package; any other value for this
                        // parameter does nothing.
                        if (paramValue.equals("0")) {
                            Log.i(getTag(), "Update parameter 437 para 0!");
                            stopApp(MobileCommStarter.this, "br.com.dormevex.jatmobilecommfileintegrationsvc");
                        }
                        break;


                    case 455:
                        writeStatusFile(MobileCommStarter.this);
                        break;


                    case 464:
                        reloadParameter(MobileCommStarter.this, paramValue);
                        break;


                    case 466:
                        onNetworkTypeChanged(MobileCommStarter.this, paramValue);
                        break;


                    case 588:
                        onSatelliteNotification(MobileCommStarter.this);
                        break;


                    case 986:
                        onBaptismChanged(MobileCommStarter.this);
                        break;


                    case 1016:
                        onPhoneProviderChanged(MobileCommStarter.this);
                        break;


                    case 1055:
                        onPhysicalStatusChanged(MobileCommStarter.this, paramValue);
                        break;

                    case 40000:
                        onSatelliteModeChanged(MobileCommStarter.this);
                        break;
                }
            }
        };
        this.wifiRetryCount = 0;
        // Attached by updateExternalDevice to the Wi-Fi access objects for comm types 2, 4, 5 and
        // 6; onAfterConnect can block its caller for many seconds through its sleeps.
        this.wifiConnectListener = new ConnectionListener() {
            @Override
            public void onAfterConnect() {

                // The VPN profile id is the unit id only when BAPTISM_STATUS is 1 and VPN_MODE is
                // 2; otherwise it stays 0 and the VPN step is skipped. preConnectListener uses the
                // opposite baptism test.
                long profId = 0;
                if (((Integer) ServiceSettings.BAPTISM_STATUS.getValue()).intValue() == 1
                        && ((Integer) ServiceSettings.VPN_MODE.getValue()).intValue() == 2) {
                    profId = (Long) ServiceSettings.UNIT_ID.getValue();
                }
                int vpnAppId = ((Integer) ServiceSettings.VPN_APP_TYPE.getValue()).intValue();
                int vpnProfileId = ((Integer) ServiceSettings.VPN_PROFILE_TYPE.getValue()).intValue();
                // Besides a profile id, the VPN is launched only for VPN_APP_TYPE 1 or 3.
                if ((profId != 0) && (vpnAppId == 1 || vpnAppId == 3)) {
                    launchVpn(MobileCommStarter.this, profId);

                    // Wait up to 15 seconds for the VPN interface to come up
                    int count = 0;
                    // Polls once a second, at most 15 times, for an interface that is up and whose
                    // name contains tun0 or ppp0; an exception while listing interfaces counts as
                    // not found for that round.
                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        boolean found = false;
                        try {
                            List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                            Iterator intRunner = interfaces.iterator();
                            while (intRunner.hasNext()) {
                                NetworkInterface next = (NetworkInterface) intRunner.next();
                                if (next.isUp() && (next.getName().contains("tun0")
                                        || (next.getName().contains("ppp0")))) {
                                    found = true;
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            Log.i("", "isVPNConnected Network List exception");
                        }
                        count++;
                        if (found) {
                            break;
                        }
                        if (count >= 15) {
                            break;
                        }
                    }
                    // count is checked instead of found: a match on the third check leaves count
                    // at 3 and the home screen is shown, while 15 checks without a match leave
                    // count at 15 and it is skipped; a match on the fifteenth check also leaves
                    // 15.
                    if (count < 15) {
                        // Brings the home screen over the activity started by launchVpn;
                        // FLAG_ACTIVITY_NEW_TASK is required because context is not necessarily an
                        // Activity.
                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }

                }
                // For comm type 5, each after-connect call without a physical connection adds one
                // attempt. For example, the tenth such call makes wifiRetryCount 10, which is
                // above 9, so the SSID from WIFI_SSID is forgotten on the device and the counter
                // returns to 0.
                if (((Integer) ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.getValue()).equals(5)) {
                    if (!isPhysicallyConnected(MobileCommStarter.this)) {
                        wifiRetryCount++;
                        Log.i("MOBILE_TAG", String.format("Tentativa de conexão Wi-Fi: %d", wifiRetryCount));

                        if(wifiRetryCount > 9) {
                            Log.i("MOBILE_TAG", String.format("Máximo de tentativas  de conexão WiFi atingidas: %d", wifiRetryCount));
                            Log.i("MOBILE_TAG", String.format("Realizando a limpeza da rede Wi-Fi: %s", ServiceSettings.WIFI_SSID.getString()));
                            satelliteManager.getDevice().forgetWifiNetwork(ServiceSettings.WIFI_SSID.getString());

                            wifiRetryCount = 0;
                        }
                    }
                }

                // For comm type 2 with Wi-Fi state 3, the listener waits for a physical connection
                // and, failing that, searches for the neighbor IP.
                int connectionStatus = satelliteManager.getDevice().getWifiState();
                if (((Integer) ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.getValue()).equals(2)
                        && (connectionStatus == 3)) {

                    Log.i("MOBILE_TAG", "onAfterConnect");
                    Log.i("MOBILE_TAG", String.format("Try 1 - IP defined in the database is: %s", ServiceSettings.EXTERNAL_DEVICE_IP.getString()));
                    facade.log(1, String.format("Waiting for 5 seconds to validate the physical connection to WI-FI by the IP registered in the database. IP: %s", ServiceSettings.EXTERNAL_DEVICE_IP.getString()));

                    int times = 0;

                    // Checks physicalConnected once a second. If it never becomes true, checks run
                    // at times 0 to 5, so after about 5 seconds the loop calls
                    // queryNeighborIpAddress, which can block for up to 15 queries of 4 seconds
                    // each. A cancel request also ends the wait early.
                    while (!isPhysicallyConnected(MobileCommStarter.this)) {
                        Log.i("MOBILE_TAG", String.format("Attempt to obtain physical connection. Try: %d", times));

                        if ((times >= 5) || (isCancelRequested(MobileCommStarter.this))) {
                            Log.i("MOBILE_TAG", "The maximum number of attempts to have the physical connection was over. Go get the NEIGHBOR IP.");
                            facade.log(1, "No physical connection was established. Search for neighbor IP.");
                            queryNeighborIpAddress();
                            break;
                        }
                        try {
                            Thread.sleep(1000);
                            Thread.yield();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        times++;
                    }
                }

                // After every connect, whatever its type, the SSID setting is reloaded and stored
                // in OptionStore under index 2 and key "ssid".
                ServiceSettings.WIFI_SSID.reload();
                String ssid = ServiceSettings.WIFI_SSID.getString();
                OptionStore.INSTANCE.put(2, "ssid", ssid, context);

            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnectFailed() {
            }

            @Override
            public void onBeforeConnect() {
                // Restarts the count for each connect cycle, so wifiRetryCount only grows across
                // after-connect calls that are not separated by a before-connect.
                wifiRetryCount = 0;
            }
        };
        // Used by the SatelliteNetworkAccess strategy built in run. It uses the same VPN launch
        // and 15-second interface wait as wifiConnectListener, but only when baptism status is not
        // 1, and without the VPN_APP_TYPE check.
        this.preConnectListener = new ConnectionListener() {
            @Override
            public void onAfterConnect() {

                long profId = 0;

                if (((Integer) ServiceSettings.BAPTISM_STATUS.getValue()).intValue() != 1
                        && ((Integer) ServiceSettings.VPN_MODE.getValue()).intValue() == 2) {
                    profId = (Long) ServiceSettings.UNIT_ID.getValue();
                }

                // No VPN is launched while profId is 0, which is the case whenever the conditions
                // above fail.
                if(profId != 0){
                    launchVpn(MobileCommStarter.this, profId);

                    // Wait up to 15 seconds for the VPN interface to come up
                    int count = 0;
                    while (true) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        boolean found = false;
                        try {
                            List interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                            Iterator intRunner = interfaces.iterator();
                            while (intRunner.hasNext()) {
                                NetworkInterface next = (NetworkInterface) intRunner.next();
                                if (next.isUp() && (next.getName().contains("tun0")
                                        || (next.getName().contains("ppp0")))) {
                                    found = true;
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            Log.i("", "isVPNConnected Network List exception");
                        }
                        count++;
                        if (found) {
                            break;
                        }
                        if (count >= 15) {
                            break;
                        }
                    }
                    if (count < 15) {

                        Intent i = new Intent(Intent.ACTION_MAIN);
                        i.addCategory(Intent.CATEGORY_HOME);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }

            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onConnectFailed() {
            }

            @Override
            public void onBeforeConnect() {
                Log.i("MOBILE_TAG", "onBeforeConnect");
            }
        };


        this.context = ctx;
        // Created here so run can call initDatabase before the database file is opened.
        this.dbBackup = new DbBackupManager(context);

        // The two controllers are given as an array and select(1) is called before any getDevice()
        // call made by run or the handlers.
        this.satelliteManager = new CarrierSettingsContext(
                this.context,
                new DeviceController[]{new ApnNetworkController(this.context), new HotspotNetworkController(this.context)}
        );
        this.satelliteManager.select(1);
    }


    /**
     * Opens the database only when it is null or closed, so a repeated call keeps an open handle.
     * When checkUpdate reports an update, the handle is closed, an optional backup is taken while
     * the file is closed, and the database is opened again so later code uses the updated file.
     */
    public final void openAndCheckDatabase() {
        // Open the database
        if (database == null || !database.isOpen()) {
            database = SQLiteDatabase.openDatabase(context.getDatabasePath("jATMobileComm.sqlite").getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            Log.i("jATMobileCommSvc", "***  open() m_sqliteDatabase=" + database);
        }

        // Check whether the database needs an update
        Log.i("jATMobileCommSvc", "*** Iniciando o processo de verificação de atualização do BD");
        // A new updater is built on each call and kept in databaseUpdater, so isBackupRequired
        // below refers to this check.
        databaseUpdater = new DatabaseUpdater(context, database);
        if (databaseUpdater.checkUpdate()) {
            // Close the database and open it again after the update
            database.close();
            Log.i("jATMobileCommSvc", "***  m_sqliteDatabase close() in createDatabaseAndCheckUpdate()");
            database = null;

            if (databaseUpdater.isBackupRequired()) {
                dbBackup.backupDb();
            }

            database = SQLiteDatabase.openDatabase(context.getDatabasePath("jATMobileComm.sqlite").getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            Log.i("jATMobileCommSvc", "***  open() m_sqliteDatabase=" + database);
        }
        Log.i("jATMobileCommSvc", "*** Finalização do processo de verificação de atualização do BD");
    }

    /**
     * These static forwarders let the anonymous listener, timer and thread classes reach this
     * instance's fields and methods; each one only reads, writes or delegates to the instance
     * passed in.
     */
    public static Context getContext(MobileCommStarter obj) {
        return obj.context;
    }

    public static boolean isStarted(MobileCommStarter obj) {
        return obj.started;
    }

    public static CommFacade getFacade(MobileCommStarter obj) {
        return obj.facade;
    }

    public static boolean isPhysicallyConnected(MobileCommStarter obj) {
        return obj.physicalConnected;
    }

    public static CarrierSettingsContext getSatelliteManager(MobileCommStarter obj) {
        return obj.satelliteManager;
    }

    /**
     * Coroutine body for handleSatelliteNotification: it starts the task in the given scope with
     * the interval in seconds and returns Unit.INSTANCE without suspending.
     */
    public static Object runSatelliteNotify(SatelliteNotificationTask task, int seconds, CoroutineScope scope, Continuation continuation) {

        task.start(
                scope,
                seconds
        );

        return Unit.INSTANCE;
    }

    public static boolean isCancelRequested(MobileCommStarter obj) {
        return obj.cancelRequested;
    }

    public static void setCancelRequested(MobileCommStarter obj, boolean v) {
        obj.cancelRequested = v;
    }

    public static void launchVpn(MobileCommStarter obj, long id) {
        obj.launchOpenVpn(id);
    }

    public static void onBaptismChanged(MobileCommStarter obj) {
        obj.handleBaptismChange();
    }

    public static void reloadParameter(MobileCommStarter obj, String value) {
        obj.reloadParameterMonitor(value);
    }

    public static void onConnectionModeChanged(MobileCommStarter obj, String value) {
        obj.handleConnectionMode(value);
    }

    public static void onPhysicalStatusChanged(MobileCommStarter obj, String value) {
        obj.handlePhysicalStatus(value);
    }

    public static void writeStatusFile(MobileCommStarter obj) {
        obj.writeLaunchStatus();
    }

    public static void onNetworkTypeChanged(MobileCommStarter obj, String value) {
        obj.handleNetworkType(value);
    }

    public static void onFirewallChanged(MobileCommStarter obj) {
        obj.handleFirewall();
    }

    public static void onPhoneProviderChanged(MobileCommStarter obj) {
        obj.handlePhoneProviderChange();
    }

    public static void onSatelliteModeChanged(MobileCommStarter obj) {
        obj.handleSatelliteMode();
    }

    public static void stopApp(MobileCommStarter obj, String value) {
        obj.stopAppByPackage(value);
    }

    public static void onTimeZoneChanged(MobileCommStarter obj) {
        obj.handleTimeZone();
    }

    public static void onSatelliteNotification(MobileCommStarter obj) {
        obj.handleSatelliteNotification();
    }

    public static void queryNeighborIp(MobileCommStarter obj) {
        obj.queryNeighborIpAddress();
    }


    public static String getTag() {
        return TAG;
    }

    /**
     * Acts only when the device context reports version 4. It launches a coroutine on GlobalScope
     * with the IO dispatcher and returns at once; the enable flag passed to launchCheck is false
     * only for the value "0", so "2" and "3" enable it.
     */
    public final void runConnectionTask(String paramValue) {
        if (satelliteManager.getVersion() == 4) {

            FirewallController firewall = new FirewallController(context);
            BuildersKt.launch(
                    GlobalScope.INSTANCE,
                    Dispatchers.getIO(),
                    CoroutineStart.DEFAULT,
                    (scope, continuation) -> runCommandTask(firewall, paramValue, (CoroutineScope) scope, (Continuation) continuation)
            );

        }

    }

    /**
     * Overwrites the status file under external storage, creating the directory first. FileWriter
     * truncates any earlier content. Errors are printed, not thrown.
     */
    public final void writeLogFile(String text) {
        String path = Environment.getExternalStorageDirectory() + "/DormevexLauncher/";
        Writer output = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(path, "autotraclauncher.txt");
            output = new FileWriter(file);

            output.append(text);
            output.flush();
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // LAUNCHER_STATUS is cleared in the finally block whether the write succeeded or
            // failed, so the same status is not written again unless it is set anew.
            ServiceSettings.LAUNCHER_STATUS.setString("");
        }
    }

    /**
     * Linear search over TimeZoneTable: element 1 of each row is compared with the given time zone
     * name and element 0 of the first matching row is returned, or null when no row matches.
     */
    public final String lookupKeyByValue(String timezone) {
        for (Integer integer : (Set<Integer>) TimeZoneTable.getTimeZones().keySet()) {
            int key = integer.intValue();

            String[] array = (String[]) TimeZoneTable.getTimeZones().get(integer);
            if (array[1].equals(timezone)) {
                return array[0];
            }
        }

        return null;
    }

    /**
     * Starts the execution of the Mobile Comm module.
     */
    public synchronized void initialize() {
        Log.i("jATMobileCommSvc", "*** " + getClass().getSimpleName() + ".initialize()");
        // Both conditions must hold: a thread reference left over from an earlier start, or a run
        // still marked started, makes this call do nothing.
        if ((!started) && (mainThread == null)) {
            mainThread = new Thread(this, MobileCommStarter.class.getSimpleName());
            mainThread.start();
        }
    }

    /**
     * Runs inside the coroutine from runConnectionTask; the third argument is true unless value is
     * exactly "0".
     */
    public final Object runCommandTask(FirewallController fw, String value, CoroutineScope scope, Continuation continuation) {

        fw.launchCheck(
                scope,
                context,
                !(value.equals("0"))
        );

        return Unit.INSTANCE;
    }

    /**
     * Updates the user access options.
     */
    public final void updateSatelliteFlags() {
        // Bit 2 of USER_ACCESS_OPTIONS is cleared for version 4, or for version 2 with root
        // enabled, and set otherwise; the setting is saved only when the value changes. Example: 7
        // on version 4 becomes 5 and is saved, while 5 on version 4 stays 5 and nothing is saved.
        ServiceSettings.Setting option = ServiceSettings.USER_ACCESS_OPTIONS;
        int oldValue = (Integer) option.getValue();

        int version = satelliteManager.getVersion();
        boolean isRootEnable = (version == 2) && satelliteManager.getDevice().isRootEnabled();

        int newValue;
        if ((version == 4) || isRootEnable) {
            newValue = ((Integer) option.getValue()).intValue() & ~2;
        } else {
            newValue = ((Integer) option.getValue()).intValue() | 2;
        }

        if (newValue != oldValue) {
            option.setValue(newValue);
            facade.saveSetting(option);
        }
    }

    /**
     * Update Last Message id
     */
    public final void saveLastMessageId(boolean hasRestoreMessage) {
        // The lookup only happens after a restore. It takes the code of the single row returned by
        // the sorted, one-row query, or 0 when the table is empty, and stores it as
        // LAST_MESSAGE_ID through the facade.
        TableDao dbAccess = new TableDao(DbMessageIdGenerator.class, sqlConnection);
        DbMessageIdGenerator dbMessageIdGenerator = new DbMessageIdGenerator();

        OrderSpec orderSpec = new OrderSpec(dbMessageIdGenerator, false);
        RowLimit rowLimit = new RowLimit(1);

        if (hasRestoreMessage) {
            dbMessageIdGenerator.setCode(0L);
            List bmeList = dbAccess.selectSortedLimited(null, false, orderSpec, rowLimit);

            long newId = bmeList.size() > 0 ? ((DbMessageIdGenerator) bmeList.get(0)).getCode().longValue() : 0;

            ServiceSettings.LAST_MESSAGE_ID.setValue(newId);
            facade.saveSetting(ServiceSettings.LAST_MESSAGE_ID);

        }
    }

    /**
     * Launches the ConnectionManager on its secondary thread
     */
    public final void startConnectionManager() {
        // A new manager is created on every call; initialize must run before start. joinThreads
        // stops and releases whichever manager was created last.
        connectionManager = new ConnectionManager(context, satelliteManager);

        connectionManager.initialize();
        connectionManager.start();
    }

    /**
     * Starts the external VPN app's launch activity by explicit class name, passing the id as the
     * profile name extra. A missing app or any other failure is printed and ignored, so the
     * callers' interface wait then simply times out.
     */
    public final void launchOpenVpn(long id) {
        try {
            Intent whatsappIntent = new Intent(Intent.ACTION_MAIN);
            whatsappIntent.setClassName("de.blinkt.openvpn", "de.blinkt.openvpn.LaunchVPN");
            whatsappIntent.putExtra("de.blinkt.openvpn.shortcutProfileName", String.valueOf(id));
            whatsappIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(whatsappIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A backup is taken only on a transition to 1. For example, last value 0 and new value 1
     * triggers a backup, while 1 followed by 1 does not. lastBaptismStatus is updated on every
     * call, even when no backup is made.
     */
    public final void handleBaptismChange() {
        ServiceSettings.Setting baptismStatus = ServiceSettings.BAPTISM_STATUS;

        if ((Integer) baptismStatus.getValue() == 1 && lastBaptismStatus != 1
                && dbBackup != null) {
            facade.log(1, "Making database backup due to baptism status changed to 'Baptized'...");
            dbBackup.backupDb();
            facade.log(1, "Database backup done!");
        }

        lastBaptismStatus = ((Integer) baptismStatus.getValue()).intValue();
    }

    /**
     * Reloads the comm type and rebuilds the external device and its access object, but only after
     * run has finished setup.
     */
    public final void reloadParameterMonitor(String paramValue) {
        if (started) {
            System.out.printf(TAG + " parameterMonitor: reload 464 para o valor %s.%n", paramValue);

            ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.reload();
            updateExternalDevice();
        }
    }

    /**
     * Acts only for APP_CONTROL_MODE 0 or 1. "0" disables the whitelist and runs the firewall task
     * disabled; "1" rebuilds the whitelist; "2" and "3" run the firewall task enabled; any other
     * value does nothing. A null value makes the string switch throw, which the catch logs.
     */
    public final void handleConnectionMode(String paramValue) {
        if ((Integer) ServiceSettings.APP_CONTROL_MODE.getValue() == 0 || (Integer) ServiceSettings.APP_CONTROL_MODE.getValue() == 1) {

            try {
                int type = -1;
                switch (paramValue) {
                    case "0":
                        type = 3;
                        break;
                    case "1":
                        type = 0;
                        break;
                    case "2":
                        type = 1;
                        break;
                    case "3":
                        type = 2;
                        break;
                    default:
                        break;
                }

                switch (type) {
                    case 1:
                    case 2:
                        runConnectionTask(paramValue);
                        break;

                    case 3:
                        satelliteManager.getDevice().setAppWhitelist(false, null);
                        runConnectionTask(paramValue);
                        break;

                    case 0:
                        configureAppWhitelist(satelliteManager);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.log(1L, e.toString());
            }
        }
    }

    /**
     * Ignored until started. "1" marks the device physically connected and "0" marks it
     * disconnected, while other numbers leave the flag unchanged. A non-numeric value throws
     * NumberFormatException to the caller.
     */
    public final void handlePhysicalStatus(String paramValue) {
        if (started) {

            if (Integer.parseInt(paramValue) == 1) {
                Log.i(TAG, String.format("PARAM_LAST_SAT_NETWORK_CONNECTION_STATUS_ID: %s", "PHYSICAL_CONNECTED"));
                this.physicalConnected = true;

            } else if (Integer.parseInt(paramValue) == 0) {
                Log.i(TAG, String.format("PARAM_LAST_SAT_NETWORK_CONNECTION_STATUS_ID: %s", "PHYSICAL_DISCONNECTED"));
                this.physicalConnected = false;
            }
        }
    }

    public final void writeLaunchStatus() {
        writeLogFile(ServiceSettings.LAUNCHER_STATUS.getString());
    }

    /**
     * Schedules a one-shot Timer task for 15 seconds later, which pushes the stored
     * MOBILE_NETWORK_TYPE to the device only if the device reports a different type. Every call
     * creates a new Timer, and paramValue is only logged.
     */
    public final void handleNetworkType(String paramValue) {
        try {
            if (started) {
                new Timer().schedule(
                        new TimerTask() {
                            @Override
                            public void run() {
                                int v = ((Integer) ServiceSettings.MOBILE_NETWORK_TYPE.getValue()).intValue();
                                if (getSatelliteManager(MobileCommStarter.this).getDevice().getMobileNetworkType() != v)
                                    getSatelliteManager(MobileCommStarter.this).getDevice().setMobileNetworkType(v);
                            }
                        }
                        , 15000);
                Log.i(TAG, String.format("PARAM_MOBILE_NETWORK_TYPE_ID = %s", paramValue));
            }
        } catch (NumberFormatException ex) {
            Log.i(TAG, String.format("PARAM_MOBILE_NETWORK_TYPE_ID = %s", paramValue));
        }
    }

    /**
     * Reapplies the connection mode using the NETWORK_ACCESS_CONTROL value as the mode string, so
     * it follows the same mapping as parameter 380.
     */
    public final void handleFirewall() {
        if (started) {
            String paramValue = ServiceSettings.NETWORK_ACCESS_CONTROL.getString();
            handleConnectionMode(paramValue);
        }
        Log.i(TAG, String.format(" Firewall: " + "PARAM_NETWORK_ACCESS_CONTROL = %s", ServiceSettings.ALLOWED_APPS.getString()));
    }

    public final void handlePhoneProviderChange() {
        if (started && dbBackup != null) {
            facade.log(1, "Making database backup due to change phone provider name...");
            dbBackup.backupDb();
            facade.log(1, "Database backup done!");
        }
    }

    /**
     * Ignores the changed value and launches the app only when OPERATION_MODE is 3 and
     * AUTO_LAUNCH_APP is 1.
     */
    public final void handleSatelliteMode() {
        if ((Integer) ServiceSettings.OPERATION_MODE.getValue() == 3 && (Integer) ServiceSettings.AUTO_LAUNCH_APP.getValue() == 1) {
            satelliteManager.getDevice().launchApp("br.com.dormevex.jatmobiledroid");
        }
    }

    /**
     * Stops the package only if the device reports it as running. Failures are logged and then
     * rethrown as RuntimeException, so they reach the listener's caller.
     */
    public final void stopAppByPackage(String packageName) {
        if (started) {
            try {
                if (satelliteManager.getDevice().isAppRunning(packageName)) {
                    satelliteManager.getDevice().stopApp(packageName);
                    Log.i(TAG, "paramMonitorStopApp: Stop " + packageName + " app success!");
                }
            } catch (Exception e) {
                Log.i(TAG, "paramMonitorStopApp: Stop " + packageName + " app error!");
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Converts the device time zone to a table key. Nothing happens when the device zone is not in
     * the table; otherwise a differing TIME_ZONE_ID is looked up and its element 1 is applied to
     * the device. A non-numeric id or a missing row throws, and the exception is logged.
     */
    public final void handleTimeZone() {
        try {
            if (started) {

                String newParameter = ServiceSettings.TIME_ZONE_ID.getString();
                String currentValue = lookupKeyByValue(satelliteManager.getDevice().getTimeZone());
                if (currentValue != null && !currentValue.equals(newParameter)) {
                    String[] timezone = (String[]) TimeZoneTable.getTimeZones().get(Integer.valueOf(newParameter));
                    satelliteManager.getDevice().setTimeZone(timezone[1]);
                }

            }
        } catch (Exception e) {
            Log.i(TAG, String.format("PARAM_TIME_ZONE_OFFSET_ID = %s", e));
        }
    }


    public final void handleSatelliteNotification() {
        Log.i(TAG, "satelliteMessageNotification: ");

        // The value is either "<enable>" or "<enable>;<seconds>"
        String paramValue = ServiceSettings.SATELLITE_NOTIFICATION.getString();
        int enableValue = 0;
        int secondsValue = 20;
        try {

            // Only a one-character value or one of four or more characters is parsed. For example,
            // "1" gives enable 1 and 20 seconds, "1;60" gives 1 and 60, "1;5" is reset to 20
            // seconds, "2" becomes 0, and "10" or "1;9" leave enable at 0.
            if (paramValue.length() < 4) {

                if (paramValue.length() == 1)
                    enableValue = Integer.parseInt(paramValue);

            } else {
                enableValue = Integer.parseInt(paramValue.split(";")[0]);
                secondsValue = Integer.parseInt(paramValue.split(";")[1]);
            }
            if (enableValue > 1)
                enableValue = 0;

            if ((secondsValue < 20) || (secondsValue > 160)) {
                secondsValue = 20;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only an enable value of exactly 1 starts a task; a negative value such as the one from
        // "-1;30" does not. Each such call launches a new coroutine on GlobalScope with the IO
        // dispatcher.
        if (enableValue == 1) {
            Log.i(TAG, "Satellite notification msg ON");

            SatelliteNotificationTask vy = new SatelliteNotificationTask(facade);
            int seconds = secondsValue;
            BuildersKt.launch(
                    GlobalScope.INSTANCE,
                    Dispatchers.getIO(),
                    CoroutineStart.DEFAULT,
                    (scope, continuation) -> runSatelliteNotify(vy, seconds, (CoroutineScope) scope, (Continuation) continuation)
            );
        }
    }

    /**
     * The formatter and message objects are created before the early return, but nothing is sent
     * when showRestoredMessage is false. The message carries the last backup date, the last known
     * position loaded by the facade, the unit id as source and DEST_ADDRESS as destination.
     */
    public final void sendRestoreMessage(boolean showRestoredMessage) {
        // Informs that the database was restored, with the backup date and the last position

        DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        BusPositionLast busPosition = new BusPositionLast();
        BusMessage qi = new BusMessage();

        if (!showRestoredMessage)
            return;

        String dtRestore = df.format(dbBackup.getLastBackupDate());

        // UNIT_ID is formatted with %d, so its value must be an integral type or String.format
        // throws.
        qi.setBodyStr(String.format("O BANCO DE DADOS DE %s FOI RESTAURADO COM SUCESSO NA UNIDADE %d!", dtRestore,
                ServiceSettings.UNIT_ID.getValue()));
        qi.setNumMsgStatus(1);
        qi.setNumMsgPriority(1);
        qi.setSubtype(0);
        qi.setTransmissionChannel(0x10);
        qi.setTransmissionType(0);
        qi.setIsOutOfBandMessage(false);
        qi.setIsForward(true);

        facade.loadLastPosition(busPosition);

        qi.setPosAging(busPosition.getAging());
        qi.setPosHeading(busPosition.getHeading());
        qi.setPosLatitude(busPosition.getLatitude());
        qi.setPosLongitude(busPosition.getLongitude());
        qi.setPosTime(busPosition.getPositionTime());
        qi.setPosSpeed(busPosition.getSpeed());
        qi.setPosFlags(0);
        qi.setLastStatusTime(DateClock.currentTime());
        qi.setCreatedTime(DateClock.currentTime());

        qi.setSourceAddr(ServiceSettings.UNIT_ID.getString());
        qi.setDestAddr(ServiceSettings.DEST_ADDRESS.getString());

        facade.sendMessage(qi);
    }

    /**
     * Sends only when SHUTDOWN_MESSAGE_ENABLED equals 1. It stamps the current time and fills the
     * same fields as sendRestoreMessage, except that the transmission type is 1 instead of 0.
     */
    public void sendShutdownMessage() {

        if (((Integer) ServiceSettings.SHUTDOWN_MESSAGE_ENABLED.getValue()).equals(1)) {

            DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            String dtShutdown = df.format(new Date());

            BusPositionLast busPosition = new BusPositionLast();
            BusMessage qi = new BusMessage();

            qi.setBodyStr(
                    String.format("O ANDROID AS %s FOI DESLIGADO COM SUCESSO NA UNIDADE %d!", dtShutdown, ServiceSettings.UNIT_ID.getValue()));
            qi.setNumMsgStatus(1);
            qi.setNumMsgPriority(1);
            qi.setSubtype(0);
            qi.setTransmissionChannel(0x10);
            qi.setTransmissionType(1);
            qi.setIsOutOfBandMessage(false);
            qi.setIsForward(true);

            facade.loadLastPosition(busPosition);

            qi.setPosAging(busPosition.getAging());
            qi.setPosHeading(busPosition.getHeading());
            qi.setPosLatitude(busPosition.getLatitude());
            qi.setPosLongitude(busPosition.getLongitude());
            qi.setPosTime(busPosition.getPositionTime());
            qi.setPosSpeed(busPosition.getSpeed());
            qi.setPosFlags(0);
            qi.setLastStatusTime(DateClock.currentTime());
            qi.setCreatedTime(DateClock.currentTime());

            qi.setSourceAddr(ServiceSettings.UNIT_ID.getString());
            qi.setDestAddr(ServiceSettings.DEST_ADDRESS.getString());

            facade.sendMessage(qi);
        }
    }

    /**
     * Starts the execution of the Mobile Comm module.
     */
    public synchronized void startAll() {
        // initialize runs here, under this lock, and not on the start thread: stopAll holds the
        // same lock while joinThreads waits for the start thread, so a start thread still waiting
        // to enter initialize would never end.
        initialize();
        // Polls started once a second. An interrupt ends the wait early, but the facade is still
        // started. The thread ends only after facade.start returns, which joinThreads waits for.
        startThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.i("jATMobileCommSvc", "***  startAll(): waiting m_initialized==true");
                // Wait for the initialization
                while (!isStarted(MobileCommStarter.this)) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        break;
                    }
                }

                // Start the mobile comm
                Log.i("jATMobileCommSvc", "***  before m_atMobComm.start() in startAll()");
                // Clears any cancel left by restartAsync so the physical-connection wait and the
                // neighbor IP queries are not cut short after the new start.
                setCancelRequested(MobileCommStarter.this, false);
                getFacade(MobileCommStarter.this).start();
            }
        });
        startThread.start();
    }

    /**
     * Stops the execution of the Mobile Comm module.
     */
    public synchronized void stopAll() {
        // Joining first ensures run has left Looper.loop, where it calls facade.stop, before
        // shutdown runs here. Exceptions from shutdown are ignored so the backup monitor and the
        // database are still closed.
        joinThreads();

        try {
            facade.shutdown();
        } catch (Exception e) {

        }
        dbBackup.stopMonitor();
        if (database != null) database.close();

        Log.i("jATMobileCommSvc", "***  m_sqliteDatabase close() in stopAll()");
        database = null;

    }

    /**
     * Returns at once: the cancel flag and facade.stop run on a new thread, and the threads,
     * looper and database are left untouched.
     */
    public synchronized void restartAsync() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                setCancelRequested(MobileCommStarter.this, true);
                getFacade(MobileCommStarter.this).stop();
            }
        }).start();
    }

    /**
     * Waits for the termination of the main and start threads.
     */
    public synchronized void joinThreads() {
        // Order matters: the start thread is joined first, then the looper is quit and looperReady
        // is polled every 200 ms until run leaves the loop, and then the main thread is joined for
        // up to 10 seconds. An interrupt anywhere ends the wait silently, and other exceptions are
        // rethrown as RuntimeException.
        try {
            if (startThread != null) {
                startThread.join();
            }
            while (true) {
                // The looper is quit only once because the field is nulled; later rounds only
                // sleep. If run has not yet prepared a looper, looperReady is false and the loop
                // exits at once.
                if (looper != null) {
                    looper.quit();
                    looper = null;
                }
                if (looperReady) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ex) {
                        break;
                    }
                }
                if (!looperReady) {
                    break;
                }
            }
            if (mainThread != null) {
                mainThread.join(10000);
            }

            // connectionManager is assigned only in startConnectionManager, near the end of run();
            // if run() never got that far there is none to stop.
            if (connectionManager != null) connectionManager.stop();
            if (connectionManager != null) connectionManager.release();
        } catch (InterruptedException ex) {
        } catch (Exception e) {
            throw new RuntimeException(e);

        } finally {
            // Cleared in every case so initialize and startAll can create new threads
            // afterwards.
            mainThread = null;
            startThread = null;
        }
    }

    /**
     * Lists every launcher activity and logs its package name. When the fixed launcher package is
     * present, the unit id is written to the status file with the "32=" prefix, which also clears
     * LAUNCHER_STATUS. Errors are logged and ignored.
     */
    public final void checkLauncherApp() {

        try {
            PackageManager pm = context.getPackageManager();

            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> appList = pm.queryIntentActivities(intent, 0);

            for (ResolveInfo actvInfo : appList) {
                Log.i("Tempo Total App: ", actvInfo.activityInfo.packageName);

                if (actvInfo.activityInfo.packageName.equals("br.com.dormevex.jatlauncher"))
                    writeLogFile("32=" + ServiceSettings.UNIT_ID.getString());
            }
        } catch (Exception e) {
            Logger.log(1L, e.toString());

        }
    }


    /**
     * Comm type 2 queries the neighbor IP up to 15 times, 4 seconds apart (about 60 seconds at
     * most), until a non-empty IP is returned or a cancel is requested. Comm type 5 only replaces
     * any non-empty stored IP with the fixed default. An interrupt during the sleep ends the
     * method through the outer catch.
     */
    public final void queryNeighborIpAddress() {
        try {
            // verifica o status da conexão atual
            if (((Integer) ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.getValue()).equals(2)) {

                facade.log(1, "Start of queries to obtain the neighbor IP!");

                int queryCount = 0;

                String ip = "";
                while (ip.equals("") && queryCount < 15 && !cancelRequested) {

                    Thread.sleep(4000);
                    Thread.yield();

                    // NEIGHBOR_IP_MODE 0 uses getIpHotSpotNeigh; any other value uses
                    // getIpHotSpotTest. run forces mode 1 on newer Android versions for comm type
                    // 2.
                    if (((Integer) ServiceSettings.NEIGHBOR_IP_MODE.getValue()).intValue() == 0) {
                        System.out.println(TAG + " onBeforeConnect() getIpHotSpotNeigh()");
                        ip = HotspotIpResolver.getIpHotSpotNeigh();
                    } else {
                        System.out.println(TAG + " onBeforeConnect() getIpHotSpotTest()");
                        ip = HotspotIpResolver.getIpHotSpotTest();
                    }

                    queryCount++;

                    facade.log(1, String.format("Neighbor IP query results. query: %d ip: %s", queryCount, ip));
                }

                facade.log(1, String.format("Finished neighbor IP queries. Queries: %d Neighbor IP: %s", queryCount, ip));

                String ipAtual = (String) ServiceSettings.EXTERNAL_DEVICE_IP.getValue();
                // A found IP is saved and reloaded only when it differs from the stored one. For
                // example, if the second query returns the stored IP, the loop ends after 2
                // queries and nothing is saved. When every query comes back empty, the fixed
                // default is stored unless it is already set.
                if (!ip.equals("")) {
                    if (!ip.equals(ipAtual)) {
                        ServiceSettings.EXTERNAL_DEVICE_IP.setValue(ip);
                        facade.saveSetting(ServiceSettings.EXTERNAL_DEVICE_IP);
                        ServiceSettings.EXTERNAL_DEVICE_IP.reload();

                        facade.log(1, String.format("WiFi IP  (219) replacement in the database. From %s to %s", ipAtual, ip));
                    }

                } else if (ip.equals("") && !ipAtual.equals("192.168.43.20")) {

                    ServiceSettings.EXTERNAL_DEVICE_IP.setValue("192.168.43.20");
                    facade.saveSetting(ServiceSettings.EXTERNAL_DEVICE_IP);
                    ServiceSettings.EXTERNAL_DEVICE_IP.reload();

                    facade.log(1, "It was not possible to get the neighbor ip from the queries. Will try using DEFAULT IP 192.168.43.20");
                }
            } else if (((Integer) ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.getValue()).equals(5)) {
                String ipAtual = (String) ServiceSettings.EXTERNAL_DEVICE_IP.getValue();

                if (!ipAtual.equals("")) {
                    if (!ipAtual.equals("192.168.43.20")) {

                        ServiceSettings.EXTERNAL_DEVICE_IP.setValue("192.168.43.20");
                        facade.saveSetting(ServiceSettings.EXTERNAL_DEVICE_IP);
                        ServiceSettings.EXTERNAL_DEVICE_IP.reload();

                    }
                }
            }

        } catch (Exception e) {
            Logger.log(1L, e.toString());
        }
    }

    @Override
    public void run() {
        // Restore or initialization of the database file happens before it is opened; a result of
        // 1 marks a restore, which later drives saveLastMessageId, sendRestoreMessage and the
        // restore log line.
        boolean hasRestore = (dbBackup.initDatabase() == 1);

        // Create the database
        Log.i("jATMobileCommSvc", "***  before createDatabaseAndCheckUpdate() in ATMobileCommStarter.run()");
        openAndCheckDatabase();

        Log.i("jATMobileCommSvc", "***  after createDatabaseAndCheckUpdate() in ATMobileCommStarter.run()");

        // The looper is prepared on this thread before the remaining setup, and looperReady is set
        // right away, so a joinThreads call during setup keeps waiting until Looper.loop has
        // returned.
        Looper.prepare();
        looper = Looper.myLooper();
        looperReady = true;

        // The backup monitor runs from here until stopAll stops it.
        dbBackup.startMonitor();

        // Define the jATMobileComm's lib directory
        String libDirectory = context.getFilesDir().getAbsolutePath();
        // A trailing separator is added so the names appended below form valid paths; for example
        // "/x/files" becomes "/x/files/" and the update directory becomes "/x/files/update/".
        if ((libDirectory != null) && (libDirectory.length() > 0)) {
            char lastChar = libDirectory.charAt(libDirectory.length() - 1);
            if (lastChar != File.separatorChar) {
                libDirectory += File.separatorChar;
            }
        }

        String appVersion = "";
        try {
            // A missing package entry leaves the version as an empty string.
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            // Ignored: the version stays empty
        }
        Log.i("jATMobileCommSvc", "***  m_sqliteDatabase=" + database);
        sqlConnection = new SqlConnectionImpl(database);
        try {
            // Enables SQLite foreign key enforcement on this connection; a failure is ignored and
            // startup continues.
            sqlConnection.execute("PRAGMA foreign_keys=ON;");

        } catch (Exception e) {
        }

        // Init the facade with the database
        CarrierSettings propStore = new CarrierSettings(this.context, satelliteManager);

        facade.init("jATMobileCommSvc", sqlConnection, null, propStore, libDirectory, appVersion);
        ServiceSettings.addListener(paramListener);

        if ((Integer) ServiceSettings.LAUNCHER_CHECK_ENABLED.getValue() == 1)
            checkLauncherApp();

        if ((Integer) ServiceSettings.APP_CONTROL_MODE.getValue() == 0 || (Integer) ServiceSettings.APP_CONTROL_MODE.getValue() == 1) {
            configureAppWhitelist(satelliteManager);
        }

		/* Initialize the store */
        satelliteManager.getDevice().setWifiEnabled(false);

        satelliteManager.getDevice().setBluetoothEnabled(false);

        satelliteManager.getDevice().setAdbEnabled((Integer) ServiceSettings.ADB_ENABLED.getValue() == 1);

        // The two fixed packages and this app's own package are allowed through the device for
        // versions 2 and 4, and through a new CarrierSettings for every other version.
        List<String> packages = Arrays.asList("br.com.dormevex.jatmobiledroid", "br.com.dormevex.mcuibapijavatest", context.getPackageName());

        int version = satelliteManager.getVersion();
        if ((version == 2) || (version == 4)) {
            satelliteManager.getDevice().allowPackages(packages);
        } else {
            new CarrierSettings(context, satelliteManager).allowPackages(packages);
        }

        // The three path settings are changed only when they differ from the computed paths. They
        // use setValue without facade.saveSetting, unlike the settings below.
        ServiceSettings.Setting dirOption = ServiceSettings.UPDATE_DIRECTORY;

        String dirValue = libDirectory + "update/";
        if (!((String) dirOption.getValue()).equals(dirValue)) {
            dirOption.setValue(dirValue);
        }

        ServiceSettings.Setting logOption = ServiceSettings.LOG_FILE_PATH;
        dirValue = libDirectory + "ATMobCommLog.txt";
        if (!((String) logOption.getValue()).equals(dirValue)) {
            logOption.setValue(dirValue);
        }

        ServiceSettings.Setting loginOption = ServiceSettings.DATABASE_PATH;
        dirValue = context.getDatabasePath("jATMobileComm.sqlite").getAbsolutePath();
        if (!((String) loginOption.getValue()).equals(dirValue)) {
            loginOption.setValue(dirValue);
        }

        // The device is the source here: its current network type is copied into the setting.
        // handleNetworkType does the reverse when the setting changes later.
        int networkType = satelliteManager.getDevice().getMobileNetworkType();
        if (networkType != ((Integer) ServiceSettings.MOBILE_NETWORK_TYPE.getValue()).intValue()) {
            ServiceSettings.MOBILE_NETWORK_TYPE.setValue(networkType);
            facade.saveSetting(ServiceSettings.MOBILE_NETWORK_TYPE);
        }

        // The device time zone is copied into TIME_ZONE_ID only when the table knows it and the id
        // differs.
        String timezone = satelliteManager.getDevice().getTimeZone();
        dirValue = lookupKeyByValue(timezone);
        if (dirValue != null && !dirValue.equals(ServiceSettings.TIME_ZONE_ID.getString())) {

            ServiceSettings.TIME_ZONE_ID.setString(dirValue);
            facade.saveSetting(ServiceSettings.TIME_ZONE_ID);
        }


        // These steps run in order on the database state left by openAndCheckDatabase;
        // sendRestoreMessage does nothing when hasRestore is false.
        updateSatelliteFlags();

        saveLastMessageId(hasRestore);

        sendRestoreMessage(hasRestore);

        if (hasRestore)
            facade.log(1, "*** A backup of the database was restored!");

        updateExternalDevice();

        // Bit 1 of USER_ACCESS_OPTIONS disables user access on the satellite strategy, and a clear
        // bit 4 enables the firewall strategy. For example, with options 5 user access is disabled
        // and the firewall is disabled, while with options 0 user access is enabled and the
        // firewall is enabled.
        boolean blockUserAccess = (((Integer) ServiceSettings.USER_ACCESS_OPTIONS.getValue()).intValue() & 1) != 0;
        NetworkAccess strategy = new SatelliteNetworkAccess(context, satelliteManager, (((Integer) ServiceSettings.SATELLITE_NETWORK_ENABLED.getValue()).intValue() != 0));
        strategy.setUserAccessEnabled(!(blockUserAccess));
        strategy.setConnectionListener(preConnectListener);

        facade.setSatelliteAccess(strategy);

        boolean blockFirewall = (((Integer) ServiceSettings.USER_ACCESS_OPTIONS.getValue()).intValue() & 4) == 0;
        FirewallStrategy strategy1 = new FirewallStrategy(context, satelliteManager, blockFirewall);
        strategy1.setEnabled(blockFirewall);

        facade.setFirewallStrategy(strategy1);

        // A non-null LAST_SATELLITE_COMM value is copied into SATELLITE_COMM_PROPERTY and saved,
        // but only when the two differ.
        String satComm = ServiceSettings.LAST_SATELLITE_COMM.getString();
        if (satComm != null) {
            if (!satComm.equals(ServiceSettings.SATELLITE_COMM_PROPERTY.getString())) {
                ServiceSettings.SATELLITE_COMM_PROPERTY.setString(satComm);
                facade.saveSetting(ServiceSettings.SATELLITE_COMM_PROPERTY);
                Log.i("MobileCommStarter", String.format("Sent the property with the latest satellite communication. Value: %s", satComm));
            }
        }


        // On Android 13 and later with comm type 2, NEIGHBOR_IP_MODE is forced to 1 and saved, so
        // queryNeighborIpAddress uses getIpHotSpotTest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (((Integer) ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.getValue()).intValue() == 2) {
                if (((Integer) ServiceSettings.NEIGHBOR_IP_MODE.getValue()).intValue() != 1) {
                    ServiceSettings.NEIGHBOR_IP_MODE.setValue(1);
                    facade.saveSetting(ServiceSettings.NEIGHBOR_IP_MODE);
                    Log.i("MobileCommStarter", String.format("Force update of NEIGHBOR_IP property. Value: %d", 1));
                }
            }
        }

        try {
            Log.i(TAG, "Facade Started");
            // Registration and the message notification are wrapped together so a failure in
            // either is printed and startup continues.
            DbAccessRegistry.register("br.com.dormevex.jatmobilecommsvc", sqlConnection);
            NanoSendMessageNotification.INSTANCE.notifyMessages(libDirectory, context);

        } catch (Exception e) {
            e.printStackTrace();
        }

		/* Start the connection manager */
        startConnectionManager();

        // The satellite notification task is started once here from the current setting, in
        // addition to any start caused by later parameter changes.
        handleSatelliteNotification();

        // started is set only after every setup step above has run, so startAll's waiting thread
        // starts the facade only once the settings, external device and connection manager are in
        // place; setting it earlier would let facade.start() run against a half-built
        // configuration.
        started = true;

        // Blocks until joinThreads quits the looper. The facade is then stopped, and looperReady
        // is cleared, which releases the polling loop in joinThreads.
        Looper.loop();

        facade.stop();

        looperReady = false;
        started = false;
    }

    /**
     * Comm types 1 to 6 get an FtpSocket. Types 2 and 4 use a direct Wi-Fi access object, types 5
     * and 6 use a Wi-Fi access object bound to WIFI_SSID, and types 1 and 3 get a socket with a
     * null access object. Any other type passes a null socket to the facade.
     */
    public final void updateExternalDevice() {
        NetworkAccess commManager = null;
        FtpSocket ftpSocket = null;

        // A clear bit 2 of USER_ACCESS_OPTIONS enables user access on the Wi-Fi access object. For
        // example, options 5 enables it and options 2 disables it.
        boolean blockFirewall = (((Integer) ServiceSettings.USER_ACCESS_OPTIONS.getValue()).intValue() & 2) == 0;

        int commType = ((Integer) ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.getValue()).intValue();
        facade.log(1, "External Device communication type: %d", commType);
        switch (commType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                facade.log(1, "External Device Ip: %s, port: %d", (String) ServiceSettings.EXTERNAL_DEVICE_IP.getValue(), (Integer) ServiceSettings.EXTERNAL_DEVICE_PORT.getValue());
                switch (commType) {
                    case 2:
                    case 4:
                        commManager = new DirectWifiNetworkAccess(context, satelliteManager);
                        commManager.setTimeout(60000);
                        commManager.setConnectionListener(wifiConnectListener);
                        commManager.setUserAccessEnabled(blockFirewall);
                        break;
                    case 5:
                    case 6:
                        commManager = new WifiNetworkAccess(context, satelliteManager);
                        commManager.setTimeout(60000);
                        commManager.setConnectionListener(wifiConnectListener);
                        commManager.setUserAccessEnabled(blockFirewall);
                        commManager.setSsid(ServiceSettings.WIFI_SSID.getString());
                        break;
                    default:
                        break;
                }
                // An unknown host skips the port and timeout as well, since they are set in the
                // same try after the address.
                ftpSocket = new FtpSocket(commManager, false);
                try {
                    ftpSocket.setAddress(InetAddress.getByName((String) ServiceSettings.EXTERNAL_DEVICE_IP.getValue()));
                    ftpSocket.setPort((Integer) ServiceSettings.EXTERNAL_DEVICE_PORT.getValue());
                    ftpSocket.setTimeout(30000);
                } catch (UnknownHostException ex) {
                    ex.printStackTrace();
                }
                break;
        }

        facade.setExternalDevice(ftpSocket, null);
    }

    /**
     * A NETWORK_ACCESS_CONTROL value of 1 builds a whitelist; any other value disables it. In
     * whitelist mode 2 the list holds the trimmed ALLOWED_APPS entries plus this app. Otherwise it
     * holds every launcher package that lacks the fixed prefix and is not in ALLOWED_APPS. For
     * example, with "a; b" and launchers a, c, mode 2 gives a, b and this app, and any other mode
     * gives c.
     */
    public final void configureAppWhitelist(SettingsContext satelliteManager) {

        try {
            int useWhitelist = ((Integer) ServiceSettings.NETWORK_ACCESS_CONTROL.getValue()).intValue();

            if (useWhitelist == 1) {
                int openAppEnabled = ((Integer) ServiceSettings.OPEN_APP_ENABLED.getValue()).intValue();

                if (openAppEnabled != 0) {
                    String pkgOpenApp = ServiceSettings.OPEN_APP_PACKAGE.getString();
                    String activityName = ServiceSettings.OPEN_APP_ACTIVITY.getString();
                }

                String appList = (String) ServiceSettings.ALLOWED_APPS.getValue();
                // Entries are split on ';' and trimmed, so "a; b" yields "a" and "b"; an empty
                // segment such as the one in "a;;b" yields an empty entry.
                String[] apps = appList.split(";");
                List packages = new ArrayList();
                for (String app : apps) {
                    packages.add(app.trim());
                }

                PackageManager pm = context.getPackageManager();

                List<String> pkgList = new ArrayList();

                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);

                List<ResolveInfo> appLauncherList = pm.queryIntentActivities(intent, 0);

                if (satelliteManager.getDevice().getWhitelistMode() == 2) {
                    for (String app : apps) {
                        pkgList.add(app.trim());
                    }

                    pkgList.add(context.getPackageName());
                } else {
                    // Every launcher app that is not from the company and not in the list
                    for (ResolveInfo launcher : appLauncherList) {
                        if (!launcher.activityInfo.packageName.startsWith("br.com.dormevex")) {
                            boolean foundPkg = false;
                            for (Object packageToCompare : packages) {
                                if (((String) packageToCompare).equals(launcher.activityInfo.packageName)) {
                                    foundPkg = true;
                                }
                            }
                            if (!foundPkg) {
                                pkgList.add(launcher.activityInfo.packageName);
                            }
                        }
                    }
                }

                satelliteManager.getDevice().setAppWhitelist(true, pkgList);
            } else {
                satelliteManager.getDevice().setAppWhitelist(false, null);
            }
        } catch (Exception e) {
            // On any failure the exception is printed and logged, and the device whitelist is left
            // as it was before this call.
            e.printStackTrace();
            Log.i("jATMobileCommSvc", e.toString());
        }
    }
}
