package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduCmuMessage;
import br.com.dormevex.jatprotocols.aap.AapPduMessageStatusReport;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The comm core started by CommFacade against the comm-server stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class LinkTest {

    private static final long UNIT = 4321L;

    /**
     * Filled by the listener on a comm thread while the test reads it, hence a copy-on-write list.
     */
    private final List<Long[]> events = new CopyOnWriteArrayList<>();
    private SqlConnectionImpl session;
    private CommServerStandIn server;
    private CommFacade facade;

    @Before
    public void setUp() throws Exception {
        server = new CommServerStandIn(UNIT).start();
        session = TestDb.open();
        ServerConnection.addClientListener(-1, (event, key, value, text, extra) -> events.add(new Long[] {(long) event, key, value}));
    }

    @After
    public void tearDown() {
        // facade is null when a test already shut it down itself, so shutdown is not called twice.
        if (facade != null) {
            facade.shutdown();
        }
        server.stop();
        ServerConnection.removeClientListeners(-1);
        // Sign-on can move the clock offset, which would carry into later tests.
        Clock.setOffset(0L);
        ServiceSettings.clearListeners();
        TestDb.close();
    }

    /** The settings point the unit at the stand-in (host #1 and #2 on 127.0.0.1), then init and start. */
    private CommManager startCore(long unitId, int port, int backupPort) {
        // Both host settings get the given ports, so a closed first port makes host #2 the one
        // that answers.
        TestDb.pointAtStandIn(unitId, port, backupPort);
        ParamStore.setValue(50053, 0, "5");
        Application app = RuntimeEnvironment.getApplication();
        facade = new CommFacade();
        facade.init("jATMobileCommSvc", session, null, new CarrierSettings(app, null), app.getFilesDir() + "/", "1.4.02");
        facade.start();
        return facade.getCommManager();
    }

    /**
     * Same port as host #1 and #2, so the sign-on goes through on the first host.
     */
    private CommManager startSignedOn() throws InterruptedException {
        CommManager core = startCore(UNIT, server.getPort(), server.getPort());
        await("signed on", () -> core.cellSender.isConnected());
        return core;
    }

    private static void await(String what, BooleanSupplier condition) {
        ServiceRun.await(condition, 15000L, what);
    }

    private boolean sawEvent(int event, Long key, Long value) {
        for (Long[] e : events) {
            // e[0] == event unboxes the Long; Objects.equals lets a null key or value match only a
            // recorded null.
            if (e[0] == event && Objects.equals(e[1], key) && Objects.equals(e[2], value)) {
                return true;
            }
        }
        return false;
    }

    private List<AapPduCmuMessage> cmuMessages() {
        List<AapPduCmuMessage> found = new ArrayList<>();
        for (AapPduClass pdu : server.inbox()) {
            if (pdu instanceof AapPduCmuMessage) {
                found.add((AapPduCmuMessage) pdu);
            }
        }
        return found;
    }

    /** A forward message as the service builds one (MobileCommStarter.sendShutdownMessage). */
    private static BusMessage forward(String subject) {
        BusMessage msg = new BusMessage();
        msg.setSubject(subject);
        msg.setBodyStr("body of " + subject);
        msg.setNumMsgStatus(1);
        msg.setNumMsgPriority(1);
        msg.setSubtype(0);
        msg.setTransmissionChannel(0x10);
        msg.setTransmissionType(0);
        msg.setIsOutOfBandMessage(false);
        msg.setIsForward(true);
        msg.setCreatedTime(new Date());
        msg.setLastStatusTime(new Date());
        msg.setSourceAddr(String.valueOf(UNIT));
        msg.setDestAddr("1");
        return msg;
    }

    @Test
    public void signsOnWithTheUnitIdOfTheSettingsAndRetriesARefusal() throws Exception {
        CommManager core = startCore(999L, server.getPort(), server.getPort());
        await("two refused sign-ons", () -> server.count(10) >= 2);
        assertFalse(core.cellSender.isConnected());

        // The new unit id is picked up by the next retry without restarting the core.
        ParamStore.setValue(686, 1, String.valueOf(UNIT));
        await("signed on", () -> core.cellSender.isConnected());
        // Event 5 with key 1 is posted when the sign-on succeeds.
        assertTrue(sawEvent(5, 1L, null));
    }

    @Test
    public void signOnClockResultSetsTheClockOffset() throws Exception {
        server.setClockOffset(3_600_000L);
        CommManager core = startSignedOn();
        await("clock offset", () -> Math.abs(Clock.getOffset() - 3_600_000L) < 2000L);
        assertTrue(core.clockSynced);
    }

    @Test
    public void queuedForwardMessageReachesTheServerAndEndsSent() throws Exception {
        startSignedOn();
        BusMessage msg = forward("to the base");
        facade.sendMessage(msg);
        long code = msg.getCode();

        await("message in the inbox", () -> cmuMessages().size() == 1);
        AapPduCmuMessage sent = cmuMessages().get(0);
        assertEquals("to the base", sent.Subject.getText());
        assertEquals("body of to the base", new String((byte[]) sent.Payload.getValue()));
        assertEquals(UNIT, sent.SourceAddress.getNumericAddr());
        await("row at status 2", () -> TestDb.messageRow(code).getNumMsgStatus() == 2);
        BusMessage stored = TestDb.messageRow(code);
        assertEquals(sent.MessageId.getValue(), stored.getMessageId());
        assertTrue(stored.getGmn() > 1000L);
        // Event 2 carries the code with value 1, and event 22 carries the code with the new status
        // 2.
        await("events 2 and 22", () -> sawEvent(2, code, 1L) && sawEvent(22, code, 2L));
    }

    @Test
    public void messageFromTheServerIsStoredOnceAsNew() throws Exception {
        startSignedOn();
        // The same GMN 77001 is delivered twice; only one row must result, so the second copy is
        // recognised as a duplicate.
        for (int i = 0; i < 2; i++) {
            AapPduCmuMessage pdu = new AapPduCmuMessage();
            pdu.Gmn.setNumber(77001L);
            pdu.Subject.setText("from the base");
            pdu.Payload.setText("hello");
            server.deliver(pdu);
        }

        await("delivered and acknowledged", () -> server.pending() == 0 && sawEvent(0, null, null));
        List<BusMessage> rows = DaoFactory.messages().selectAll();
        assertEquals(1, rows.size());
        BusMessage stored = rows.get(0);
        assertEquals("from the base", stored.getSubject());
        // Status 3 marks an incoming message as new, and it is not a forward message.
        assertEquals(Integer.valueOf(3), stored.getNumMsgStatus());
        assertEquals(Long.valueOf(77001L), stored.getGmn());
        assertFalse(stored.getIsForward());
    }

    @Test
    public void statusReportUpdatesTheSentMessage() throws Exception {
        startSignedOn();
        BusMessage msg = forward("delivered");
        // The row is inserted already sent, with the message id and GMN that the status report
        // below refers to.
        msg.setNumMsgStatus(2);
        msg.setMessageId(4242L);
        msg.setGmn(5005L);
        DaoFactory.messages().insert(msg);
        long code = msg.getCode();

        AapPduMessageStatusReport report = new AapPduMessageStatusReport();
        report.ReferredGmn.setNumber(5005L);
        report.MessageId.setNumber(4242L);
        report.Status.setNumber(6);
        server.deliver(report);

        // The report is matched to the row by GMN 5005 and message id 4242, and event 22 carries
        // its status 6.
        await("event 22 with the status", () -> sawEvent(22, code, 6L));
        assertEquals(Integer.valueOf(6), TestDb.messageRow(code).getNumMsgStatus());
    }

    @Test
    public void stopSignsOffAndStopsTheWorkersAndStartsAgain() throws Exception {
        CommManager core = startSignedOn();
        // The checks follow stop with no waiting, so stop has sent the sign-off (PDU 20) and
        // stopped the workers by the time it returns.
        facade.stop();
        assertEquals(1, server.count(20));
        assertFalse(core.cellSender.isConnected());
        assertFalse(core.clientMonitor.isRunning());
        assertFalse(core.scheduler.isRunning());
        assertFalse(core.connectionMonitor.isRunning());

        // The same CommManager signs on again after start, so stop leaves it reusable.
        facade.start();
        await("signed on again", () -> core.cellSender.isConnected());
        facade.shutdown();
        // Clearing the field keeps tearDown from shutting down a second time; shutdown sends the
        // second sign-off and also stops the out-of-band transfer and the comm client.
        facade = null;
        assertEquals(2, server.count(20));
        assertFalse(core.outOfBandTransfer.isRunning());
        assertFalse(core.commClient.isStarted());
    }

    @Test
    public void refusedConnectTriesTheBackupHostThenBacksOffAcrossHostsAndNetworks() throws Exception {
        int closedPort;
        // The port is bound and released at once, so connections to it are refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        CommManager core = startCore(UNIT, closedPort, server.getPort());
        await("signed on through host #2", () -> core.cellSender.isConnected());
        NetworkConnector connector = core.cellSender.connector;
        assertEquals(2, connector.retryPolicy.lastHost);
        // After a success on host #2 the back-off index is back at 0.
        assertEquals(0, connector.backoffIndex);

        server.stop();
        await("host #2 and host #1 refused: APN #2, longer waits",
                () -> connector.netIndex == 2 && connector.backoffIndex >= 2);
    }

    @Test
    public void refusedSubmittalLeavesTheMessageQueuedWithItsId() throws Exception {
        startSignedOn();
        // The start's parameter report (PDU 9) goes first.
        await("parameter report", () -> server.inbox().size() >= 1);
        // The last message id used, read before the send so the expected id is known.
        long lastId = (Long) ServiceSettings.LAST_MESSAGE_ID.get();
        server.refuseSubmittals(1);
        BusMessage msg = forward("second try");
        facade.sendMessage(msg);
        long code = msg.getCode();

        await("row at status 2", () -> TestDb.messageRow(code).getNumMsgStatus() == 2);
        // Event 22 with value 1 shows the refused message went back to status 1 before it was sent
        // again.
        assertTrue(sawEvent(22, code, 1L));
        assertEquals(1, cmuMessages().size());
        assertEquals(Long.valueOf(lastId + 1L), TestDb.messageRow(code).getMessageId());
        assertEquals(Long.valueOf(lastId + 1L), cmuMessages().get(0).MessageId.getValue());
    }
}
