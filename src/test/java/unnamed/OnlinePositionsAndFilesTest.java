/*
 * Starts the full comm core through CommFacade against a CommServerStandIn and an FtpHost on
 * loopback, then follows position history and file messages until the database rows show them sent
 * or stored. startSignedOn points the unit at the server, waits for sign-on and the first
 * parameter report, and returns the core; the tests then queue history or send and deliver
 * messages and poll with await. Client events are collected through a listener under key -1, and
 * the server's inbox is filtered by PDU class. PositionDispatcher.INSTANCE is shared, so its
 * executor, pending positions and seen codes are reset before each test and its executor is shut
 * down after.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.jatprotocols.aap.AapFieldPosition;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduCmuMessage;
import br.com.dormevex.jatprotocols.aap.AapPduUcLocation;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Position history and file messages through a signed-on session: the core started by CommFacade
 * against the comm-server stand-in, which points file transfers at a real FTP server; both on
 * 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlinePositionsAndFilesTest {

    /**
     * The unit address given to the server, checked below as the source address of sent locations.
     */
    private static final long UNIT = 4321L;

    /**
     * Each event is kept as {event, key, value}; the list is copy-on-write because listener
     * threads add to it while the test thread reads it.
     */
    private final List<Long[]> events = new CopyOnWriteArrayList<>();
    private SqlConnectionImpl session;
    private CommServerStandIn server;
    private FtpHost ftp;
    private File dataPath;
    private CommFacade facade;

    @Before
    public void setUp() throws Exception {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        dataPath = new File(files, "data");
        // Started with port 0; the port it ends up on is read back with getPort and handed to the
        // server for file transfers.
        ftp = FtpHost.start(new File(files, "ftp-home"), "unit", "pw", 0);
        server = new CommServerStandIn(UNIT).start();
        server.setFtp(ftp.getPort(), ftp.user, ftp.password, ftp.home);
        session = TestDb.open();
        // Registered under key -1 and removed under the same key in tearDown.
        ServerConnection.addClientListener(-1, (event, key, value, text, extra) -> events.add(new Long[] {(long) event, key, value}));
        PositionDispatcher.INSTANCE.shutdownExecutor();
        PositionDispatcher.INSTANCE.getPendingPositions().clear();
        PositionDispatcher.INSTANCE.getSeenCodes().clear();
    }

    @After
    public void tearDown() {
        if (facade != null) {
            // facade is set only in startSignedOn, so a test that fails before that has nothing to
            // shut down.
            facade.shutdown();
        }
        PositionDispatcher.INSTANCE.shutdownExecutor();
        server.stop();
        ftp.stop();
        ServerConnection.removeClientListeners(-1);
        ServiceSettings.clearListeners();
        TestDb.close();
    }

    /** The unit pointed at the stand-in; no GPS tracker (cmuSubtype -1): the test queues the history itself. */
    private CommManager startSignedOn() throws InterruptedException {
        // The server's single port is passed for both ports.
        TestDb.pointAtStandIn(UNIT, server.getPort(), server.getPort());
        Application app = RuntimeEnvironment.getApplication();
        facade = new CommFacade();
        facade.init("jATMobileCommSvc", session, null, new CarrierSettings(app, null), app.getFilesDir() + "/", "1.4.02");
        facade.start();
        CommManager core = facade.getCommManager();
        await("signed on", () -> core.cellSender.isConnected());
        // The start's parameter report goes first.
        await("parameter report", () -> server.inbox().size() >= 1);
        return core;
    }

    private static void await(String what, BooleanSupplier condition) {
        // Polls up to 20 s; the text names the wait in the failure message.
        ServiceRun.await(condition, 20000L, what);
    }

    private boolean sawEvent(int event, Long key) {
        for (Long[] e : events) {
            if (e[0] == event && key.equals(e[1])) {
                return true;
            }
        }
        return false;
    }

    private <T extends AapPduClass> List<T> inbox(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (AapPduClass pdu : server.inbox()) {
            if (type.isInstance(pdu)) {
                found.add(type.cast(pdu));
            }
        }
        return found;
    }

    /** Queues n history records (status 1) at once, as the tracker writes them. */
    private static void queueHistory(CommManager core, int n) {
        HistoryWriter history = core.getPositionHistoryQueue();
        // The writer stays locked for the whole batch, so all n records are added before it is
        // released.
        history.lock();
        try {
            for (int i = 0; i < n; i++) {
                PositionFix fix = new PositionFix();
                // Times step back one second per record, oldest first; latitudes step 0.01 degree
                // from -23.0, so with n = 2 the values are -23.0 and -23.01.
                fix.setTime(new Date(System.currentTimeMillis() - 1000L * (n - i)));
                fix.setLatitude(-23.0 - i / 100.0);
                fix.setLongitude(-46.5);
                history.add(PositionMapper.toPositionHistory(fix));
            }
        } finally {
            history.unlock();
        }
    }

    @SuppressWarnings("unchecked")
    private static boolean allHistorySent(int n) {
        List<BusPositionHistory> rows = DaoFactory.histories().select(new BusPositionHistory(), false);
        int sent = 0;
        for (BusPositionHistory row : rows) {
            // A record counts when its status is 2 and its channel 0; the check needs exactly n
            // rows, all of them sent.
            if (row.getNumMsgStatus() == 2 && row.getTransmittedChannel() == 0) {
                sent++;
            }
        }
        return rows.size() == n && sent == n;
    }

    private List<Integer> sentLatitudes() {
        List<Integer> latitudes = new ArrayList<>();
        for (AapPduUcLocation location : inbox(AapPduUcLocation.class)) {
            // Latitude is read back as an integer: -23.0 arrives as -23000000 and -23.01 as
            // -23010000.
            latitudes.add(((AapFieldPosition) location.Position.getValue()).Latitude.toInt());
        }
        return latitudes;
    }

    @Test
    public void pendingHistoryReachesTheServerOneRecordPerSubmittalAndEndsSent() throws Exception {
        CommManager core = startSignedOn();
        // Counted before queuing, so the difference leaves out anything the start itself sent.
        int submittals = server.count(410);
        queueHistory(core, 2);

        await("history sent", () -> allHistorySent(2));
        // Two records give two submittals, one record each, in the order they were queued.
        assertEquals(2, server.count(410) - submittals);
        assertEquals(List.of(-23000000, -23010000), sentLatitudes());
        assertEquals(UNIT, inbox(AapPduUcLocation.class).get(0).SourceAddress.getNumericAddr());
    }

    @Test
    public void heldHistoryLeavesInBatchesOfFiveWhenTheStartupModeIsOne() throws Exception {
        // These parameters are written before the start so the core reads them as it comes up.
        ParamStore.setValue(50030, 0, "9001");
        ParamStore.setValue(9001, 1, "1");
        // Ticks 5 s apart: a tick does not wait for the previous one's sends, and overlapping ticks send twice
        ParamStore.setValue(50029, 0, "1;5;5;5");
        CommManager core = startSignedOn();
        int submittals = server.count(410);
        queueHistory(core, 7);

        await("history sent", () -> allHistorySent(7));
        // Seven held records in batches of five take two submittals: five, then two.
        assertEquals(2, server.count(410) - submittals);
        assertEquals(7, sentLatitudes().size());
    }

    @Test
    public void aLaterFlushOfMoreThanFivePositionsSendsEachOnce() throws Exception {
        ParamStore.setValue(50030, 0, "9001");
        ParamStore.setValue(9001, 1, "1");
        // Limit 10: the first run sends what is held, the next one the 10 queued after it
        ParamStore.setValue(50029, 0, "1;10;5;5");
        CommManager core = startSignedOn();
        // One record is sent and awaited first, so the ten queued next go out in a later run.
        queueHistory(core, 1);
        await("first run sent", () -> allHistorySent(1));
        queueHistory(core, 10);

        await("history sent", () -> allHistorySent(11));
        // Exactly eleven locations reach the inbox, so no position is sent twice.
        assertEquals(11, sentLatitudes().size());
    }

    @Test
    public void forwardFileIsUploadedThenTheMessageLeavesWithItsSessionId() throws Exception {
        startSignedOn();
        // 60000 seeded random bytes are written to data/photo.jpg before the message is handed to
        // the facade.
        byte[] data = new byte[60000];
        new Random(1).nextBytes(data);
        File local = new File(dataPath, "photo.jpg");
        local.getParentFile().mkdirs();
        Files.write(local.toPath(), data);
        BusMessage msg = new BusMessage();
        msg.setSubject("photo");
        msg.setNumMsgStatus(1);
        msg.setNumMsgPriority(1);
        msg.setSubtype(0);
        msg.setTransmissionChannel(0x10);
        msg.setTransmissionType(0);
        msg.setIsForward(true);
        msg.setIsOutOfBandMessage(true);
        msg.setOutOfBandNumMsgStatus(1);
        msg.setOutOfBandFilename(local.getAbsolutePath());
        msg.setCreatedTime(new Date());
        msg.setLastStatusTime(new Date());
        facade.sendMessage(msg);
        // sendMessage has filled in the code by this point.
        long code = msg.getCode();

        await("message in the inbox", () -> inbox(AapPduCmuMessage.class).size() == 1);
        AapPduCmuMessage sent = inbox(AapPduCmuMessage.class).get(0);
        assertEquals("photo", sent.Subject.getText());
        long sessionId = sent.SessionId.getValue();
        // The uploaded file is named on the FTP host after the session id carried in the sent PDU.
        assertArrayEquals(data, Files.readAllBytes(new File(ftp.home, "upload-" + sessionId + ".bin").toPath()));
        // The row ends at status 2 with out-of-band status 0, and it stores the same session id.
        await("row sent", () -> TestDb.messageRow(code).getNumMsgStatus() == 2);
        assertEquals(Integer.valueOf(0), TestDb.messageRow(code).getOutOfBandNumMsgStatus());
        assertEquals(Long.valueOf(sessionId), TestDb.messageRow(code).getOutOfBandSessionId());
    }

    @Test
    public void incomingFileIsDownloadedCheckedAndTheAppsAreTold() throws Exception {
        // No data path (1039,2 blank, as on a fresh install): the file goes under the app's files folder.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // StorageLocator.INSTANCE is pointed at the files folder before the core starts.
        StorageLocator.INSTANCE.initialize(files.getAbsolutePath());
        startSignedOn();
        byte[] data = new byte[40000];
        new Random(2).nextBytes(data);
        Files.write(new File(ftp.home, "report.pdf").toPath(), data);
        // The file sits on the FTP host and is registered for session 9001, the same session id
        // that the delivered PDU carries.
        server.registerDownload(9001L, "report.pdf");
        AapPduCmuMessage pdu = new AapPduCmuMessage();
        pdu.Gmn.setNumber(88001L);
        pdu.Subject.setText("report");
        pdu.SessionId.setNumber(9001L);
        server.deliver(pdu);

        await("stored", () -> DaoFactory.messages().selectAll().size() == 1);
        long code = DaoFactory.messages().selectAll().get(0).getCode();
        await("new message event", () -> sawEvent(0, code));
        // The copy lands under Received/ with the code zero-padded to six digits; for example,
        // code 1 gives Received/000001/report.pdf.
        File local = new File(files, "Received/" + String.format("%06d", code) + "/report.pdf");
        assertArrayEquals(data, Files.readAllBytes(local.toPath()));
        BusMessage stored = TestDb.messageRow(code);
        // Status 3 for both the message and its file, and the stored filename is the downloaded
        // copy's absolute path.
        assertEquals(Integer.valueOf(3), stored.getNumMsgStatus());
        assertEquals(Integer.valueOf(3), stored.getOutOfBandNumMsgStatus());
        assertEquals(local.getAbsolutePath(), stored.getOutOfBandFilename());
    }
}
