/*
 * Checks that AAP session packets and the records nested in them survive a trip to bytes and back.
 * roundTrip formats a packet, rebuilds it with AapPckClass.createNew from those bytes alone, and
 * requires the same class and identical bytes when the copy is formatted again. It returns the
 * copy already typed, so tests can assert on single fields after the byte check. position() and
 * message() build the nested position record and the CMU message PDU that many of the packets
 * carry. Two smaller tests pin exact layouts: the order of position fields behind their flag word,
 * and a read-confirmation flags byte using all eight bits.
 */
package br.com.dormevex.jatprotocols.aap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

/** The AAP session packets: format() to bytes, AapPckClass.createNew(bytes) back, PDU lists included. */
public class AapPckClassTest {

    /** Formats the packet, parses the bytes and checks that the copy formats to the same bytes. */
    private static <T extends AapPckClass> T roundTrip(T packet) {
        // The bytes are the only thing passed to createNew, so the copy cannot borrow any state
        // from the original object.
        byte[] bytes = packet.format();
        AapPckClass copy = AapPckClass.createNew(bytes);
        // createNew picks the packet class from the bytes, so this catches a wrong type dispatch
        // before the byte comparison runs.
        assertSame(packet.getClass(), copy.getClass());
        // Comparing the reformatted bytes checks every field, flag and list count at once; the
        // class name labels the failure.
        assertArrayEquals(packet.getClass().getSimpleName(), bytes, copy.format());
        // The copy has the same class as packet, which is a T, so this unchecked cast cannot fail
        // once the assertSame above has passed.
        @SuppressWarnings("unchecked")
        T typed = (T) copy;
        return typed;
    }

    /** A position with a time, coordinates, speed, a GSM cell sample and additional info. */
    static AapFieldPosition position() {
        AapFieldPosition pos = new AapFieldPosition();
        // A fixed instant keeps the formatted bytes the same on every run.
        pos.PosDateTime.setValue(new Date(1700000000000L));
        // Latitude and longitude are given as raw integers, and tests compare them through toInt;
        // -23550000 is read back that way further down.
        pos.Latitude.setCoordinate(-23550000);
        pos.Longitude.setCoordinate(-46633000);
        // Each value group is matched by its presence bit in Flags1, set next to the values that
        // bit covers.
        pos.Flags1.locationPresent.set(true);
        pos.SpeedInfo.setSpeed(12.3);
        pos.Flags1.speedInfoPresent.set(true);
        // One GSM cell sample goes into the HLI list, so list encoding inside a nested record is
        // covered. Its RxLevel of -75 checks that a negative short survives.
        AapFieldRecPosHLISampleGsmCellId cell = new AapFieldRecPosHLISampleGsmCellId();
        cell.Plmn.setText("724");
        cell.CellId.setNumber(123456L);
        cell.RxLevel.setValue((short) -75);
        pos.HLIField.HLISampleList.add(cell);
        pos.Flags1.hliFieldPresent.set(true);
        pos.Flags1.flags2Present.set(true);
        pos.StatusAdditionalInfo.setText("door open");
        return pos;
    }

    /**
     * The subject is also used to derive the payload, so PDUs in a list can be told apart after
     * parsing by their subjects and their order.
     */
    private static AapPduCmuMessage message(String subject) {
        AapPduCmuMessage msg = new AapPduCmuMessage();
        msg.MessageId.setNumber(77L);
        msg.Subject.setText(subject);
        msg.Payload.setText("body of " + subject);
        msg.Position.setValue(position());
        return msg;
    }

