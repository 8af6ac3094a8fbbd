/*
 * Runs the communication service against a local AAP server to check how the server manages the
 * unit. setUp starts the server and opens the test database, and points the unit's configuration
 * at the server's port. It also puts a SIM in slot 0, starts CommFacade, and waits until the cell
 * sender is connected. Tests push PDUs with server.deliver, then wait for the unit's replies in
 * the server inbox through awaitSent, or for bus events that the client listener copies into
 * events. tearDown removes the static listeners, resets the clock offset and closes the database,
 * so nothing carries over into the next test.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusCommUnitGroup;
import br.com.dormevex.atmobcomm.businessobjects.BusForm;
import br.com.dormevex.atmobcomm.businessobjects.BusFormGroup;
import br.com.dormevex.atmobcomm.businessobjects.BusPeerObject;
import br.com.dormevex.jatprotocols.aap.AapFieldPeerObjectIdentification;
import br.com.dormevex.jatprotocols.aap.AapFieldRecFormGroupVersion;
import br.com.dormevex.jatprotocols.aap.AapFieldRecFormVersion;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPropertyValue;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduFormOperationPropagation;
import br.com.dormevex.jatprotocols.aap.AapPduFormOperationRequest;
import br.com.dormevex.jatprotocols.aap.AapPduFormOperationResponse;
import br.com.dormevex.jatprotocols.aap.AapPduFormVersionResponse;
import br.com.dormevex.jatprotocols.aap.AapPduGroupMemberOperPropagation;
import br.com.dormevex.jatprotocols.aap.AapPduGroupMemberOperResponse;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectCheckUpdatesRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectCheckUpdatesResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectGetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectSetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectSetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduUcLocation;
import br.com.dormevex.jatprotocols.aap.AapPduUpdatePositionRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSubscriptionManager;

/** The server manages the unit through PDUs (parameters, forms and groups, peer objects, position). */
@RunWith(RobolectricTestRunner.class)
public class AdminTest {

    /**
     * The unit address is written into the test configuration. The unit's replies must carry it
     * back as EntityId, as SourceAddress and as the value of property 686.
     */
    private static final long UNIT = 4321L;

    /**
     * The bus listener adds to this list while the service runs, and sawEvent reads it from the
     * test thread. A copy-on-write list can be iterated while new events arrive.
     */
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private CommServerStandIn server;
    private CommFacade facade;
    private CommManager core;

    @Before
    public void setUp() throws Exception {
        server = new CommServerStandIn(UNIT).start();
        SqlConnectionImpl session = TestDb.open();
        // The listener is registered under key -1 and removed under the same key in tearDown. It
        // keeps only the event number, the key and the text of each event.
        ServerConnection.addClientListener(-1, (event, key, value, text, extra) -> events.add(new Object[] {event, key, text}));
        // The same server port is passed for both port settings, so every connection the unit
        // makes reaches this server.
        TestDb.pointAtStandIn(UNIT, server.getPort(), server.getPort());
        // This value is stored before the facade is created, so it is already in place when the
        // service starts.
        ParamStore.setValue(50053, 0, "5");
        Application app = RuntimeEnvironment.getApplication();
        // A SIM in slot 0: its ICCID is reported after the connect.
        ShadowSubscriptionManager subscriptions = Shadows.shadowOf((SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE));
        subscriptions.setActiveSubscriptionInfos(ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder()
                .setId(1).setSimSlotIndex(0).setIccId("89550312345678901234").buildSubscriptionInfo());
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        Shadows.shadowOf(telephony).setTelephonyManagerForSubscriptionId(1, telephony);
        facade = new CommFacade();
        facade.init("jATMobileCommSvc", session, null, new CarrierSettings(app, null), app.getFilesDir() + "/", "1.4.02");
        facade.start();
        core = facade.getCommManager();
        // Each test begins only after sign-on, so PDUs that are delivered reach a connected unit.
        await("signed on", () -> core.cellSender.isConnected());
    }

    @After
    public void tearDown() {
        facade.shutdown();
        server.stop();
        ServerConnection.removeClientListeners(-1);
        // The clock offset and the settings listeners are static and would otherwise carry into
        // the next test.
        Clock.setOffset(0L);
        ServiceSettings.clearListeners();
        TestDb.close();
    }

    private static void await(String what, BooleanSupplier condition) {
        // Waits for the condition for up to 15,000 ms; what names the condition.
        ServiceRun.await(condition, 15000L, what);
    }

