/*
 * Robolectric tests that start the service through a ServiceRun, preset device state and
 * parameters, and then check how the running service reacts: radios, time zone, a launcher
 * hand-off file, background apps, the terminal link, the VPN launch and satellite notification.
 * Each test configures the run (allow, params, server) before start and waits on awaitStarted
 * before asserting. Later writes through ParamStore reach the running service and are checked by
 * polling with ServiceRun.await. Message state is read back with raw SQL on the starter's
 * database, and the JVM default zone is swapped in setUp and restored in tearDown.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device control, networks and the on-board terminal, through the running service. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * JUnit builds a new instance for each test method, so each test gets its own run, and
     * tearDown destroys it.
     */
    private final ServiceRun run = new ServiceRun();
    /**
     * Keeps the JVM default zone found before the test, because the service itself changes the
     * default (see the parameter 10 write in the second test).
     */
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        // A fixed starting zone gives the first test a known key to expect in parameter 10.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Sao_Paulo"));
    }

    @After
    public void tearDown() {
        // The service is destroyed before the saved zone is put back, so a zone set during the
        // test does not carry into the next test.
        run.destroy();
        TimeZone.setDefault(zone);
    }

    @Test
    public void startTurnsRadiosOffTakesZoneAndNetworkTypeAndRefusesPrivilegedSteps() throws Exception {
        // Wi-Fi, Bluetooth and the data network type are set before start so the assertions can
        // show the service turned both radios off and recorded the type.
        WifiManager wifi = run.app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = run.app.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bluetooth).setEnabled(true);
        shadowOf(run.app.getSystemService(TelephonyManager.class)).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        run.allow(true);
        run.start();
        // The assertions below rely on awaitStarted returning only after the startup steps have
        // run.
        run.awaitStarted();

        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        // America/Sao_Paulo is key 2 of TimeZoneTable
        assertEquals("2", ParamStore.getValue(10, 1));
        // The stored value is the TelephonyManager constant itself as a decimal string, "13" for
        // LTE.
        assertEquals(String.valueOf(TelephonyManager.NETWORK_TYPE_LTE), ParamStore.getValue(466, 1));
        String log = run.log();
        // The privileged steps are refused and logged while the start goes on; the log is passed
        // as the assertion message so a failure shows what was logged.
        assertTrue(log, log.contains("ADB on: not permitted on this device!"));
        // The list includes this app's own package name, so the expected line is built at run
        // time.
        assertTrue(log, log.contains("Allow packages [br.com.dormevex.jatmobiledroid, br.com.dormevex.mcuibapijavatest, "
                + run.app.getPackageName() + "]: not permitted on this device!"));
        // Neither root nor Knox: bit 2 of the user access options blocks user access on the external device
        assertEquals(2, ParamStore.readInt(50013, 0) & 2);
    }

    @Test
    public void parametersDriveZoneAppsLauncherFileAndNetworkType() throws Exception {
        // Both packages get a MAIN/LAUNCHER activity so the service can find and start them.
        launcher("br.com.dormevex.jatlauncher");
        launcher("br.com.dormevex.jatmobiledroid");
        ActivityManager.RunningAppProcessInfo integration = new ActivityManager.RunningAppProcessInfo();
        integration.processName = "br.com.dormevex.jatmobilecommfileintegrationsvc";
        // A running process under the integration service's name is faked so the service sees it
        // in the process list.
        shadowOf(run.app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(integration));
        // params takes triples of parameter id, index and value; 686 index 1 is 4321, the unit id
        // that appears in the hand-off file as "32=4321".
        run.allow(true).params(50008, 0, 1, 686, 1, 4321, 50011, 0, 3, 50012, 0, 1);
        run.start();
        run.awaitStarted();
        File handOff = new File(Environment.getExternalStorageDirectory(), "DormevexLauncher/autotraclauncher.txt");
        assertEquals("32=4321", read(handOff));

        // Writing parameter 455 while running rewrites the hand-off file with exactly that text,
        // replacing the earlier content.
        ParamStore.writeString(455, 1, "7=1");
        assertEquals("7=1", read(handOff));
        // Parameter 10 holds a zone-table key; key 9 makes the service set America/Manaus as the
        // JVM default.
        ParamStore.writeString(10, 1, "9");
        assertEquals("America/Manaus", TimeZone.getDefault().getID());
        ParamStore.writeString(437, 1, "0");
        // Robolectric's shadow records the package given to killBackgroundProcesses, so writing
        // "0" to 437 makes the service call it for the integration process.
        assertEquals(integration.processName, shadowOf(run.app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        ParamStore.writeString(40000, 1, "1");
        assertEquals("br.com.dormevex.jatmobiledroid", shadowOf(run.app).getNextStartedActivity().getComponent().getPackageName());
        // Setting the network type is refused on this device, so only the log line is checked.
        ParamStore.writeString(466, 1, "1");
        ServiceRun.await(() -> logged("Mobile network type 1: not permitted on this device!"), 20000, "the network type");
    }

    @Test
    public void aQueuedForwardMessageGoesToTheTerminalAndItsStatusComesBack() throws Exception {
        try (TerminalStandIn terminal = new TerminalStandIn(0, false)) {
            run.allow(true).params(464, 1, 1, 219, 1, "127.0.0.1", 50014, 0, terminal.getPort(), 50048, 0, 1, 683, 1, 11,
                    50038, 0, 2, 986, 2, 0, 1023, 2, 1, 50042, 0, 0, 686, 1, 4321);
            run.start();
            MobileCommStarter starter = run.awaitStarted();
            // The local app baptizes the unit with the terminal (bus event 6: start, confirm)
            ServerConnection.post(6, 0L, null, null, null);
            ServerConnection.post(6, 1L, null, null, null);
            // The server's clock sync is the link's part: taken as done
            starter.facade.getCommManager().clockSynced = true;
            // Parameter 1055 index 2 reading "1" is the sign that the terminal link is up; the
            // message is sent only after it.
            ServiceRun.await(() -> "1".equals(ParamStore.getValue(1055, 2)), 20000, "the terminal link");

            // Built like LinkTest.forward, but without a subject and with the created time from
            // DateClock.
            BusMessage message = new BusMessage();
            message.setBodyStr("CHEGADA AO CLIENTE");
            message.setNumMsgStatus(1);
            message.setNumMsgPriority(1);
            message.setSubtype(0);
            message.setTransmissionChannel(0x10);
            message.setTransmissionType(0);
            message.setIsOutOfBandMessage(false);
            message.setIsForward(true);
            message.setCreatedTime(DateClock.currentTime());
            message.setSourceAddr("4321");
            starter.facade.sendMessage(message);
            // A null result, the case where nothing was queued within 20 s, fails the test at the
            // next line.
            TerminalStandIn.Queued queued = terminal.awaitText(20000);
            assertNotNull(queued);
            assertEquals("CHEGADA AO CLIENTE", queued.text);

            // Releasing the queued number lets the terminal report the message back; the row then
            // reaches status 6 and keeps the terminal's number as its ExtDevMessageId.
            terminal.release(queued.number);
            ServiceRun.await(() -> status(starter, message.getCode()) == 6, 30000, "status 6");
            assertEquals(queued.number, extDevMessageId(starter, message.getCode()));
        }
    }

    @Test
    public void anUnbaptizedUnitInVpnMode2LaunchesTheVpnProfileBeforeSigningOn() throws Exception {
        // Parameter 50003 index 0 set to 2 is the VPN mode this test drives; server() gives the
        // run a comm server to sign on to.
        run.allow(true).server().params(50003, 0, 2);
        run.start();
        MobileCommStarter starter = run.awaitStarted();

        // The server socket's connect brings its link up first (FtpSocket.connect), which launches the VPN
        ServiceRun.await(() -> shadowOf(run.app).peekNextStartedActivity() != null, 20000, "the VPN launch");
        // getNextStartedActivity consumes the intent that peekNextStartedActivity only looked at.
        Intent vpn = shadowOf(run.app).getNextStartedActivity();
        // The launch targets the VPN app's LaunchVPN activity with the unit id 4321 as the profile
        // name.
        assertEquals(new ComponentName("de.blinkt.openvpn", "de.blinkt.openvpn.LaunchVPN"), vpn.getComponent());
        assertEquals("4321", vpn.getStringExtra("de.blinkt.openvpn.shortcutProfileName"));
        // After 15 s without a VPN interface the connect goes on
        ServiceRun.await(() -> starter.facade.getCommManager().cellSender.isConnected(), 30000, "the sign-on");
    }

    @Test
    public void satelliteNotificationStartsWithTheIntervalOfParameter588() throws Exception {
        run.allow(true);
        run.start();
        run.awaitStarted();
        // The listener runs on a service thread while the test reads the list, so a copy-on-write
        // list is used.
        List<Long> states = new CopyOnWriteArrayList<>();
        // On -1, whose removal leaves the local server's own listener of 11 in place
        ServerConnection.addClientListener(-1, (event, key, value, text, extra) -> {
            if (event == 11) {
                states.add(key);
            }
        });
        try {
            // The linked state 1 in parameter 1055 index 2 is set before the interval in 588,
            // whose value "1;30" yields a 30 s interval in the log.
            ParamStore.writeString(1055, 2, "1");
            ParamStore.writeString(588, 1, "1;30");
            ServiceRun.await(() -> !states.isEmpty(), 5000, "event 11");
            assertEquals(Long.valueOf(1L), states.get(0));
            assertTrue(logged("Satellite notification every 30 s"));
        } finally {
            // Removal sits in finally so the listener does not outlive the test even when an
            // assertion fails.
            ServerConnection.removeClientListeners(-1);
        }
    }

    /**
     * Exceptions from reading the log are taken as "not yet logged", so the method can be polled
     * inside await conditions.
     */
    private boolean logged(String line) {
        try {
            return run.log().contains(line);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Registers an activity named package + ".Main" with a MAIN action and LAUNCHER category
     * filter, so the package shows up as launchable.
     */
    private void launcher(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        PackageManager pm = run.app.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    private static String read(File file) throws Exception {
        // ISO-8859-1 maps each byte to one char, so the content compares byte for byte with the
        // expected text.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    /**
     * Joins the message to its status row to get the numeric status of the message with the given
     * code.
     */
    private static int status(MobileCommStarter starter, Long code) {
        return queryInt(starter, "SELECT s.MGS_NUM_Status FROM Message_MSG m JOIN MessageStatus_MGS s"
                + " ON m.MGS_COD_MsgStatus = s.MGS_COD_MessageStatus WHERE m.MSG_COD_Message = ?", code);
    }

    private static int extDevMessageId(MobileCommStarter starter, Long code) {
        return queryInt(starter, "SELECT MSG_NUM_ExtDevMessageId FROM Message_MSG WHERE MSG_COD_Message = ?", code);
    }

    /**
     * Returns the first column of the first row, or -1 when no row matches, which keeps an await
     * on a status polling; the cursor is closed in finally.
     */
    private static int queryInt(MobileCommStarter starter, String sql, Long code) {
        Cursor cursor = starter.database.rawQuery(sql, new String[]{String.valueOf(code)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } finally {
            cursor.close();
        }
    }
}
