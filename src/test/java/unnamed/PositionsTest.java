/*
 * Feeds GPS fixes through Robolectric's LocationManager shadow into a GpsProvider attached to a
 * fresh comm core. It then runs the core's GpsPositionTracker by hand with doWork and checks the
 * last-position rows, the history rows and queue, the position stored on incoming messages, and
 * the tracker's watchdog fields. Settings are loaded from a test database opened for each test,
 * and the history intervals are set per test. intervalPassed backdates the tracker's own timer
 * instead of waiting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** GPS fixes through Android's LocationManager into the last position, the history and the messages. */
@RunWith(RobolectricTestRunner.class)
public class PositionsTest {

    private LocationManager locationManager;
    private CommManager core;
    private GpsPositionTracker tracker;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions are granted and the provider enabled before GpsProvider is created at the
        // end of setUp.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        TestDb.open();
        // A clock synced to a stand-in by an earlier test would shift the aging
        Clock.setOffset(0L);
        ServiceSettings.load();
        core = new CommManager("x");
        tracker = core.gpsTracker;
        // The tracker reads its fixes from this provider; the tests only ever call tracker.doWork
        // themselves.
        core.setGpsProvider(new GpsProvider(app));
    }

    @After
    public void tearDown() {
        ServiceSettings.clearListeners();
        TestDb.close();
    }

    private void fix(double latitude, double longitude, long time) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(time);
        location.setSpeed(10f);
        location.setAccuracy(5f);
        // The provider delivers at most one fix a second (minTime 1000 ms).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Stamped with the elapsed time after the one-second idle, so each simulated fix carries a
        // later stamp than the one before.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(location);
        // Runs the main looper so the listener receives the fix before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static BusPositionLast lastRow(int sourceType) {
        // Scans every last-position row for the given source type and returns null when none
        // matches.
        for (BusPositionLast row : DaoFactory.getPositionDao().list(null, false)) {
            if (row.getSourceType().intValue() == sourceType) {
                return row;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<BusPositionHistory> historyRows() {
        return DaoFactory.histories().select(new BusPositionHistory(), false);
    }

    /** Interval elapsed: the next tick may record again. */
    private void intervalPassed() {
        // Backdates the last history time by two seconds, so the next doWork treats the interval
        // set by these tests as elapsed.
        tracker.lastHistoryNanos = System.nanoTime() - 2_000_000_000L;
    }

    @Test
    public void fixUpdatesLastPositionOfSourceZeroWithAging() {
        ServiceSettings.CELL_HISTORY_INTERVAL_ON.setValue(0);
        ServiceSettings.CELL_HISTORY_INTERVAL_IDLE.setValue(0);
        long fixTime = System.currentTimeMillis() - 30_000L;
        // The fix is 30 s old, and the row's aging is expected to be its age in seconds.
        fix(-23.55, -46.633, fixTime);

        tracker.doWork();

        BusPositionLast row = lastRow(0);
        // Degrees become millionths: -23.55 gives -23550000.
        assertEquals(Integer.valueOf(-23550000), row.getLatitude());
        assertEquals(Integer.valueOf(-46633000), row.getLongitude());
        assertEquals(fixTime / 1000, row.getPositionTime().getTime() / 1000);
        // The fix's 10 m/s is 36 km/h, expected here as 360.
        assertEquals(360, row.getSpeed().intValue());
        // 30 s of age plus up to 2 s of test run time.
        assertTrue("aging " + row.getAging(), row.getAging() >= 30 && row.getAging() <= 32);
        // The tick leaves two last-position rows; only source type 0 is checked.
        assertEquals(2, DaoFactory.getPositionDao().list(null, false).size());

        // A second fix within 5 s is held for a later tick.
        fix(-23.56, -46.633, fixTime + 1000);
        tracker.doWork();
        assertEquals(Integer.valueOf(-23550000), lastRow(0).getLatitude());
    }

    @Test
    public void historyRowsAtIntervalSkipRepeatsAndFollowTheMode() {
        // History interval 1 with repeat skipping on, so an unchanged fix must not add a row.
        ServiceSettings.CELL_HISTORY_INTERVAL_ON.setValue(1);
        ServiceSettings.IGNORE_REPEATED_POSITIONS.setValue(1);
        fix(-23.55, -46.633, System.currentTimeMillis());

        tracker.doWork();
        List<BusPositionHistory> rows = historyRows();
        assertEquals(1, rows.size());
        // The first row is stored with status 1 and reason 1, and it also enters the core's
        // history queue.
        assertEquals(Integer.valueOf(1), rows.get(0).getNumMsgStatus());
        assertEquals(Integer.valueOf(1), rows.get(0).getReason());
        assertEquals(Integer.valueOf(-23550000), rows.get(0).getLatitude());
        assertEquals(1, core.getPositionHistoryQueue().size());

        // The same fix again: skipped, and the screen is woken.
        intervalPassed();
        tracker.doWork();
        assertEquals(1, historyRows().size());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        // A moved latitude at a later time does add a second row.
        fix(-23.56, -46.633, System.currentTimeMillis() + 1000);
        intervalPassed();
        tracker.doWork();
        assertEquals(2, historyRows().size());

        // Satellite mode (985,2) = 2: the satellite intervals apply, here none.
        ServiceSettings.SAT_HISTORY_INTERVAL_ON.setValue(0);
        ServiceSettings.SAT_HISTORY_INTERVAL_IDLE.setValue(0);
        // In the new mode the satellite intervals, both 0, apply, so the next fix adds no row.
        core.transmitState.setMode(2);
        fix(-23.57, -46.633, System.currentTimeMillis() + 2000);
        intervalPassed();
        tracker.doWork();
        assertEquals(2, historyRows().size());
    }

    @Test
    public void incomingAndOwnMessagesCarryTheLatestPosition() {
        CommFacade facade = new CommFacade();
        // The facade is handed this core directly, so it reads the same last position the provider
        // updates.
        facade.commManager = core;

        // First run: no fix yet, the last position is the placeholder.
        BusPositionLast none = new BusPositionLast();
        facade.loadLastPosition(none);
        // With no fix yet, loadLastPosition still fills in a time rather than leaving it null.
        assertNotNull(none.getPositionTime());

        long fixTime = System.currentTimeMillis() - 10_000L;
        // No doWork follows: the facade and the message queue see this fix without a tracker tick.
        fix(-23.55, -46.633, fixTime);

        BusPositionLast own = new BusPositionLast();
        facade.loadLastPosition(own);
        assertEquals(Integer.valueOf(-23550000), own.getLatitude());
        assertEquals(fixTime / 1000, own.getPositionTime().getTime() / 1000);

        BusMessage incoming = new BusMessage();
        incoming.setGmn(77L);
        incoming.setIsOutOfBandMessage(false);
        incoming.setSubtype(0);
        // The incoming message is stamped on arrival with the latest fix's coordinates and time.
        assertTrue(core.getMessageQueue().sendMessage(incoming));
        BusMessage pattern = new BusMessage();
        pattern.setGmn(77L);
        BusMessage stored = (BusMessage) DaoFactory.messages().selectAll(pattern, false).get(0);
        assertEquals(Integer.valueOf(-23550000), stored.getPosLatitude());
        assertEquals(Integer.valueOf(-46633000), stored.getPosLongitude());
        assertEquals(fixTime / 1000, stored.getPosTime().getTime() / 1000);
    }

    @Test
    public void watchdogAsksKnoxToTurnGpsOnAndRestartsAStaleGps() {
        ServiceSettings.CELL_HISTORY_INTERVAL_ON.setValue(0);
        ServiceSettings.CELL_HISTORY_INTERVAL_IDLE.setValue(0);
        // With the GPS provider off, the first tick only marks the outage as pending.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        tracker.doWork();
        assertTrue(tracker.gpsOffPending);
        // Backdating the outage start by 5 s makes the next tick act on the outage.
        tracker.gpsOffStartMs -= 5000L;
        tracker.doWork();
        // The Knox location policy refuses without a licence: the next try waits 3 minutes.
        assertFalse(tracker.gpsOffPending);
        assertEquals(180000L, tracker.retryDelayMs);

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The GPS is marked as started 301 s ago. Being past 300 s, the tick restarts it and moves
        // gpsOnStartNanos forward by more than 300 s.
        long stale = System.nanoTime() - 301_000_000_000L;
        tracker.gpsOnStartNanos = stale;
        tracker.doWork();
        assertTrue(tracker.gpsOnStartNanos > stale + 300_000_000_000L);
    }
}
