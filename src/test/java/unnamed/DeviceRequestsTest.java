/*
 * Sends requests to the local server through the client ServerTestBase provides. Each answer is
 * checked against what the test placed in the parameter store, the position tables, the
 * Robolectric device shadows or the service's event listeners. Requests are JSON frames built by
 * WsClient.frame, and answers carry their result in param3 or param4. GET_PARAM_ and SET_PARAM_
 * names each map to a parameter number and list. Other requests read positions, signal levels, the
 * checklist, the clock, the log and form lists. Static values a test changes are reset in
 * restoreStatics or in finally blocks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import br.com.dormevex.atmobcomm.businessobjects.BusForm;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.SignalStrengthBuilder;

/** Parameters, positions, device status and maintenance requests of the local server. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRequestsTest extends ServerTestBase {

    /**
     * The reply text for a parameter name the server does not know, such as NOPE.
     */
    private static final String INVALID = "Request Params are invalid or not found.";

    @After
    public void restoreStatics() {
        // The clock offset, the GPS fix status and the shadow Wi-Fi percentage are static, so each
        // is put back after every test.
        Clock.setOffset(0L);
        ParamListener.gpsFixStatus.setValue(0);
        ShadowWifiManager.setSignalLevelInPercent(1f);
    }

    @Test
    public void getParamAnswersEachNameFromItsStoredParameter() throws Exception {
        // Each name maps to its parameter number and list. HOM_WIFI_SERIAL_DEV_FW_VERSIONLIST and
        // WIFI_SERIAL_DEV_FIRMWARE_VERSION both map to 505 list 1, so both read one parameter.
        Map<String, int[]> names = new LinkedHashMap<>();
        names.put("IS_BAPTIZED", new int[] {986, 2});
        names.put("WIFI_SSID", new int[] {218, 1});
        names.put("ACCOUNT_NUMBER", new int[] {682, 1});
        names.put("ALT_COMM_DEVICE_POLL_INTERVAL_S", new int[] {1015, 2});
        names.put("ALT_COMM_FIRMWARE_VERSION", new int[] {507, 1});
        names.put("ALTERNATIVE_COMM_DEVICE_ADDRESS", new int[] {1019, 2});
        names.put("CELL_IP_ADDRESS", new int[] {960, 2});
        names.put("CLIENT_LOGS_DIRECTORY", new int[] {452, 1});
        names.put("COMM_UNIT_DEVICE_TYPE", new int[] {250, 1});
        names.put("CURRENT_COMM_MODE", new int[] {985, 2});
        names.put("EXT_DEV_COMM_TYPE", new int[] {464, 1});
        names.put("FTP_LOGS_STATUS", new int[] {484, 1});
        names.put("HAS_SATELLITE_SIGNAL", new int[] {987, 2});
        names.put("HAS_UPDATE_PENDING", new int[] {40000, 1});
        names.put("HOM_WIFI_SERIAL_DEV_FW_VERSIONLIST", new int[] {505, 1});
        names.put("HW_CONTROL_DISABLE", new int[] {248, 1});
        names.put("ICCID1", new int[] {230, 1});
        names.put("IGNITION_STATUS", new int[] {1072, 2});
        names.put("IMEI1", new int[] {609, 1});
        names.put("LAST_CELL_CONNECTION_STATUS", new int[] {1054, 2});
        names.put("LAST_SAT_CONNECTION_STATUS", new int[] {1055, 2});
        names.put("LOCAL_DISABLE_VPN_COMMUNICATION", new int[] {1068, 2});
        names.put("LOCAL_DISABLE_WIFI_COMMUNICATION", new int[] {1023, 2});
        names.put("OUT_OF_BAND_MSG_PATH", new int[] {1039, 2});
        names.put("PHONE_PROVIDER_NAME", new int[] {1016, 2});
        names.put("PROXY_APPS_ON_WHITE_LIST", new int[] {402, 1});
        names.put("SERVER_IP1", new int[] {86, 1});
        names.put("SERVER_PORT1", new int[] {143, 1});
        names.put("SERVICE_VERSION", new int[] {604, 1});
        names.put("TIMEOUT_SEND_CELLULAR_MSG", new int[] {1013, 2});
        names.put("UC_ADDRESS", new int[] {686, 1});
        names.put("UC_STATUS", new int[] {965, 2});
        names.put("UC_SUBTYPE", new int[] {683, 1});
        names.put("USER_INTERFACE_VERSION", new int[] {606, 1});
        names.put("VPN_CONNECTION_STATUS", new int[] {1069, 2});
        names.put("WIFI_CONVERTER_SERIAL_NUMBER", new int[] {377, 1});
        names.put("WIFI_IP_ADDRESS", new int[] {219, 1});
        names.put("WIFI_SERIAL_DEV_FIRMWARE_VERSION", new int[] {505, 1});
        for (int[] key : names.values()) {
            // Each parameter holds number times 10 plus list as text, for example IS_BAPTIZED as
            // "9862". A reply taken from the wrong parameter shows a different number.
            ParamStore.writeString(key[0], key[1], String.valueOf(key[0] * 10 + key[1]));
        }
        // Parameter 962 list 2 gets the current time in seconds and 1024 list 2 a fixed one.
        // LAST_CELL_COMM_TIME and LAST_SAT_COMM_TIME answer them as dd/MM/yy HH:mm:ss, so
        // 1700000000 s is checked as the date of 1_700_000_000_000 ms.
        long now = Clock.currentTimeMillis() / 1000L;
        ParamStore.writeString(962, 2, String.valueOf(now));
        ParamStore.writeString(1024, 2, "1700000000");
        try {
            for (Map.Entry<String, int[]> name : names.entrySet()) {
                int[] key = name.getValue();
                // The assertion message names the parameter, so a failure shows which name
                // answered wrongly.
                assertEquals(name.getKey(), String.valueOf(key[0] * 10 + key[1]), getParam(name.getKey()));
            }
            SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
            assertEquals(format.format(new Date(now * 1000L)), getParam("LAST_CELL_COMM_TIME"));
            assertEquals(format.format(new Date(1_700_000_000_000L)), getParam("LAST_SAT_COMM_TIME"));
            // Current mode 9852 is not "0" and the last cellular contact is recent
            assertEquals("true", getParam("HAS_CELLULAR_SIGNAL"));
            // An unknown name answers with the INVALID text in param3 instead of failing the
            // request.
            assertEquals(INVALID, getParam("NOPE"));
        } finally {
            // The settings live on in memory after the test's database
            ParamStore.writeString(1039, 2, "");
        }
    }

    @Test
    public void setParamStoresAndReadsBackButNotTheDeviceTypeWhileBaptized() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each of the four names accepts "5" and answers "OK". The poll interval and cellular
        // timeout are then read back from 1015 and 1013 of list 2.
        for (String name : new String[] {"ALT_COMM_DEVICE_POLL_INTERVAL_S", "LOCAL_DISABLE_VPN_COMMUNICATION",
                "LOCAL_DISABLE_WIFI_COMMUNICATION", "TIMEOUT_SEND_CELLULAR_MSG"}) {
            assertEquals(name, "OK", setParam(name, "5"));
        }
        assertEquals("5", ParamStore.readString(1015, 2));
        assertEquals("5", ParamStore.readString(1013, 2));
        // OUT_OF_BAND_MSG_PATH accepts a directory under filesDir. It is emptied right after
        // because the setting stays in memory past this test.
        String oobDir = new File(app.getFilesDir(), "oob").getAbsolutePath();
        assertEquals("OK", setParam("OUT_OF_BAND_MSG_PATH", oobDir));
        ParamStore.writeString(1039, 2, "");

        // WIFI_SSID writes both parameter 218 list 1 and the "ssid" option in OptionStore.
        assertEquals("OK", setParam("WIFI_SSID", "Truck-7"));
        assertEquals("Truck-7", ParamStore.readString(218, 1));
        assertEquals("Truck-7", OptionStore.option(1, "ssid", "", app));

        // Parameter 986 list 2 is the one IS_BAPTIZED reads. At "1", EXT_DEV_COMM_TYPE is refused
        // with a message and 464 keeps "1". At "0" the change goes through and reaches
        // ServiceSettings as the integer 2.
        ParamStore.writeString(464, 1, "1");
        ParamStore.writeString(986, 2, "1");
        assertEquals("UC is baptized and unable to change external device communication type. Please debaptize it and try again.",
                setParam("EXT_DEV_COMM_TYPE", "2"));
        assertEquals("1", ParamStore.readString(464, 1));
        ParamStore.writeString(986, 2, "0");
        assertEquals("OK", setParam("EXT_DEV_COMM_TYPE", "2"));
        assertEquals(Integer.valueOf(2), ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.getValue());
    }

    @Test
    public void positionRequestsReturnTheStoredRows() throws Exception {
        // Two last-position rows with source types 0 and 1. Only the type-1 row has the
        // coordinates and time checked below.
        PositionDao positions = DaoFactory.getPositionDao();
        BusPositionLast cell = new BusPositionLast();
        cell.setSourceType(0);
        cell.setLatitude(1);
        positions.insert(cell);
        BusPositionLast satellite = new BusPositionLast();
        satellite.setSourceType(1);
        satellite.setLatitude(-23500000);
        satellite.setLongitude(-46600000);
        satellite.setPositionTime(new Date(1_700_000_000_000L));
        positions.insert(satellite);
        List<Long> codes = new ArrayList<>();
        // Three history rows copied from the type-1 position with statuses 1, 2 and 1. Their
        // generated codes are kept in insertion order.
        for (int status : new int[] {1, 2, 1}) {
            BusPositionHistory history = new BusPositionHistory(satellite);
            history.setNumMsgStatus(status);
            DaoFactory.histories().insert(history);
            codes.add(history.getCode());
        }

        // Argument 1 selects the source-type-1 row, so latitude is -23500000 rather than the other
        // row's 1.
        JsonObject last = client.requestJson(WsClient.frame("REQ_GET_POSITION_LAST", 1)).getAsJsonObject("param4");
        assertEquals(-23500000, last.get("latitude").getAsInt());
        assertEquals(1, last.get("sourceType").getAsInt());
        assertEquals(1_700_000_000_000L, last.get("positionTime").getAsLong());

        // With arguments 0 and 1 the list holds the two status-1 rows, first and third in that
        // order, and leaves out the status-2 row. The count request with 1 answers "2" as a
        // string.
        JsonArray list = client.requestJson(WsClient.frame("REQ_POSITION_HISTORY_LIST", 0, 1)).getAsJsonArray("param4");
        assertEquals(2, list.size());
        assertEquals((long) codes.get(0), list.get(0).getAsJsonObject().get("code").getAsLong());
        assertEquals((long) codes.get(2), list.get(1).getAsJsonObject().get("code").getAsLong());
        assertEquals(1, list.get(1).getAsJsonObject().get("numMsgStatus").getAsInt());
        assertEquals("2", client.requestJson(WsClient.frame("REQ_POSITION_HISTORY_COUNT", 1)).get("param4").getAsString());
    }

    @Test
    public void statusRequestsAnswerFromTheDeviceAndTheDatabase() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow Wi-Fi percentage is 0.4, so the expected Wi-Fi level is "40".
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setRssi(-70);
        shadowOf(wifi).setNetworkId(3);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ShadowWifiManager.setSignalLevelInPercent(0.4f);
        String wifiLevel = "40";
        // The cell reply scales the LTE level by 25, so levels 0 to 4 answer 0 to 100.
        SignalStrength cell = SignalStrengthBuilder.newBuilder().setCellSignalStrengths(
                List.of(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).setRssi(-60).build())).build();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(cell);
        String cellLevel = String.valueOf(cell.getLevel() * 25);

        assertEquals(wifiLevel, client.requestJson(WsClient.frame("REQ_WIFI_SIGNAL")).get("param4").getAsString());
        assertEquals(cellLevel, client.requestJson(WsClient.frame("REQ_CELL_SIGNAL")).get("param4").getAsString());

        // With no position stored yet the checklist still answers, its last position empty
        assertEquals("", client.requestJson(WsClient.frame("REQ_GET_CHECKLIST")).getAsJsonArray("param4")
                .get(0).getAsJsonObject().get("param6").getAsString());
        // A position at 1_700_000_000_000 ms, GPS fix 1, version and serial parameters and
        // parameter 1024 list 2. The checklist then shows that instant in param6 and param7, the
        // version from 604 list 1 in param13 and the serial from 605 list 1 in param16.
        BusPositionLast fix = new BusPositionLast();
        fix.setSourceType(0);
        fix.setPositionTime(new Date(1_700_000_000_000L));
        DaoFactory.getPositionDao().insert(fix);
        ParamListener.gpsFixStatus.setValue(1);
        ParamStore.writeString(604, 1, "1.4.02");
        ParamStore.writeString(605, 1, "SN-1");
        ParamStore.writeString(1024, 2, "1700000000");
        JsonObject checklist = client.requestJson(WsClient.frame("REQ_GET_CHECKLIST")).getAsJsonArray("param4")
                .get(0).getAsJsonObject();
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        assertEquals(wifiLevel, checklist.get("param2").getAsString());
        assertEquals(cellLevel, checklist.get("param4").getAsString());
        assertEquals("1", checklist.get("param5").getAsString());
        assertEquals(format.format(new Date(1_700_000_000_000L)), checklist.get("param6").getAsString());
        assertEquals(format.format(new Date(1_700_000_000_000L)), checklist.get("param7").getAsString());
        assertEquals("1.4.02", checklist.get("param13").getAsString());
        assertEquals("SN-1", checklist.get("param16").getAsString());
        // param17 always answers the fixed text "not implemented".
        assertEquals("not implemented", checklist.get("param17").getAsString());

        // The unit's clock, with the offset of the server's clock sync
        Clock.setOffset(new Date(1_000_000_000_000L).getTime() - System.currentTimeMillis());
        // The offset makes Clock read 1_000_000_000_000 ms, which falls in 2001, so the date reply
        // ends with that year.
        assertTrue(client.requestJson(WsClient.frame("REQ_GET_CURRENT_DATE")).get("param4").getAsString().endsWith("2001"));
    }

    @Test
    public void maintenanceRequestsSetTheLogExportFilesAndListForms() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Settings are loaded and the log-level listener added so REQ_CONFIG_SERVICE_LOG reaches
        // CommLog. The log directory is set under filesDir, so ATMobCommLog.txt can be read here.
        ServiceSettings.load();
        ServiceSettings.addListener(CommLog.logLevelListener);
        CommLog.configure("jATMobileCommSvc");
        CommLog.getLogger().setDirectory(app.getFilesDir().getAbsolutePath() + File.separator);
        File log = new File(app.getFilesDir(), "ATMobCommLog.txt");
        // Arguments false, 3, "2" turn logging off: the file gets "*** Log disabled!" and a later
        // entry is not written. The same frame with true turns it back on.
        JsonObject reply = client.requestJson(WsClient.frame("REQ_CONFIG_SERVICE_LOG", false, 3, "2"));
        assertEquals("OK", reply.get("param4").getAsString());
        CommLog.log(1L, "hidden");
        assertTrue(read(log).contains("*** Log disabled!"));
        assertFalse(read(log).contains("hidden"));
        client.requestJson(WsClient.frame("REQ_CONFIG_SERVICE_LOG", true, 3, "2"));
        CommLog.log(1L, "shown");
        assertTrue(read(log).contains("shown"));

        // Logs and database as the service keeps their paths; the service zips them (event 20)
        ServiceSettings.LOG_FILE_PATH.setValue(log.getAbsolutePath());
        String db = app.getDatabasePath("jATMobileComm.sqlite").getAbsolutePath();
        ServiceSettings.DATABASE_PATH.setValue(db);
        List<String> export = new ArrayList<>();
        // Event 20 is recorded as mode, keep, file list and zip path. The listener then answers
        // with event 21 from a new thread.
        service.addListener(20, (event, mode, keep, files, zip) -> {
            export.add(mode + " " + keep + " " + files + " " + zip);
            new Thread(() -> service.send(21, 0L, null, null, null)).start();
        });
        // Operation 7 with 1, the zip path and 5000 gives one event 20 with mode 1 and keep 0. Its
        // file list joins with "|" the log, the database and NanoServerLog.txt in filesDir.
        reply = client.requestWithNotification(WsClient.frame("REQ_FILE_OPERATION", 7, 1, "/sdcard/LogFiles/unit.zip", 5000));
        assertEquals("OK", reply.get("param4").getAsString());
        String nanoLog = new File(app.getFilesDir(), "NanoServerLog.txt").getAbsolutePath();
        assertEquals(List.of("1 0 " + log.getAbsolutePath() + "|" + db + "|" + nanoLog + " /sdcard/LogFiles/unit.zip"), export);

        // The form group DAO is fetched before forms are added. Three forms go into group 9, the
        // third with type 2 and the others with type 1.
        DaoFactory.getFormGroupDao();
        for (int number = 1; number <= 3; number++) {
            BusForm form = new BusForm();
            form.setNumber(number);
            form.setType(number == 3 ? 2 : 1);
            form.setCodeFormGroup(9L);
            form.setDefinition("form " + number);
            DaoFactory.getFormDao().add(form);
        }
        // With true all three forms are listed. With false, group 9 and type 2 return only form 3.
        assertEquals(3, client.requestJson(WsClient.frame("REQ_FORM_LIST", true, 0, 0)).getAsJsonArray("param4").size());
        JsonArray typed = client.requestJson(WsClient.frame("REQ_FORM_LIST", false, 9, 2)).getAsJsonArray("param4");
        assertEquals(1, typed.size());
        assertEquals("form 3", typed.get(0).getAsJsonObject().get("definition").getAsString());
    }

    private String getParam(String name) throws InterruptedException {
        // Sends an empty JSON object as the argument. The reply must name the PARAMETER category
        // and echo the request name before param3 is returned.
        JsonObject reply = client.requestJson(WsClient.frame("GET_PARAM_" + name, new JsonObject()));
        assertEquals("PARAMETER", reply.get("param1").getAsString());
        assertEquals("GET_PARAM_" + name, reply.get("param2").getAsString());
        return reply.get("param3").getAsString();
    }

    private String setParam(String name, String value) throws InterruptedException {
        // Returns param3 unchecked: "OK" or the server's refusal text.
        return client.requestJson(WsClient.frame("SET_PARAM_" + name, value)).get("param3").getAsString();
    }

    private static String read(File file) throws Exception {
        // Reads the whole log file again on each call, so entries written since the last read are
        // seen.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