    /** The first PDU of the type the server received that passes the check; waits for it. */
    private <T extends AapPduClass> T awaitSent(Class<T> type, Predicate<T> check) throws InterruptedException {
        // A lambda cannot assign a local variable, so the match is passed out through this list.
        List<T> found = new ArrayList<>();
        await(type.getSimpleName() + " at the server", () -> {
            // The whole inbox is scanned again on every poll, earliest first. The result is the
            // first matching PDU received, possibly from before the call, so the checks must be
            // narrow enough to pick the right one.
            for (AapPduClass pdu : server.inbox()) {
                if (type.isInstance(pdu) && check.test(type.cast(pdu))) {
                    found.add(type.cast(pdu));
                    return true;
                }
            }
            return false;
        });
        // await returns only once the condition has added a match, so the list is not empty here.
        return found.get(0);
    }

    private boolean sawEvent(int event, Long key, String text) {
        for (Object[] e : events) {
            // Objects.equals lets a null key or text match only null, as in events posted without
            // a text.
            if (((Integer) e[0]) == event && Objects.equals(e[1], key) && Objects.equals(e[2], text)) {
                return true;
            }
        }
        return false;
    }

    private static String valueOf(List<AapFieldRecPropertyValue> records, int property) {
        for (AapFieldRecPropertyValue record : records) {
            // Returns null when the id is missing but "" when the value is empty; the read test
            // depends on that difference for 9003.
            if (record.PropertyId.getValue() == property) {
                return record.PropertyValue.getText();
            }
        }
        return null;
    }

    private static AapFieldRecPropertyValue property(int id, String value) {
        AapFieldRecPropertyValue record = new AapFieldRecPropertyValue();
        record.PropertyId.setNumber(id);
        record.PropertyValue.setText(value);
        return record;
    }

    /**
     * Entries of the list are returned as untyped objects, so each one is cast back to its record
     * class.
     */
    private static List<AapFieldRecPropertyValue> values(AapPduNPropertySetRequest pdu) {
        List<AapFieldRecPropertyValue> records = new ArrayList<>();
        for (Object record : pdu.PropValueList) {
            records.add((AapFieldRecPropertyValue) record);
        }
        return records;
    }

    /**
     * typeBit is set so that the type number 1 is included in the identification.
     */
    private static AapFieldPeerObjectIdentification identification(long number) {
        AapFieldPeerObjectIdentification identification = new AapFieldPeerObjectIdentification();
        identification.Flags1.typeBit.set(true);
        identification.Number.setNumber(number);
        identification.Type.setNumber(1);
        return identification;
    }

    private static BusPeerObject peerObject(long number) {
        BusPeerObject key = new BusPeerObject();
        key.setNumber(number);
        // find returns null when no object has this number, and the removal checks depend on that
        // null.
        return (BusPeerObject) DaoFactory.getPeerObjectTable().find(key);
    }

    /**
     * The response copies the request's id so the unit can match it to its own get. Tests pass
     * status 0 with a body for a found object and status 1 with an empty body for a failure. The
     * fixed version is checked again once the object is stored.
     */
    private static AapPduPeerObjectGetResponse getResponse(AapPduPeerObjectGetRequest request, int status, String body) {
        AapPduPeerObjectGetResponse response = new AapPduPeerObjectGetResponse();
        response.Response.RequestId.setNumber(request.RequestId.getValue());
        response.Status.GeneralStatus.setNumber(status);
        response.Value.Body.setText(body);
        response.Version.setValue(new Date(1_700_000_000_000L));
        return response;
    }

