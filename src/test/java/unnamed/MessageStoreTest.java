/*
 * Exercises the message store on a fresh test database. MessageHandler saves, updates and deletes
 * administrative reports and messages, and the status, priority and type codes must follow the
 * numbers set on them. MobileCommStarter restores the last message id from the id generator table.
 * CommManager finds the message waiting in status 8 and wipes messages and positions. Each test
 * opens the database and loads the settings before running, then clears listeners and closes the
 * database afterward.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessageParam;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessageIdGenerator;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The message store of the comm core, the last message id after a restore, the wipe. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

    /**
     * The connection from TestDb.open, used to count rows in the raw tables.
     */
    private SqlConnectionImpl session;

    @Before
    public void setUp() {
        session = TestDb.open();
        ServiceSettings.load();
    }

    @After
    public void tearDown() {
        ServiceSettings.clearListeners();
        TestDb.close();
    }

    /**
     * A report of type 7 and priority 2 with three parameters, ids 7006 to 7008, whose values are
     * the prefix followed by 0, 1 and 2, for example "a0".
     */
    private static BusAdmMessage parameterReport(String value) {
        BusAdmMessage adm = new BusAdmMessage();
        adm.setNumMsgPriority(2);
        adm.setNumMsgType(7);
        for (int i = 0; i < 3; i++) {
            BusAdmMessageParam param = new BusAdmMessageParam();
            param.setParamId(7006 + i);
            param.setParamValue(value + i);
            adm.getListAdmMsgParams().add(param);
        }
        return adm;
    }

    @Test
    public void messageHandlerSavesUpdatesAndDeletesWithCodesInStep() {
        // The handler is the core's messageQueue field; the core is built here only to reach it.
        MessageHandler handler = new CommManager("x").messageQueue;
        BusAdmMessage sent = parameterReport("a");
        handler.saveAdmMessage(sent);
        // Seeded codes: status 1 = code 5, priority 2 = code 3, type 7 = code 4.
        assertEquals(Long.valueOf(5), sent.getCodeMsgStatus());
        assertEquals(Long.valueOf(3), sent.getCodeMsgPriority());
        assertEquals(Long.valueOf(4), sent.getCodeMsgType());
        // Status 8 reads back as code 11 and message id 31 is stored; the row is found through the
        // send queue store with a pattern that sets only the status.
        handler.updateAdmMessage(sent, 8, 0, null, 31L, 501L);
        BusAdmMessage pattern = new BusAdmMessage();
        pattern.setNumMsgStatus(8);
        List<BusItemSend> read = DaoFactory.getSendQueueStore().select(new BusItemSend(pattern), false);
        assertEquals(1, read.size());
        BusAdmMessage readAdm = (BusAdmMessage) read.get(0).getItem();
        assertEquals(Long.valueOf(11), readAdm.getCodeMsgStatus());
        assertEquals(Long.valueOf(31L), readAdm.getMessageId());
        assertEquals(3, readAdm.getListAdmMsgParams().size());

        // Only reports still queued (status 1) are deleted by type, with their parameters.
        handler.saveAdmMessage(parameterReport("b"));
        // Two reports with three parameters each give six parameter rows.
        assertEquals(6, TestDb.count(session, "AdministrativeMsgParam_AMP"));
        handler.deleteAdmMessagesByType(7);
        // The first report, now at status 8, remains with its three parameters.
        assertEquals(1, TestDb.count(session, "AdministrativeMsg_ADM"));
        assertEquals(3, TestDb.count(session, "AdministrativeMsgParam_AMP"));

        BusMessage msg = new BusMessage();
        msg.setNumMsgStatus(1);
        msg.setNumMsgPriority(0);
        msg.setIsForward(true);
        msg.setIsOutOfBandMessage(false);
        handler.saveMessage(msg);
        // Status 2 reads back as code 6, and message id 41 is stored.
        handler.updateMessage(msg, 2, null, null, null, null, null, null, 0, null, 41L, 502L);
        BusMessage row = DaoFactory.messages().selectAll().get(0);
        assertEquals(Long.valueOf(6), row.getCodeMsgStatus());
        assertEquals(Integer.valueOf(2), row.getNumMsgStatus());
        assertEquals(Long.valueOf(41L), row.getMessageId());
        handler.deleteMessagesByCode(msg.getCode());
        assertEquals(0, TestDb.count(session, "Message_MSG"));
    }

    @Test
    public void lastMessageIdIsRestoredFromTheGeneratorAfterARestore() {
        // Three generator rows; after a restore, the last id taken from them must be 3.
        TableDao generator = new TableDao(DbMessageIdGenerator.class, session);
        for (int i = 0; i < 3; i++) {
            DbMessageIdGenerator id = new DbMessageIdGenerator();
            id.setCreatedTime(new Date());
            generator.insert(id);
        }
        MobileCommStarter starter = new MobileCommStarter(RuntimeEnvironment.getApplication());
        starter.sqlConnection = session;

        // Without a restore the setting stays 0; with one it becomes 3, and parameter 50015 holds
        // "3" as well.
        starter.saveLastMessageId(false);
        assertEquals(Long.valueOf(0L), ServiceSettings.LAST_MESSAGE_ID.get());
        starter.saveLastMessageId(true);
        assertEquals(Long.valueOf(3L), ServiceSettings.LAST_MESSAGE_ID.get());
        assertEquals("3", ParamStore.getValue(50015, 0));
    }

    @Test
    public void pendingSatelliteAckIsRestoredAndClearWipesMessagesAndPositions() {
        CommManager core = new CommManager("x");
        // Two forward rows of transmission type 1 that differ only in status; only the status 8
        // row may be picked as pending.
        BusMessage waiting = new BusMessage();
        waiting.setIsForward(true);
        waiting.setNumMsgStatus(8);
        waiting.setTransmissionType(1);
        DaoFactory.messages().insert(waiting);
        BusMessage other = new BusMessage();
        other.setIsForward(true);
        other.setNumMsgStatus(1);
        other.setTransmissionType(1);
        DaoFactory.messages().insert(other);
        BusPositionHistory position = new BusPositionHistory();
        position.setNumMsgStatus(1);
        DaoFactory.histories().insert(position);

        core.queueWaitingMessageStatus();
        assertEquals(waiting.getCode().longValue(), core.pendingMsgCode);

        // Both the message table and the position history table must be empty afterward.
        core.clearStoredMessages();
        assertEquals(0, TestDb.count(session, "Message_MSG"));
        assertEquals(0, TestDb.count(session, "PositionHistory_PHS"));
    }
}
