/*
 * Checks that each administrative PDU the unit queues can be rebuilt from its stored form. For
 * each type, the PDU is built the way the sending code builds it, then turned into a BusAdmMessage
 * by the matching build method. The message's numeric type is checked, it gets the id the queue
 * would assign, and toPdu must produce a PDU of the same class with identical bytes. For requests,
 * toPdu puts the message id into the request id, so the test sets that id on the original only
 * after the message has been built.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import br.com.dormevex.atmobcomm.businessobjects.BusAdmMessage;
import br.com.dormevex.atmobcomm.businessobjects.BusMessage;
import br.com.dormevex.jatprotocols.aap.AapFieldPosition;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPropertyStatus;
import br.com.dormevex.jatprotocols.aap.AapFieldRecPropertyValue;
import br.com.dormevex.jatprotocols.aap.AapPduClass;
import br.com.dormevex.jatprotocols.aap.AapPduCmuReadReceipt;
import br.com.dormevex.jatprotocols.aap.AapPduFormOperationRequest;
import br.com.dormevex.jatprotocols.aap.AapPduFormVersionRequest;
import br.com.dormevex.jatprotocols.aap.AapPduGroupMemberOperRequest;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduNPropertySetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectCheckUpdatesRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPeerObjectSetResponse;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetRequest;
import br.com.dormevex.jatprotocols.aap.AapPduPropertyGetResponse;

import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

/**
 * Queued administrative messages: each PDU, built as MessageHandler and FormRegistry build it,
 * goes through its build*Message into a BusAdmMessage and back through toPdu to the same bytes.
 */
public class AdmMessageMapperTest {

    /** The id the queue gives the stored message; toPdu makes it the request id. */
    private static final long MESSAGE_ID = 41L;

    /**
     * Checks the stored type number first. It then gives the message id 41, rebuilds the PDU with
     * toPdu, and requires the same class and the same formatted bytes.
     */
    private static void assertRoundTrip(int type, BusAdmMessage adm, AapPduClass original) {
        assertEquals(Integer.valueOf(type), adm.getNumMsgType());
        adm.setMessageId(MESSAGE_ID);
        AapPduClass back = AdmMessageMapper.toPdu(adm);
        assertEquals(original.getClass(), back.getClass());
        // Byte equality compares every field, including list contents and size flags.
        assertArrayEquals(original.getClass().getSimpleName(), original.format(), back.format());
    }

