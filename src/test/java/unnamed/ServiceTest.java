package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.PowerManager;

import br.com.dormevex.activities.MainActivity;
import br.com.dormevex.jatprotocols.aap.AapPduCmuMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;
import br.com.dormevex.jatmobilecommsvc.R;
import br.com.dormevex.service.ATMobileCommSvc;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

/** The service through ATMobileCommSvc. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own ServiceRun and nothing
     * held here carries over.
     */
    private final ServiceRun run = new ServiceRun();

    @After
    public void tearDown() {
        // When the starter never finished its setup, destroy only stops and releases the local
        // server, because onDestroy would wait for its thread without limit.
        run.destroy();
    }

    @Test
    public void startPostsTheNotificationServesTheLocalPortAndSignsOn() throws Exception {
        run.allow(true).server();
        ATMobileCommSvc svc = run.start();
        MobileCommStarter starter = run.awaitStarted();

        // The notice must use id 1338 and the normal icon; the error case below checks the error
        // icon instead.
        assertEquals(1338, shadowOf(svc).getLastForegroundNotificationId());
        assertEquals(R.drawable.ic_android_black_24dp, shadowOf(svc).getLastForegroundNotification().getSmallIcon().getResId());
        // The connection throws an IOException unless the local server is already listening on
        // 8081.
        new Socket("127.0.0.1", 8081).close();
        // The database is open at the app's schema version, registered for the local apps
        assertEquals(DatabaseUpdater.APP_DB_VERSION, new DatabaseUpdater(run.app, starter.database).getDbVersion());
        // assertSame proves that the registry hands local apps the starter's own connection
        // instance, not a copy.
        assertSame(starter.sqlConnection, DbAccessRegistry.getSession("br.com.dormevex.jatmobilecommsvc"));
        // The settings come from it
        assertEquals(Long.valueOf(ServiceRun.UNIT), ServiceSettings.UNIT_ID.getValue());
        ServiceRun.await(() -> run.server.count(10) == 1 && starter.facade.getCommManager().cellSender.isConnected(), 20000, "the sign-on");
    }

    @Test
    public void localAppsAndTheServerExchangeMessagesThroughTheService() throws Exception {
        run.allow(true).server();
        run.start();
        CommManager core = run.awaitStarted().facade.getCommManager();
        // The client connects only after the sign-on, so the PDU below goes over a live link.
        ServiceRun.await(() -> core.cellSender.isConnected(), 20000, "the sign-on");
        WsClient client = WsClient.connect();
        try {
            client.request("{\"param1\":\"REQ_GET_CURRENT_DATE\"}");
            AapPduCmuMessage pdu = new AapPduCmuMessage();
            pdu.Gmn.setNumber(77001L);
            pdu.Subject.setText("from the base");
            pdu.Payload.setText("hello");
            run.server.deliver(pdu);
            // nextFrame skips all other frames until a NOTIFICATION with second parameter "22"
            // arrives.
            JsonObject unread = nextFrame(client, "NOTIFICATION", "22");
            assertEquals(3, unread.get("param3").getAsInt());
            // The notified code must equal the code of the first stored message, so the delivered
            // PDU was saved before the notice went out.
            assertEquals(DaoFactory.messages().selectAll().get(0).getCode(), Long.valueOf(unread.get("param4").getAsLong()));

            JsonObject param2 = new JsonObject();
            // The message field holds JSON encoded as a string, not a nested object.
            param2.addProperty("message", "{\"subject\":\"Hi\",\"body\":\"to the base\",\"subtype\":0}");
            client.send(WsClient.frame("SEND_MESSAGE", param2));
            assertEquals("Message Received.", nextFrame(client, "SEND_MESSAGE", null).get("param3").getAsString());
            ServiceRun.await(() -> run.server.inbox().stream().anyMatch(sent -> sent instanceof AapPduCmuMessage
                    && "Hi".equals(((AapPduCmuMessage) sent).Subject.getText())), 20000, "the message at the server");
        } finally {
            // The extra client is closed in finally, so a failed assertion does not leave its
            // socket open.
            client.close();
        }
    }

    /** The next frame with that first parameter (and second, when given), passing over the others. */
    private static JsonObject nextFrame(WsClient client, String param1, String param2) throws InterruptedException {
        // The loop has no limit of its own; it ends only on a match or when nextJson throws.
        while (true) {
            JsonObject frame = client.nextJson();
            if (param1.equals(frame.get("param1").getAsString())
                    && (param2 == null || param2.equals(frame.get("param2").getAsString()))) {
                return frame;
            }
        }
    }

    @Test
    public void withoutPermissionsTheErrorNoticeOpensTheScreenInstead() {
        run.allow(false);
        ATMobileCommSvc svc = run.start();

        Notification notice = shadowOf(svc).getLastForegroundNotification();
        assertEquals(R.drawable.ic_error_black_24dp, notice.getSmallIcon().getResId());
        assertEquals(run.app.getString(R.string.permission_status), notice.extras.getString(Notification.EXTRA_TEXT));
        Intent onNotice = shadowOf(notice.contentIntent).getSavedIntent();
        // The notice's pending intent carries the action that was refused, so tapping it can
        // replay Start.
        assertEquals(ServiceRun.ACTION + "Start", onNotice.getStringExtra("calledIntent"));
        // Two activity starts are expected in this order: the first carries Start and the second
        // Initialize.
        for (String action : new String[]{"Start", "Initialize"}) {
            Intent opened = shadowOf(run.app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(ServiceRun.ACTION + action, opened.getStringExtra("calledIntent"));
        }
        // Without permissions no starter is ever created.
        assertNull(svc.mobileCommStarter);
    }

    @Test
    public void stopSignsOffAndRemovesTheNotificationAndStartBringsBoth() throws Exception {
        run.allow(true).server();
        ATMobileCommSvc svc = run.start();
        MobileCommStarter starter = run.awaitStarted();
        CommManager core = starter.facade.getCommManager();
        ServiceRun.await(() -> core.cellSender.isConnected(), 20000, "the sign-on");

        run.command("Stop", 2);
        assertTrue(shadowOf(svc).isForegroundStopped());
        ServiceRun.await(() -> run.server.count(20) == 1, 10000, "the sign-off");
        run.command("Start", 3);
        assertFalse(shadowOf(svc).isForegroundStopped());
        assertEquals(1338, shadowOf(svc).getLastForegroundNotificationId());
        // Start after Stop reuses the same starter, and the count for 10 rises to two.
        assertSame(starter, svc.mobileCommStarter);
        ServiceRun.await(() -> run.server.count(10) == 2 && core.cellSender.isConnected(), 20000, "the second sign-on");
    }

    @Test
    public void restartFollowsItsExtraAndFinalizeThenDestroyEndTheService() throws Exception {
        run.allow(true);
        ATMobileCommSvc svc = run.start();
        MobileCommStarter starter = run.awaitStarted();
        ShadowService shadow = shadowOf(svc);

        // Restart with a Start extra must create a new start thread and keep the service in the
        // foreground.
        Thread firstStart = starter.startThread;
        restart("Start");
        assertFalse(shadow.isForegroundStopped());
        assertNotSame(firstStart, starter.startThread);

        Thread secondStart = starter.startThread;
        // An Initialize extra leaves foreground without stopping the service and keeps the thread
        // from the previous restart.
        restart("Initialize");
        assertTrue(shadow.isForegroundStopped());
        assertFalse(shadow.isStoppedBySelf());
        assertSame(secondStart, starter.startThread);

        // With no DORMEVEX_EXTRA_INTENT extra, the foreground and thread checks come out as in the
        // Initialize case.
        restart(null);
        assertTrue(shadow.isForegroundStopped());
        assertSame(secondStart, starter.startThread);

        run.command("Finalize", 9);
        assertTrue(shadow.isStoppedBySelf());
        // Finalize stops the service using the start id of its own command, 9.
        assertEquals(9, shadow.getStopSelfResultId());
        // The starter has started, so the full onDestroy runs; it clears mainThread and the
        // database and frees 8081.
        run.destroy();
        assertNull(starter.mainThread);
        assertNull(starter.database);
        try {
            new Socket("127.0.0.1", 8081).close();
            fail("8081 still open");
        } catch (IOException expected) {
        }
    }

    @Test
    public void shutdownBroadcastQueuesOneMessageWithTheLastPosition() throws Exception {
        // Rows come in threes (number, type, value); 686 with type 1 is the unit id that appears
        // in the message text.
        run.allow(true).params(50009, 0, 1, 686, 1, 4321);
        // The position is written while the service is not running, and the database is closed
        // again so the service opens it itself.
        TestDb.open();
        BusPositionLast fix = new BusPositionLast();
        fix.setSourceType(1);
        fix.setLatitude(-23550000);
        fix.setLongitude(-46630000);
        fix.setPositionTime(new Date(1_700_000_000_000L));
        fix.setAccuracy(10);
        fix.setAltitude(760f);
        fix.setHeading(90f);
        fix.setSpeed(0);
        DaoFactory.getPositionDao().insert(fix);
        TestDb.close();
        // The static flag would otherwise stay set from an earlier test in the same JVM; the
        // second broadcast must then add no second row.
        ATMobileCommSvc.shutdownHandled = false;
        run.start();
        MobileCommStarter starter = run.awaitStarted();

        run.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        run.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // Idling the main looper runs the broadcast receivers before the query.
        shadowOf(Looper.getMainLooper()).idle();

        Cursor cursor = starter.database.rawQuery("SELECT MSG_BLB_Body, MSG_NUM_PosLatitude, MSG_NUM_PosLongitude,"
                + " MSG_NUM_TransmissionType FROM Message_MSG", null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            String body = new String(cursor.getBlob(0), "ISO-8859-1");
            assertTrue(body, body.matches("O ANDROID AS \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d FOI DESLIGADO COM SUCESSO NA UNIDADE 4321!"));
            assertEquals(-23550000, cursor.getInt(1));
            assertEquals(-46630000, cursor.getInt(2));
            // The coordinates are copied unchanged from the inserted fix, and the transmission
            // type is 1.
            assertEquals(1, cursor.getInt(3));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void parameterChangesReachTheStartersListener() {
        run.allow(true);
        run.start();
        MobileCommStarter starter = run.awaitStarted();
        // The backup monitor may have made one at start
        File backup = new File(run.app.getFilesDir(), "jATMobileComm.sqlite");
        // Deleting any backup made at start lets the next assertion prove that changing 1016 made
        // a new one.
        backup.delete();

        ParamStore.writeString(1016, 2, "other provider");
        assertTrue(backup.delete());
        // A baptism goes through 2 (or 4) to 1; only the change to 1 backs up
        ParamStore.writeString(986, 2, "2");
        assertFalse(backup.exists());
        ParamStore.writeString(986, 2, "1");
        assertTrue(backup.exists());

        // The listener sets this flag synchronously, since the assertion follows the write with no
        // wait.
        assertFalse(starter.physicalConnected);
        ParamStore.writeString(1055, 2, "1");
        assertTrue(starter.physicalConnected);
    }

    @Test
    public void aBackupWithoutLiveDatabaseIsRestoredAndReported() throws Exception {
        run.allow(true).params(686, 1, 4321);
        File live = run.app.getDatabasePath("jATMobileComm.sqlite");
        File backup = new File(run.app.getFilesDir(), "jATMobileComm.sqlite");
        // After the rename only the backup exists, so at start the service must restore it and
        // record one message about the restore.
        assertTrue(live.renameTo(backup));
        run.start();
        MobileCommStarter starter = run.awaitStarted();

        Cursor cursor = starter.database.rawQuery("SELECT MSG_BLB_Body FROM Message_MSG", null);
        try {
            assertEquals(1, cursor.getCount());
            cursor.moveToFirst();
            String body = new String(cursor.getBlob(0), "ISO-8859-1");
            assertTrue(body, body.matches("O BANCO DE DADOS DE \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d FOI RESTAURADO COM SUCESSO NA UNIDADE 4321!"));
        } finally {
            cursor.close();
        }
    }

    @Test
    public void exportZipsTheLogAndTheDatabase() throws Exception {
        run.allow(true);
        run.start();
        MobileCommStarter starter = run.awaitStarted();
        File log = new File(run.app.getFilesDir(), "ATMobCommLog.txt");
        File db = run.app.getDatabasePath("jATMobileComm.sqlite");
        File zip = new File(run.app.getFilesDir(), "LogFiles/unit.zip");
        List<Long> answers = new CopyOnWriteArrayList<>();
        // On -1, whose removal leaves the local server's own listener of 21 in place
        ServerConnection.addClientListener(-1, (event, key, value, text, extra) -> {
            if (event == 21) {
                answers.add(key);
            }
        });
        try {
            // The input paths are joined with "|".
            assertTrue(DbAccess.exportFiles(20, 0L, 1L, log.getAbsolutePath() + "|" + db.getAbsolutePath(), zip.getAbsolutePath()));
        } finally {
            // Removing it in finally keeps the listener out of later calls even if the export
            // throws.
            ServerConnection.removeClientListeners(-1);
        }

        // Exactly one answer is expected, with key 0, the same value as the 0L passed to
        // exportFiles.
        assertEquals(Collections.singletonList(0L), answers);
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                names.add(entry.getName());
                assertTrue(entry.getSize() > 0);
            }
        }
        // Entry names are the absolute paths without their leading slash, in the order given.
        assertEquals(Arrays.asList(log.getAbsolutePath().substring(1), db.getAbsolutePath().substring(1)), names);
    }

    @Test
    public void aRestartWithInitializeKeepsOneWakeLockThatDestroyReleases() throws Exception {
        run.allow(true);
        ATMobileCommSvc svc = run.start();
        run.awaitStarted();
        // The lock is captured before the restart so the test can check that destroy releases the
        // first lock too.
        PowerManager.WakeLock first = svc._wakeLock;

        restart("Initialize");
        run.destroy();
        assertFalse(first.isHeld());
    }

    /**
     * Every restart uses start id 5; without an action it adds an unrelated extra, so the intent
     * still has extras but not the one the service reads.
     */
    private void restart(String extra) {
        Intent restart = new Intent(ServiceRun.ACTION + "Restart");
        if (extra != null) {
            restart.putExtra("DORMEVEX_EXTRA_INTENT", ServiceRun.ACTION + extra);
        } else {
            restart.putExtra("other", 1);
        }
        run.controller.withIntent(restart).startCommand(0, 5);
    }
}
