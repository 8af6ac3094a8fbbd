/*
 * Exercises the settings layer over the database that TestDb provisions and registers before each
 * test. It covers ServiceSettings loading from and saving to ParamStore rows, the change events
 * those writes raise, and direct ParamStore and DbAccess reads and writes. It also checks how
 * ServerConnection routes events between the service and the apps, and OptionStore's
 * shared-preference options. Listener registration goes through static methods, so setUp clears it
 * and tearDown closes the database, keeping one test's listeners and session out of the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import br.com.dormevex.atmobcomm.businessobjects.BusParameter;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Settings load, persist and report changes; the parameter store; the UI options. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Each callback is recorded as "number,type=value", so assertions can compare the exact
     * sequence and count of events.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * One shared instance is registered twice below; a single entry per write then shows that a
     * duplicate registration is not called twice.
     */
    private final ServiceSettings.ParameterListener recorder = new ServiceSettings.ParameterListener() {
        @Override
        public void onParameterChanged(int number, int type, String value) {
            events.add(number + "," + type + "=" + value);
        }
    };

    /**
     * The database is opened and registered first, so every settings call in a test runs against
     * the provisioned file.
     */
    @Before
    public void setUp() {
        TestDb.open();
        ServiceSettings.clearListeners();
    }

    @After
    public void tearDown() {
        TestDb.close();
    }

    @Test
    public void loadTakesStoredRowsElseDefaults() {
        // The stored row is written before the in-memory value 5 is set, so load has to prefer the
        // stored "2". The settings with no stored row come back as their defaults: 2, null and 63.
        ParamStore.setValue(464, 1, "2");
        ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.setValue(5);
        ServiceSettings.load();
        assertEquals(Integer.valueOf(2), ServiceSettings.EXTERNAL_DEVICE_COMM_TYPE.getValue());
        assertEquals(Integer.valueOf(2), ServiceSettings.APP_CONTROL_MODE.getValue());
        assertNull(ServiceSettings.LAST_SATELLITE_COMM.getString());
        assertEquals(Integer.valueOf(63), AppSettings.logMask.get());
    }

    @Test
    public void setStoresAndANewLoadReadsItBack() {
        ServiceSettings.load();
        // set() persists while setValue() only changes memory, so the second load replaces "memory
        // only" with the stored "x", which is also readable straight from row 605/1.
        ServiceSettings.serialDb.set("x");
        ServiceSettings.serialDb.setValue("memory only");
        ServiceSettings.load();
        assertEquals("x", ServiceSettings.serialDb.getText());
        assertEquals("x", ParamStore.readString(605, 1));
    }

    @Test
    public void storedChangesReachEveryListenerOnce() {
        ServiceSettings.load();
        ServiceSettings.addListener(recorder);
        ServiceSettings.addListener(recorder);

        // A write through the store alone updates the matching Setting and raises one event, and
        // the lower-case and upper-case names are the same object.
        ParamStore.writeString(986, 2, "1");
        assertEquals(List.of("986,2=1"), events);
        assertEquals(Integer.valueOf(1), ServiceSettings.baptismStatus.get());
        assertSame(ServiceSettings.BAPTISM_STATUS, ServiceSettings.baptismStatus);

        // Rewriting the same value and writing a non-numeric value raise nothing, and the setting
        // keeps 1.
        ParamStore.writeString(986, 2, "1");
        ParamStore.writeString(986, 2, "not a number");
        assertEquals(1, events.size());
        assertEquals(Integer.valueOf(1), ServiceSettings.BAPTISM_STATUS.getValue());

        // A parameter without a Setting still fires; saving a Setting changed in memory fires too.
        ServiceSettings.setParameter(null, 1016, 2, "Operator");
        // setValue alone raises no event; only the save that writes row 466/1 adds "466,1=13",
        // which gives exactly three entries.
        ServiceSettings.MOBILE_NETWORK_TYPE.setValue(13);
        ServiceSettings.MOBILE_NETWORK_TYPE.save();
        assertEquals(List.of("986,2=1", "1016,2=Operator", "466,1=13"), events);

        // A reload that finds another stored value fires; one that finds the same does not.
        ServiceSettings.TIME_ZONE_ID.reload();
        // Reloading a row not yet stored returns 0. Saving the row and then a reload that finds
        // memory set to "old" each add one event, taking the count from three to five. The reload
        // returns 1 and restores the stored address.
        ParamManager params = DaoFactory.parameters();
        BusParameter row = new BusParameter();
        row.setNumber(219);
        row.setType(1);
        row.setValue("10.0.0.9");
        assertEquals(0, ParamStore.reload(row));
        ParamStore.save(row);
        ServiceSettings.EXTERNAL_DEVICE_IP.setValue("old");
        assertEquals(1, params.reload(row));
        assertEquals("10.0.0.9", ServiceSettings.EXTERNAL_DEVICE_IP.getString());
        assertEquals(5, events.size());
    }

    @Test
    public void parameterStoreUsesTheRegisteredDatabase() {
        // A missing row reads as "" through getValue and as 0 through readInt. After DbAccess
        // writes 1700000000, both readers return it as a long.
        assertEquals("", ParamStore.getValue(481, 1));
        assertEquals(0L, ParamStore.readInt(962, 2));
        DbAccess.updateParameter(962, 2, "1700000000");
        assertEquals(1_700_000_000L, ParamStore.readInt(962, 2));
        assertEquals(Long.valueOf(1_700_000_000L), DbAccess.selectNumber(962, 2));

        // Another registration of the same file is used from then on.
        SqlConnectionImpl other = new SqlConnectionImpl(SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("jATMobileComm.sqlite").getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READWRITE));
        // A new init on the same file replaces the registered session, and the new session sees
        // the value the first one wrote.
        ParamStore.init("br.com.dormevex.jatmobilecommsvc", other);
        assertSame(other, ParamStore.getSession());
        assertEquals("1700000000", ParamStore.readString(962, 2));

        // Events from the apps reach the service side only; the service's reach the apps only.
        List<String> service = new ArrayList<>();
        List<String> apps = new ArrayList<>();
        // The listener registered on the connection with -1 gets the event that
        // ParamStore.notifyChange sends for 12. The static client listener for 12 gets what
        // connection.send sends. After stop(0), notifyChange returns false.
        ServerConnection connection = new ServerConnection();
        connection.addListener(-1, (e, k, v, t, x) -> service.add(e + ":" + k));
        ServerConnection.addClientListener(12, (e, k, v, t, x) -> apps.add(e + ":" + k));
        assertTrue(ParamStore.notifyChange(12, 477L, null));
        assertTrue(connection.send(12, 1L, null, null, null));
        assertEquals(List.of("12:477"), service);
        assertEquals(List.of("12:1"), apps);
        connection.stop(0);
        assertFalse(ParamStore.notifyChange(12, 477L, null));
        // The static client listener is removed and the second connection closed, so later tests
        // do not inherit them.
        ServerConnection.removeClientListeners(12);
        other.getDatabase().close();
    }

    @Test
    public void optionsKeepTheirValueWhicheverNameWroteThem() {
        Context context = RuntimeEnvironment.getApplication();
        // A value written with mode 2 reads back with mode 1 through each accessor name and lands
        // under its key in the PREFERENCES shared-preferences file. A key never written returns
        // the supplied default.
        OptionStore.option(2, "k", "show", context);
        assertEquals("show", OptionStore.instance.getValue(1, "k", "", context));
        OptionStore.INSTANCE.put(2, "ssid", "net", context);
        assertEquals("net", OptionStore.getOption(1, "ssid", "", context));
        assertEquals("net", context.getSharedPreferences(OptionStore.PREFERENCES, Context.MODE_PRIVATE).getString("ssid", ""));
        assertEquals("not_show", OptionStore.instance.accessOption(1, "other", "not_show", context));
    }
}