    @Test
    public void serverSetsParametersStoresThemFiresTheListenersAndGetsTheResponse() throws Exception {
        List<String> changed = new CopyOnWriteArrayList<>();
        ServiceSettings.addListener(new ServiceSettings.ParameterListener() {
            // Records each change as "number,type=value", so a single contains check covers the
            // parameter number, its type and its value.
            @Override
            public void onParameterChanged(int number, int type, String value) {
                changed.add(number + "," + type + "=" + value);
            }
        });
        AapPduNPropertySetRequest set = new AapPduNPropertySetRequest();
        set.RequestId.setNumber(71L);
        // Parameter 225 is also mirrored in a ServiceSettings field, and 9001 is not. Both must
        // still end up stored under type 1.
        set.PropValueList.add(property(225, "R2"));
        set.PropValueList.add(property(9001, "free text"));
        server.deliver(set);

        // The first set response to arrive is taken, since the unit sends no other set response in
        // this test.
        AapPduNPropertySetResponse response = awaitSent(AapPduNPropertySetResponse.class, r -> true);
        assertEquals(Long.valueOf(71L), response.RequestId.getValue());
        // Success is reported as a global error code of 0 with its flag set.
        assertTrue(response.Flags1.globalErrorCodeFlag.isSet());
        assertEquals(Integer.valueOf(0), response.GlobalErrorCode.getValue());
        assertEquals("R2", ParamStore.getValue(225, 1));
        assertEquals("R2", ServiceSettings.param225.getText());
        assertEquals("free text", ParamStore.getValue(9001, 1));
        assertTrue(changed.contains("225,1=R2") && changed.contains("9001,1=free text"));
        // A server-set parameter is also announced on the bus as event 12, with the parameter
        // number as key and the new value as text.
        assertTrue(sawEvent(12, 9001L, "free text"));
    }

    @Test
    public void serverReadsParametersAndTheResponseCarriesTheStoredValues() throws Exception {
        // The value is stored before the request arrives, so the response must read it from the
        // store.
        ParamStore.setValue(9002, 1, "stored");
        AapPduPropertyGetRequest get = new AapPduPropertyGetRequest();
        get.RequestId.setNumber(72L);
        get.PropRecordList.add(new AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest(9002));
        // 686 is answered with the unit address although it was never stored here; 9003 was never
        // set at all.
        get.PropRecordList.add(new AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest(686));
        get.PropRecordList.add(new AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest(9003));
        server.deliver(get);

        AapPduPropertyGetResponse response = awaitSent(AapPduPropertyGetResponse.class, r -> true);
        assertEquals(Long.valueOf(72L), response.RequestId.getValue());
        assertEquals(Long.valueOf(UNIT), response.EntityId.getValue());
        List<AapFieldRecPropertyValue> records = new ArrayList<>();
        response.PropValueList.forEach(records::add);
        // There is one record for each requested id, the unknown 9003 included.
        assertEquals(3, records.size());
        assertEquals("stored", valueOf(records, 9002));
        assertEquals(String.valueOf(UNIT), valueOf(records, 686));
        assertEquals("", valueOf(records, 9003));
    }

    @Test
    public void unitReportsItsParametersAtStartItsIccidAndALocalChange() throws Exception {
        // The unit sends several set requests after connecting. The check picks the one that
        // carries 697, waiting for the start report if needed.
        AapPduNPropertySetRequest start = awaitSent(AapPduNPropertySetRequest.class, r -> valueOf(values(r), 697) != null);
        assertEquals("4", valueOf(values(start), 697));
        assertEquals("1", valueOf(values(start), 693));
        // The ICCID from the SIM in slot 0 is reported under property 230, in a separate set
        // request.
        awaitSent(AapPduNPropertySetRequest.class, r -> "89550312345678901234".equals(valueOf(values(r), 230)));
        assertEquals("89550312345678901234", ServiceSettings.iccid.getText());

        // A local app changes parameter 445 (bus event 12): stored, then reported.
        ServerConnection.post(12, Long.valueOf(445L), null, "1700000000", null);
        awaitSent(AapPduNPropertySetRequest.class, r -> "1700000000".equals(valueOf(values(r), 445)));
        assertEquals("1700000000", ParamStore.getValue(445, 1));
    }