    @Test
    public void queuedMessagesTurnBackIntoTheirPdus() {
        // Parameter report (7), as sendParameterRequest builds it; the 300-char value takes the long size.
        char[] longText = new char[300];
        // 300 characters is more than 255, so this value needs the long size; "on" keeps the short
        // one. Both forms end up in one list.
        Arrays.fill(longText, 'v');
        AapPduNPropertySetRequest setRequest = new AapPduNPropertySetRequest();
        for (String text : new String[] { "on", new String(longText) }) {
            AapFieldRecPropertyValue value = new AapFieldRecPropertyValue();
            value.PropertyId.setNumericValue(7100);
            // The flag is set only when the length is above 255: false for "on" (2 characters),
            // true for the 300-character text.
            value.Flags1.longSizeFlag.set(text.length() > 255L);
            value.PropertyValue.setStringValue(text);
            setRequest.PropValueList.add(value);
        }
        BusAdmMessage adm = AdmMessageMapper.buildNPropertySetRequestMessage(setRequest);
        // The request id is set after building the message, as the queue later supplies it. The
        // original's bytes then match what toPdu rebuilds from message id 41.
        setRequest.RequestId.setNumber(MESSAGE_ID);
        assertRoundTrip(7, adm, setRequest);

        // Property get request (5) and response (6), set response (8), as sendParameterRequest/Response build them.
        AapPduPropertyGetRequest getRequest = new AapPduPropertyGetRequest();
        // Two property ids are requested, so the request list is rebuilt with its count and its
        // order.
        getRequest.PropRecordList.add(new AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest(7100));
        getRequest.PropRecordList.add(new AapPduPropertyGetRequest.AapFieldRecPduPropGetRequest(7101));
        adm = AdmMessageMapper.buildPropertyGetRequestMessage(getRequest);
        getRequest.RequestId.setNumber(MESSAGE_ID);
        assertRoundTrip(5, adm, getRequest);

        AapPduPropertyGetResponse getResponse = new AapPduPropertyGetResponse();
        getResponse.RequestErrorCode.setNumericValue(0);
        getResponse.EntityId.setNumericValue(1234L);
        getResponse.EntityType.setNumericValue(1);
        AapFieldRecPropertyValue got = new AapFieldRecPropertyValue();
        got.PropertyId.setNumericValue(7100);
        got.PropertyValue.setStringValue("off");
        getResponse.PropValueList.add(got);
        // Response PDUs are compared without setting a request id to 41. Their bytes still match
        // after assertRoundTrip sets the message id, so toPdu leaves a response's own ids as
        // built; the set response keeps 88, for example.
        assertRoundTrip(6, AdmMessageMapper.buildPropertyGetResponseMessage(getResponse), getResponse);

        AapPduNPropertySetResponse setResponse = new AapPduNPropertySetResponse();
        setResponse.RequestGmn.setNumericValue(0L);
        setResponse.RequestId.setNumericValue(88L);
        AapFieldRecPropertyStatus status = new AapFieldRecPropertyStatus();
        status.PropErrorCode.setNumericValue(3);
        status.PropertyId.setNumericValue(7100);
        setResponse.PropStatusList.add(status);
        assertRoundTrip(8, AdmMessageMapper.buildNPropertySetResponseMessage(setResponse), setResponse);

        // Read receipt (4) of a message with a position, through MessageConverter as sendAsAdmMessage does.
        BusMessage read = new BusMessage();
        read.setGmn(9001L);
        read.setMessageId(MESSAGE_ID);
        // The clock value is cut to whole seconds: 1700000000123 ms becomes 1700000000000.
        read.setDeliveryTime(new Date(Clock.currentTimeMillis() / 1000L * 1000L));
        read.setPosTime(new Date(1700000000000L));
        read.setPosLatitude(-23550000);
        read.setPosLongitude(-46633000);
        read.setPosHeading(180.0f);
        read.setPosSpeed(600);
        read.setTransmissionChannel(16);
        // MessageConverter turns the stored message, with its GMN, delivery time and position,
        // into a read-receipt PDU; that PDU is what gets queued.
        AapPduCmuReadReceipt receipt = MessageConverter.convert(read);
        adm = AdmMessageMapper.buildReadReceiptMessage(receipt);
        assertRoundTrip(4, adm, receipt);
        // A second toPdu call reads the position out of the rebuilt receipt. The integer
        // coordinates set on the BusMessage come back unchanged.
        AapFieldPosition position = ((AapPduCmuReadReceipt) AdmMessageMapper.toPdu(adm)).ReadPosition.getRecord();
        assertEquals(-23550000, position.Latitude.toInt());
        assertEquals(-46633000, position.Longitude.toInt());

        // Form and group requests (39, 41, 55), as FormRegistry builds them.
        AapPduFormOperationRequest formOperation = new AapPduFormOperationRequest();
        // Optional fields are set through setObjectValue with boxed values, and required ones
        // through setValue. Both paths have to survive the mapping.
        formOperation.FormGroupId.setObjectValue(Long.valueOf(12L));
        formOperation.FormId.setValue(345L);
        formOperation.FormNumber.setObjectValue(Integer.valueOf(6));
        formOperation.FormOperationId.setValue(8);
        formOperation.FormReplyNumber.setObjectValue(Integer.valueOf(7));
        formOperation.FormType.setValue(2);
        adm = AdmMessageMapper.buildFormOperationRequestMessage(formOperation);
        formOperation.RequestId.setNumber(MESSAGE_ID);
        assertRoundTrip(39, adm, formOperation);

        AapPduFormVersionRequest formVersion = new AapPduFormVersionRequest();
        formVersion.QueryType.setValue(3);
        formVersion.FormGroupId.setValue(12L);
        formVersion.FormId.setValue(345L);
        adm = AdmMessageMapper.buildFormVersionRequestMessage(formVersion);
        formVersion.RequestId.setNumber(MESSAGE_ID);
        assertRoundTrip(41, adm, formVersion);

        AapPduGroupMemberOperRequest group = new AapPduGroupMemberOperRequest();
        group.EntityId1.setValue(4321L);
        group.EntityType1.setValue(1);
        group.EntityType2.setValue(8);
        group.OperationId.setValue(8);
        // The second entity list holds plain Long values, not records.
        group.EntityId2List.add(5L);
        adm = AdmMessageMapper.buildGroupMemberOperRequestMessage(group);
        group.RequestId.setNumber(MESSAGE_ID);
        assertRoundTrip(55, adm, group);

        // Peer-object requests, as sendCheckUpdatesRequest, sendPeerObjectGetRequest and sendPeerObjectSetResponse build them.
        AapPduPeerObjectCheckUpdatesRequest checkUpdates = new AapPduPeerObjectCheckUpdatesRequest();
        checkUpdates.Address.setNumericAddr(4321L);
        checkUpdates.Version.setValue(new Date(1700000000000L));
        // Peer-object messages are built by PduDecoders instead of AdmMessageMapper, but they are
        // rebuilt by the same toPdu.
        adm = PduDecoders.buildCheckUpdatesRequestMessage(checkUpdates);
        checkUpdates.RequestId.setNumber(MESSAGE_ID);
        assertRoundTrip(93, adm, checkUpdates);

        AapPduPeerObjectGetRequest objectGet = new AapPduPeerObjectGetRequest();
        // typeBit is set so that the Type value is included in the identification.
        objectGet.Identification.Flags1.typeBit.set(true);
        objectGet.Identification.Number.setValue(77L);
        objectGet.Identification.Type.setNumericValue(1);
        adm = PduDecoders.buildPeerObjectGetRequestMessage(objectGet);
        objectGet.RequestId.setNumber(MESSAGE_ID);
        assertRoundTrip(83, adm, objectGet);

        AapPduPeerObjectSetResponse objectSet = new AapPduPeerObjectSetResponse();
        objectSet.Response.RequestId.setValue(66L);
        objectSet.ObjectId.setValue(77L);
        objectSet.Status.GeneralStatus.setNumericValue(0);
        objectSet.Version.setValue(new Date(1700000000000L));
        assertRoundTrip(84, PduDecoders.buildPeerObjectSetResponseMessage(objectSet), objectSet);
    }
}
