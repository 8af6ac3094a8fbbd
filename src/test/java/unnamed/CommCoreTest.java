/*
 * Builds CommManager directly on the seed database after ServiceSettings.load. It then checks the
 * core's starting state and how a device capability bit changes satellite status mapping. It also
 * checks that the status requester keeps the same pending-send list object through a reload and a
 * parameter change. Static settings a test changes are put back in finally blocks, and tearDown
 * clears settings listeners and closes the database.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The comm core is built as CommFacade.init builds it, on the seed database. */
@RunWith(RobolectricTestRunner.class)
public class CommCoreTest {

    @After
    public void tearDown() {
        // Removes listeners that building a core may add to the static settings, so none outlive
        // the test.
        ServiceSettings.clearListeners();
        TestDb.close();
    }

    @Test
    public void coreBuildsOnSeedDatabase() {
        TestDb.open();
        // Settings are read from the database opened on the line before, then the core is built.
        ServiceSettings.load();

        CommManager core = new CommManager("x");

        assertEquals("x", core.appName);
        assertEquals(17, core.pduHandlers.size());
        assertTrue(core.isClientConnected());
        assertFalse(core.cellSender.isActive());
        // A null PDU is answered with -1 rather than an exception.
        assertEquals(-1, core.dispatchPdu(null));
    }

    @Test
    public void satelliteSkipsAPropertySetResponseWhileItsCapabilityBitIsSet() {
        TestDb.open();
        ServiceSettings.load();
        CommManager core = new CommManager("x");
        BusAdmMessage msg = new BusAdmMessage();
        msg.setCodeMsgType(5L); // N_PROPERTY_SET_RESPONSE, message type 8
        msg.setNumMsgStatus(1);

        // With capability value 4 set, a status-1 property-set response maps to 2. The value goes
        // back to 0 afterwards because the setting is static.
        ServiceSettings.deviceCapabilities.setValue(4);
        try {
            assertEquals(2, core.mapSatAdmStatus(msg));
        } finally {
            ServiceSettings.deviceCapabilities.setValue(0);
        }
    }

    @Test
    public void theTerminalStatusQueueStaysTheListItsCallersLock() {
        TestDb.open();
        ServiceSettings.load();
        CommManager core = new CommManager("x");
        core.satSender.initialize();
        MsgStatusRequester requester = core.satSender.statusRequester;
        // The list object is kept so identity, not contents, can be compared after each step.
        List queue = requester.pendingSends;

        requester.reload();
        assertSame(queue, requester.pendingSends);

        // Under network mode 1, a change of parameter 986 list 2 to "1" runs the requester's
        // listener. The queue must stay the same object afterwards.
        ServiceSettings.NETWORK_MODE.setValue(1);
        try {
            requester.eventListener.onParameterChanged(986, 2, "1");
        } finally {
            ServiceSettings.NETWORK_MODE.setValue(0);
        }
        assertSame(queue, requester.pendingSends);
    }
}