    @Test
    public void formVersionsAskForNewAndChangedFormsAndOperationsStoreOrRemoveThem() throws Exception {
        FormRegistry forms = core.getFormRegistry();
        forms.saveForm(form(502L, 10L, 1, "<old/>"));
        forms.saveForm(form(503L, 10L, 4, "<same/>"));
        forms.saveForm(form(504L, 10L, 1, "<dropped/>"));
        // The events from saving the three forms are cleared, so later checks see only events
        // caused by the server's version list.
        events.clear();

        AapFieldRecFormGroupVersion group = new AapFieldRecFormGroupVersion();
        group.FormGroupId.setNumber(10L);
        // The server lists 501 (not stored), 502 at version 2 (stored at 1) and 503 at version 4
        // (stored at 4). It leaves out 504.
        group.FormVersionRecList.add(version(501L, 1));
        group.FormVersionRecList.add(version(502L, 2));
        group.FormVersionRecList.add(version(503L, 4));
        AapPduFormVersionResponse versions = new AapPduFormVersionResponse();
        versions.FormGroupVersionList.add(group);
        server.deliver(versions);

        // Requests are expected for 501 and 502. 503 has the same version, so it must not be
        // requested.
        AapPduFormOperationRequest asked = awaitSent(AapPduFormOperationRequest.class, r -> r.FormId.getValue() == 501L);
        awaitSent(AapPduFormOperationRequest.class, r -> r.FormId.getValue() == 502L);
        // Each form is fetched with operation 8, within the group from the version list.
        assertEquals(Integer.valueOf(8), asked.FormOperationId.getValue());
        assertEquals(Long.valueOf(10L), asked.FormGroupId.getValue());
        // 504 is missing from the server's list, so it is deleted and announced as event 4.
        await("form 504 dropped", () -> sawEvent(4, 504L, null));
        assertNull(forms.getForm(504L));
        BusAdmMessage queued = new BusAdmMessage();
        queued.setNumMsgType(39);
        // Two queued type-39 messages confirm that nothing was requested for 503.
        assertEquals("asked for 501 and 502 only", 2, new AdmMessageQuery(DaoFactory.getConnection()).select(queued, false).size());

        AapPduFormOperationResponse response = new AapPduFormOperationResponse();
        // The response reuses the id of the unit's own request.
        response.RequestId.setNumber(asked.RequestId.getValue());
        response.FormOperationId.setNumber(8);
        response.FormId.setNumber(501L);
        response.FormGroupId.setNumber(10L);
        response.FormNumber.setNumber(7);
        response.FormVersion.setNumber(1);
        response.FormDefinition.setText("<form 501/>");
        server.deliver(response);
        // Storing the form is announced as event 3, keyed by the form id.
        await("event 3 for form 501", () -> sawEvent(3, 501L, null));
        assertEquals("<form 501/>", forms.getForm(501L).getDefinition());
        assertEquals(Long.valueOf(10L), forms.getForm(501L).getCodeFormGroup());

        AapPduFormOperationPropagation removal = new AapPduFormOperationPropagation();
        // A propagation that names only the old form id removes that form.
        removal.OldFormId.setNumber(501L);
        server.deliver(removal);
        await("event 4 for form 501", () -> sawEvent(4, 501L, null));
        assertNull(forms.getForm(501L));
    }

    private static BusForm form(long code, long group, int version, String definition) {
        BusForm form = new BusForm();
        form.setCode(code);
        form.setCodeFormGroup(group);
        form.setNumber(1);
        form.setType(0);
        form.setFormReply(0);
        form.setVersion(version);
        form.setDefinition(definition);
        return form;
    }

    private static AapFieldRecFormVersion version(long formId, int version) {
        AapFieldRecFormVersion record = new AapFieldRecFormVersion();
        record.FormId.setNumber(formId);
        record.FormVersion.setNumber(version);
        return record;
    }

    @Test
    public void groupOperationsUpdateTheFormGroupsWithTheirFormsAndTheUnitGroup() throws Exception {
        FormRegistry forms = core.getFormRegistry();
        // Group 10 and its form 601 exist before the server's answer arrives.
        forms.addFormGroup(formGroup(10L));
        forms.saveForm(form(601L, 10L, 1, "<in group 10/>"));

        AapPduGroupMemberOperResponse groups = new AapPduGroupMemberOperResponse();
        groups.EntityId1.setNumber(UNIT);
        // The server's list holds 11 and 12 but not 10. Group 10 is replaced, and its form 601 is
        // deleted with event 4.
        groups.EntityId2List.add(Long.valueOf(11L));
        groups.EntityId2List.add(Long.valueOf(12L));
        server.deliver(groups);
        // This propagation assigns the unit to group 7 and is delivered after the group response.
        AapPduGroupMemberOperPropagation unitGroup = new AapPduGroupMemberOperPropagation();
        unitGroup.EntityId1.setNumber(UNIT);
        unitGroup.EntityId2.setNumber(7L);
        server.deliver(unitGroup);

        // Waiting for unit group 7 from the second PDU is enough before the form groups, changed
        // by the first PDU, are checked.
        await("unit group 7", () -> DaoFactory.getCommUnitGroupDao().size() == 1);
        List<Long> formGroups = new ArrayList<>();
        for (Object group : forms.getFormGroups()) {
            formGroups.add(((BusFormGroup) group).getFormGroup());
        }
        // The stored groups are 11 and 12, in the server's order.
        assertEquals(List.of(11L, 12L), formGroups);
        assertNull(forms.getForm(601L));
        assertTrue(sawEvent(4, 601L, null));
        BusCommUnitGroup key = new BusCommUnitGroup();
        key.setCommUnitGroup(7L);
        assertNotNull(DaoFactory.getCommUnitGroupDao().find(key));
    }

