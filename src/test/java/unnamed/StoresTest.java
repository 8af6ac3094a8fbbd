/*
 * Checks the persistence layer against the seeded test database: MessageTable's full row round
 * trip, ItemStore's number-to-code mapping with child parameter rows, and SendQueue's load and
 * cursor removal. It also covers the form, peer-object, position, history and parameter DAOs, and
 * TableDao on a table defined here. setUp takes a fresh session from TestDb and tearDown closes
 * it. TestDb.count reads row totals with plain SQL, so those assertions do not go through the DAO
 * under test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessageParam;
import br.com.dormevex.atmobcomm.businessobjects.BusForm;
import br.com.dormevex.atmobcomm.businessobjects.BusFormGroup;
import br.com.dormevex.atmobcomm.businessobjects.BusItemSend;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusPeerObject;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionHistory;
import br.com.dormevex.atmobcomm.businessobjects.BusPositionLast;
import br.com.dormevex.jdbaccesslib.dbobjects.DbMessage;

import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stores the parts use save and read back; the number/code mapping they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * The session from TestDb.open, used both to build DAOs directly and for raw row counts.
     */
    private SqlConnectionImpl session;

    /** A table of the tests' own: a plain float column and no primary key. */
    @Table(name = "Reading_RD")
    public static class Reading implements DbRecord {
        /**
         * These column names match the CREATE TABLE issued in readings. The float field exercises
         * read-back of a REAL column.
         */
        @Column(name = "RD_NUM_Value")
        float value;
        @Column(name = "RD_TXT_Name")
        String name;

        /**
         * No test here copies a Reading, so the override does nothing.
         */
        @Override
        public void copyFrom(DbRecord other) {
        }
    }

    /**
     * Creates the table with a plain CREATE TABLE, which SQLite rejects if the table already
     * exists, so it is called once per test. Every inserted row gets the value 2.5 and one of the
     * given names.
     */
    private TableDao readings(String... names) {
        session.execute("CREATE TABLE Reading_RD (RD_NUM_Value REAL, RD_TXT_Name TEXT)");
        TableDao table = new TableDao(Reading.class, session);
        for (String name : names) {
            Reading reading = new Reading();
            reading.value = 2.5f;
            reading.name = name;
            table.insert(reading);
        }
        return table;
    }

    @Before
    public void setUp() {
        session = TestDb.open();
    }

    @After
    public void tearDown() {
        TestDb.close();
    }

    @Test
    public void messageRowRoundTrip() {
        // Insert assigns the row's code, which the later update and delete rely on.
        MessageTable table = new MessageTable(session);
        DbMessage message = new DbMessage();
        message.setSubject("hello");
        message.setBody(new byte[] {1, 2, 3});
        message.setPosHeading(12.5f);
        message.setIsForward(true);
        message.setCreatedTime(new Date(1_700_000_000_123L));
        message.setCodeMsgStatus(5L);
        table.insert(message);
        assertNotNull(message.getCode());

        // A filter made of the whole row (as CommManager.clearStoredMessages deletes) finds it.
        List rows = table.select(new DbMessage(message), false);
        assertEquals(1, rows.size());
        DbMessage read = (DbMessage) rows.get(0);
        assertEquals(Float.valueOf(12.5f), read.getPosHeading());
        assertArrayEquals(new byte[] {1, 2, 3}, read.getBody());
        assertEquals(message.getCreatedTime(), read.getCreatedTime());
        assertEquals(Boolean.TRUE, read.getIsForward());

        read.setSubject("changed");
        table.update(read);
        assertEquals("changed", ((DbMessage) table.selectAll().get(0)).getSubject());
        // Delete with a null first argument and the read row as filter returns 1, and the table is
        // then empty.
        assertEquals(1, table.delete(null, read, false));
        assertEquals(0, table.selectAll().size());
    }

    @Test
    public void numbersBecomeCodesAndAdmParamsFollowTheirMessage() {
        // Inserting the wrapped administrative message stores its row together with one parameter
        // row per entry in its list.
        ItemStore<BusItemSend> store = DaoFactory.getSendQueueStore();
        BusAdmMessage adm = new BusAdmMessage();
        adm.setNumMsgStatus(1);
        adm.setNumMsgPriority(1);
        adm.setNumMsgType(7);
        for (int i = 0; i < 3; i++) {
            BusAdmMessageParam param = new BusAdmMessageParam();
            param.setParamId(7006 + i);
            param.setParamValue("v" + i);
            adm.getListAdmMsgParams().add(param);
        }
        store.insert(new BusItemSend(adm));
        // Seeded codes rise with the numbers and never equal them: status 1 is code 5, type 7 code 4.
        assertEquals(Long.valueOf(5), adm.getCodeMsgStatus());
        assertEquals(Long.valueOf(4), adm.getCodeMsgType());
        // Three parameters added, three AdministrativeMsgParam_AMP rows.
        assertEquals(3, TestDb.count(session, "AdministrativeMsgParam_AMP"));

        BusAdmMessage pattern = new BusAdmMessage();
        pattern.setNumMsgStatus(1);
        // A pattern holding only status number 1 finds the message, and its parameter list comes
        // back with it.
        List<BusItemSend> found = store.select(new BusItemSend(pattern), false);
        assertEquals(1, found.size());
        BusAdmMessage read = (BusAdmMessage) found.get(0).getItem();
        assertEquals(Integer.valueOf(7), read.getNumMsgType());
        assertEquals(3, read.getListAdmMsgParams().size());

        // Changing the status number to 8 stores code 11. The parameter rows stay at three, so the
        // update does not add a second set of children.
        read.setNumMsgStatus(8);
        store.update(found.get(0), null, true, false);
        pattern.setNumMsgStatus(8);
        assertEquals(1, store.select(new BusItemSend(pattern), false).size());
        assertEquals(Long.valueOf(11), read.getCodeMsgStatus());
        assertEquals(3, TestDb.count(session, "AdministrativeMsgParam_AMP"));

        // Deleting by the status-8 pattern removes the message row and its parameter rows
        // together.
        store.delete(null, new BusItemSend(pattern), false);
        assertEquals(0, TestDb.count(session, "AdministrativeMsg_ADM"));
        assertEquals(0, TestDb.count(session, "AdministrativeMsgParam_AMP"));

        // A status the seed does not hold gets its row.
        BusMessage message = new BusMessage();
        // Its number reads back unchanged through selectAll.
        message.setNumMsgStatus(-5599);
        DaoFactory.messages().insert(message);
        assertEquals(Integer.valueOf(-5599), DaoFactory.messages().selectAll().get(0).getNumMsgStatus());
    }

    @Test
    public void sendQueueLoadsIntoThePatternAndDropsOnlyUnsentRows() {
        // Two messages go into the queue: one with status 2 and id 77, one with status 1 and no
        // id.
        SendQueue queue = new SendQueue(DaoFactory.getSendQueueStore());
        BusMessage sent = new BusMessage();
        sent.setNumMsgStatus(2);
        sent.setMessageId(77L);
        sent.setSubject("sent");
        queue.add(new BusItemSend(sent));
        BusMessage waiting = new BusMessage();
        waiting.setNumMsgStatus(1);
        queue.add(new BusItemSend(waiting));

        // load fills the given pattern object in place: it returns 1 and copies the stored subject
        // and status into byId. find returns the very instance that was added.
        BusMessage byId = new BusMessage();
        byId.setMessageId(77L);
        BusItemSend pattern = new BusItemSend(byId);
        assertEquals(1, queue.load(pattern));
        assertEquals("sent", byId.getSubject());
        assertEquals(Integer.valueOf(2), byId.getNumMsgStatus());
        assertSame(queue.find(pattern).getItem(), sent);

        // The cursor walks both items and removes each. The queue empties in memory, but one
        // Message_MSG row stays, so removing through the cursor does not delete every row.
        MessageCursorHolder.MessageCursor cursor = queue.iterator();
        while (cursor.hasNext()) {
            cursor.next();
            cursor.remove();
        }
        assertEquals(0, queue.size());
        assertEquals(1, TestDb.count(session, "Message_MSG"));
    }

    @Test
    public void formsPeerObjectsPositionsAndParametersReadBack() {
        // The group with code 9 is added before the form that refers to it, since TestDb turns
        // foreign keys on.
        FormGroupDao groups = DaoFactory.getFormGroupDao();
        BusFormGroup group = new BusFormGroup();
        group.setFormGroup(9L);
        groups.add(group);
        FormDao forms = DaoFactory.getFormDao();
        BusForm form = new BusForm();
        form.setCode(100L);
        form.setNumber(4);
        form.setType(1);
        form.setCodeFormGroup(9L);
        forms.add(form);
        // The lookups below run after a second init on the same session, so finding the form and
        // group shows they were written to the database.
        DaoFactory.init(session);
        BusForm byNumber = new BusForm();
        byNumber.setNumber(4);
        byNumber.setType(1);
        byNumber.setCodeFormGroup(9L);
        assertEquals(1, DaoFactory.getFormDao().findAll(byNumber, new FormComparators.ByNumber()).size());
        assertNotNull(DaoFactory.getFormGroupDao().find(group));

        // Peer objects: the server's number is the key, so saving twice keeps one row.
        PeerObjectTable peers = DaoFactory.getPeerObjectTable();
        BusPeerObject peer = new BusPeerObject();
        peer.setNumber(5000L);
        peer.setMessageId(3L);
        peer.setVersion(new Date(1_600_000_000_000L));
        peers.add(peer);
        BusPeerObject filter = new BusPeerObject();
        filter.setNumber(5000L);
        BusPeerObject again = (BusPeerObject) peers.find(filter);
        again.setStatus(2);
        peers.update(again);
        assertEquals(1, TestDb.count(session, "PeerObject_PO"));
        BusPeerObject copy = new BusPeerObject(again);
        assertEquals(peer.getVersion(), copy.getVersion());
        assertEquals(Long.valueOf(3), copy.getMessageId());

        // Last position per source: update by the source type, Float columns read back.
        PositionDao positions = DaoFactory.getPositionDao();
        // An empty row for source type 1 is inserted first. The update then writes the fix's
        // values into the row matched by the satellite filter, and listing by that filter returns
        // altitude 800.25.
        BusPositionLast last = new BusPositionLast();
        last.setSourceType(1);
        positions.insert(last);
        BusPositionLast fix = new BusPositionLast();
        fix.setHeading(90.5f);
        fix.setAltitude(800.25f);
        fix.setAging(7);
        fix.setAccuracy(30);
        BusPositionLast satellite = new BusPositionLast();
        satellite.setSourceType(1);
        positions.update(fix, satellite, true, false);
        BusPositionLast read = positions.list(satellite, false).get(0);
        assertEquals(Float.valueOf(800.25f), read.getAltitude());

        // Position history from it: status number 1, aging (not accuracy) carried over.
        BusPositionHistory history = new BusPositionHistory(read);
        DaoFactory.histories().insert(history);
        BusPositionHistory stored = DaoFactory.histories().selectAll().get(0);
        assertEquals(Integer.valueOf(1), stored.getNumMsgStatus());
        assertEquals(Integer.valueOf(7), stored.getAging());
        assertEquals(Float.valueOf(90.5f), stored.getHeading());

        // Parameters: a missing row reads "", writes update or insert one row.
        assertEquals("", ParamStore.getValue(477, 1));
        ParamStore.setValue(477, 1, "K1");
        ParamStore.setValue(477, 1, "K2");
        assertEquals("K2", ParamStore.getValue(477, 1));
        // The second setValue overwrote the first rather than adding a row.
        assertEquals(1, TestDb.count(session, "Parameter_PAR"));
        // selectNumber gives null for the non-numeric "K2".
        assertNull(DbAccess.selectNumber(477, 1));
    }

    @Test
    public void aFloatColumnReadsBack() {
        TableDao table = readings("a");

        // 2.5 is exact in float, so the comparison allows no difference.
        assertEquals(2.5f, ((Reading) table.select(null, false).get(0)).value, 0f);
    }

    @Test
    public void deletingARowOfATableWithoutPrimaryKeyLeavesTheOtherRows() {
        TableDao table = readings("a", "b");
        Reading a = new Reading();
        a.name = "a";

        // Deleting from a table with no primary key throws DbWriteException instead of deleting,
        // and both rows remain.
        assertThrows(DbWriteException.class, () -> table.delete(a));
        assertEquals(2, TestDb.count(session, "Reading_RD"));
    }
}