    /**
     * Round-trips every session packet type. Several values sit at range edges: sequence number
     * 65535, GMN 0xFFFFFFFF, and negative coordinates and RxLevel.
     */
    @Test
    public void sessionPacketsParseBackEqual() {
        AapPckSignOn signOn = new AapPckSignOn();
        // The clear-text auth record is filled in place through getRecord; reading 4321 back from
        // the copy shows the edits reached the packet.
        AapFieldAuthTypeReqClearText auth = signOn.AuthPayload.getRecord();
        auth.UcAddress.setNumericAddr(4321L);
        auth.Password.setText("secret");
        signOn.SyncPayload.setValue(new AapFieldSyncClockReqSimple());
        signOn.MaxPduCountToReceive.setNumber(8);
        signOn.Position.setValue(position());
        AapPckSignOn signOnCopy = roundTrip(signOn);
        // The cast succeeds only if the parser rebuilt the same clear-text auth variant.
        assertEquals(4321L, ((AapFieldAuthTypeReqClearText) signOnCopy.AuthPayload.getRecord()).UcAddress.getNumericAddr());
        AapFieldPosition signOnPos = signOnCopy.Position.getRecord();
        // Reading the first HLI sample of the nested position checks that list parsing two levels
        // down keeps the negative level.
        assertEquals(Short.valueOf((short) -75), ((AapFieldRecPosHLISampleGsmCellId) signOnPos.HLIField.HLISampleList.get(0)).RxLevel.getValue());

        AapPckSignOnAck signOnAck = new AapPckSignOnAck();
        signOnAck.Flags1.syncPresent.set(true);
        signOnAck.SyncPayload.setValue(new AapFieldSyncClockResSimple());
        // 65535 checks that the top of the sequence number's range comes back as the same
        // non-negative Integer.
        signOnAck.ReceivedSeqNumber.setNumber(65535);
        assertEquals(Integer.valueOf(65535), roundTrip(signOnAck).ReceivedSeqNumber.getValue());

        AapPckSignOff signOff = new AapPckSignOff();
        signOff.Position.setValue(position());
        roundTrip(signOff);
        // These packets are formatted with their default field values, which checks that the
        // defaults alone parse back to the same bytes.
        roundTrip(new AapPckSignOffAck());
        roundTrip(new AapPckSyncClockRequest());
        roundTrip(new AapPckSyncClockResponse());
        roundTrip(new AapPckGenericInfoResponse());

        AapPckGetMessage get = new AapPckGetMessage();
        get.MaxPduCount.setNumber(10);
        get.Position.setValue(position());
        roundTrip(get);

        AapPckReturnMessage ret = new AapPckReturnMessage();
        // Two PDUs of different types share one list, so the parser has to pick each PDU's class
        // separately.
        ret.PduList.addPdu(message("first"), 0L);
        AapPduNPropertySetRequest set = new AapPduNPropertySetRequest();
        AapFieldRecPropertyValue value = new AapFieldRecPropertyValue();
        value.PropertyId.setNumber(7);
        value.PropertyValue.setText("on");
        set.PropValueList.add(value);
        ret.PduList.addPdu(set, 0L);
        AapPckReturnMessage retCopy = roundTrip(ret);
        // Both the count and the order of the list are kept: "first" at index 0, the property set
        // at index 1.
        assertEquals(2, retCopy.PduList.size());
        assertEquals("first", ((AapPduCmuMessage) retCopy.PduList.get(0)).Subject.getText());
        assertEquals("on", ((AapFieldRecPropertyValue) ((AapPduNPropertySetRequest) retCopy.PduList.get(1)).PropValueList.get(0)).PropertyValue.getText());

        AapPckMessageSubmittal submittal = new AapPckMessageSubmittal();
        submittal.DestAddress.setNumericAddr(99L);
        // The destination address is given with its flag, so the address part is present in the
        // bytes.
        submittal.Flags1.destAddressFlag.set(true);
        submittal.PduList.addPdu(message("second"), 0L);
        AapPduCmuReadReceipt receipt = new AapPduCmuReadReceipt();
        receipt.ReadGmn.setNumber(555L);
        receipt.ReadPosition.setValue(position());
        submittal.PduList.addPdu(receipt, 0L);
        AapPckMessageSubmittal submittalCopy = roundTrip(submittal);
        // The receipt is second in the list, after a message that contains a position, so its GMN
        // is only right if the first PDU was consumed to the exact byte.
        assertEquals(Long.valueOf(555L), ((AapPduCmuReadReceipt) submittalCopy.PduList.get(1)).ReadGmn.getValue());

        AapPckMessageSubmittalAck ack = new AapPckMessageSubmittalAck();
        AapFieldRecPduAck pduAck = new AapFieldRecPduAck();
        // 0xFFFFFFFF is the largest unsigned 32-bit value and is held in a long. It must come back
        // as the same positive Long.
        pduAck.Gmn.setNumber(0xFFFFFFFFL);
        ack.PduAckList.add(pduAck);
        assertEquals(Long.valueOf(0xFFFFFFFFL), ((AapFieldRecPduAck) roundTrip(ack).PduAckList.get(0)).Gmn.getValue());

        AapPckLastLocationReport last = new AapPckLastLocationReport();
        last.Position.setValue(position());
        AapFieldPosition lastCopy = roundTrip(last).Position.getRecord();
        assertEquals(-23550000, lastCopy.Latitude.toInt());
        assertEquals("door open", lastCopy.StatusAdditionalInfo.getText());
        roundTrip(new AapPckLastLocationReportAck());

        AapPckTransferSessionControl transfer = new AapPckTransferSessionControl();
        transfer.Flags1.statusBits.set(2);
        transfer.SessionId.setNumber(31L);
        // A 16-byte hash value is set so the hash field is present in the bytes.
        transfer.Md5Hash.setValue(new byte[16]);
        assertEquals(Long.valueOf(31L), roundTrip(transfer).SessionId.getValue());

        AapPckTransferSessionControlAck transferAck = new AapPckTransferSessionControlAck();
        transferAck.Flags1.statusBits.set(1);
        transferAck.SessionId.setNumber(31L);
        transferAck.Username.setText("user");
        transferAck.URL.setText("ftp://127.0.0.1/file");
        assertEquals("ftp://127.0.0.1/file", roundTrip(transferAck).URL.getText());

        AapPckSendData data = new AapPckSendData();
        // PacketSize is written only when both flag levels are set: flags2Present to carry Flags2,
        // and packetSizePresent within it.
        data.Flags1.flags2Present.set(true);
        data.Flags2.packetSizePresent.set(true);
        data.SeqNumber.setNumber(3);
        data.PduList.addPdu(message("third"), 0L);
        AapPckSendData dataCopy = roundTrip(data);
        // The copy's PacketSize equals the length of the original's formatted bytes, so format
        // fills in the size itself. pduListPresent is set in the copy although the test never set
        // it, so format raises that bit for a non-empty list.
        assertEquals(Long.valueOf(data.format().length), dataCopy.PacketSize.getValue());
        assertTrue(dataCopy.Flags1.pduListPresent.isSet());
    }

    @Test
    public void positionFieldsFollowTheFlagBitsDownward() {
        // Only the two values are set; Flags1 is never touched, yet the expected bytes carry both
        // bits. Setting a value is therefore enough to raise its presence bit.
        AapFieldPosition pos = new AapFieldPosition();
        pos.MessageId.setNumber(5L);
        pos.BatteryLevel.setNumber(9);
        // flags 0x0108 (message id, battery level), the message id (bit 8), then the battery level (bit 3)
        assertArrayEquals(new byte[] { 1, 8, 0, 0, 0, 5, 9 }, pos.format());
    }

    @Test
    public void readConfirmationFlagsFillTheWholeByte() {
        AapPckSendReadConfirmation confirmation = new AapPckSendReadConfirmation();
        // 0x81 uses both the top bit and the bottom bit, so byte 1 must carry all eight flag bits
        // unchanged.
        confirmation.Flags.flagsValue.set(0x81);
        assertEquals((byte) 0x81, confirmation.format()[1]);
    }
}