    private static BusFormGroup formGroup(long code) {
        BusFormGroup group = new BusFormGroup();
        group.setFormGroup(code);
        return group;
    }

    @Test
    public void refusedOrUnmatchedAnswersLeaveTheTablesAsTheyAre() throws Exception {
        FormRegistry forms = core.getFormRegistry();
        forms.addFormGroup(formGroup(10L));
        // The form response has status 5 and the group response global status 1. The get response
        // answers request 4242, which the unit never sent.
        AapPduFormOperationResponse refusedForm = new AapPduFormOperationResponse();
        refusedForm.FormId.setNumber(701L);
        refusedForm.FormGroupId.setNumber(10L);
        refusedForm.RequestStatus.setNumber(5);
        server.deliver(refusedForm);
        AapPduGroupMemberOperResponse refusedGroups = new AapPduGroupMemberOperResponse();
        refusedGroups.GlobalReqStatus.setNumber(1);
        refusedGroups.EntityId2List.add(Long.valueOf(99L));
        server.deliver(refusedGroups);
        AapPduPeerObjectGetRequest neverAsked = new AapPduPeerObjectGetRequest();
        neverAsked.RequestId.setNumber(4242L);
        server.deliver(getResponse(neverAsked, 0, "unasked"));
        // Delivered last, handled last.
        AapPduGroupMemberOperPropagation marker = new AapPduGroupMemberOperPropagation();
        marker.EntityId2.setNumber(8L);
        server.deliver(marker);

        await("the last PDU handled", () -> DaoFactory.getCommUnitGroupDao().size() == 1);
        // The refused form is not stored, and form group 10 is still the only group.
        assertNull(forms.getForm(701L));
        assertEquals(1, forms.getFormGroups().size());
        assertEquals(Long.valueOf(10L), ((BusFormGroup) forms.getFormGroups().get(0)).getFormGroup());
        // The unmatched get response added no peer object.
        assertEquals(0, DaoFactory.getPeerObjectTable().size());
    }

    @Test
    public void peerObjectSetIsStoredAndAnsweredWithASetResponse() throws Exception {
        AapPduPeerObjectSetRequest set = new AapPduPeerObjectSetRequest();
        set.RequestId.setNumber(55L);
        set.Identification.Flags1.typeBit.set(true);
        set.Identification.Number.setNumber(900L);
        set.Identification.Type.setNumber(3);
        set.Value.Body.setText("hello");
        server.deliver(set);

        AapPduPeerObjectSetResponse response = awaitSent(AapPduPeerObjectSetResponse.class, r -> true);
        // The response is sent as subtype 82.
        assertEquals(82, response.getPduSubtype());
        assertEquals(Long.valueOf(55L), response.Response.RequestId.getValue());
        assertEquals(Long.valueOf(900L), response.ObjectId.getValue());
        BusPeerObject stored = peerObject(900L);
        assertArrayEquals("hello".getBytes(), stored.getBody());
        assertEquals(Integer.valueOf(3), stored.getType());
        // The versions are compared in whole seconds, because the time sent to the server may lose
        // its milliseconds.
        assertEquals(stored.getVersion().getTime() / 1000L, response.Version.getValue().getTime() / 1000L);
        // Storing the object is announced as event 25, keyed by the object number.
        assertTrue(sawEvent(25, 900L, null));
    }

    @Test
    public void checkUpdatesAndGetKeepThePeerObjectsInStep() throws Exception {
        // The stored object's version becomes the version the unit reports when it checks for
        // updates.
        BusPeerObject known = new BusPeerObject();
        known.setNumber(900L);
        known.setVersion(new Date(1_600_000_000_000L));
        core.getPeerObjectManager().upsert(known);

        // An empty check-updates request from the server makes the unit send its own check-updates
        // request, with that version and its address.
        server.deliver(new AapPduPeerObjectCheckUpdatesRequest());
        AapPduPeerObjectCheckUpdatesRequest check = awaitSent(AapPduPeerObjectCheckUpdatesRequest.class, r -> true);
        assertEquals(1_600_000_000_000L, check.Version.getValue().getTime());
        assertEquals(UNIT, check.Address.getNumericAddr());

        AapPduPeerObjectCheckUpdatesResponse updates = new AapPduPeerObjectCheckUpdatesResponse();
        updates.Response.RequestId.setNumber(check.RequestId.getValue());
        // The server names object 901, which the unit does not have, so the unit must ask for it
        // with a get request.
        updates.IdentificationList.add(identification(901L));
        server.deliver(updates);
        AapPduPeerObjectGetRequest get = awaitSent(AapPduPeerObjectGetRequest.class, r -> r.Identification.Number.getValue() == 901L);
        server.deliver(getResponse(get, 0, "object 901"));
        await("event 25 for object 901", () -> sawEvent(25, 901L, null));
        assertArrayEquals("object 901".getBytes(), peerObject(901L).getBody());
        // The stored version comes from the get response, not from the time it was stored.
        assertEquals(1_700_000_000_000L, peerObject(901L).getVersion().getTime());

        // The server names object 900; it answers the get with a failure: the object is gone.
        AapPduPeerObjectGetRequest named = new AapPduPeerObjectGetRequest();
        named.Identification.Number.setNumber(900L);
        server.deliver(named);
        // The unit reacts by sending a get request of its own for 900, and its request id is used
        // for the answer.
        AapPduPeerObjectGetRequest asked = awaitSent(AapPduPeerObjectGetRequest.class, r -> r.Identification.Number.getValue() == 900L);
        // Status 1 with an empty body removes object 900 and fires event 32. Object 901 is left as
        // it was.
        server.deliver(getResponse(asked, 1, ""));
        await("event 32 for object 900", () -> sawEvent(32, 900L, null));
        assertNull(peerObject(900L));
        assertNotNull(peerObject(901L));
    }

    @Test
    public void aNewPeerObjectKeepsItsStatus() {
        BusPeerObject object = new BusPeerObject();
        object.setNumber(902L);
        object.setStatus(4);
        object.setStatusType(2);
        // upsert on an object that is not stored inserts it with the status fields the caller set.
        core.getPeerObjectManager().upsert(object);

        assertEquals(Integer.valueOf(4), peerObject(902L).getStatus());
        assertEquals(Integer.valueOf(2), peerObject(902L).getStatusType());
    }

    @Test
    public void aFormIsSavedOnlyOnceTheCallerHoldingTheFormStoreLetsGo() throws Exception {
        FormRegistry forms = core.getFormRegistry();
        BusForm form = new BusForm();
        form.setCode(777L);
        Thread saver = new Thread(() -> forms.saveForm(form));
        // The test thread holds storeLock, so saveForm on the saver thread has to wait for it.
        forms.storeLock.lock();
        try {
            saver.start();
            // After 1,000 ms the saver is still alive, which shows it is blocked on the lock.
            saver.join(1000L);
            assertTrue(saver.isAlive());
        } finally {
            forms.storeLock.unlock();
        }
        // Once the lock is released, the saver is given 5,000 ms to finish storing form 777.
        saver.join(5000L);
        assertNotNull(forms.getForm(777L));
    }

    @Test
    public void positionRequestIsAnsweredWithTheLatestPosition() throws Exception {
        // The fix is given in degrees: -23.55 and -46.633 come out as -23550000 and -46633000,
        // that is, times 1,000,000.
        PositionFix fix = new PositionFix();
        fix.setLatitude(-23.55);
        fix.setLongitude(-46.633);
        fix.setTime(new Date());
        // The fix goes straight to the tracker, so the latest position is known before the server
        // asks for it.
        core.gpsTracker.handle(fix);

        // The update-position request is answered with a location PDU that carries the unit
        // address and the latest fix.
        server.deliver(new AapPduUpdatePositionRequest());
        AapPduUcLocation location = awaitSent(AapPduUcLocation.class, r -> true);
        assertEquals(UNIT, location.SourceAddress.getNumericAddr());
        br.com.dormevex.jatprotocols.aap.AapFieldPosition position = location.Position.getRecord();
        assertEquals(-23550000, position.Latitude.toInt());
        assertEquals(-46633000, position.Longitude.toInt());
    }
}
