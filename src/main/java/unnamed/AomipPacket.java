/*
 * Base class for one packet of a framed binary protocol: it builds and parses a six-byte header,
 * adds a CRC, and escapes the bytes between 0xC0 delimiters. Incoming bytes go through
 * readPacketType to get a type number, then create to build the matching subclass, then
 * deserialize, which strips the framing, checks the CRC with checkCrc and calls readHeader.
 * Outgoing packets go through serialize, which calls writeHeader and then adds the CRC and
 * framing. For responses, packetType holds the wire number plus 100, and readPacketType,
 * readHeader and writeHeader all apply that offset. The static helpers convert dates to and from
 * seconds counted from 1988-01-01 GMT.
 */
package unnamed;

import br.com.dormevex.jatprotocols.aomip.AomipAutoFillMacroFieldDataRequest;
import br.com.dormevex.jatprotocols.aomip.AomipAutoFillMacroFieldDataResponse;
import br.com.dormevex.jatprotocols.aomip.AomipBinaryChannelStatusRequest;
import br.com.dormevex.jatprotocols.aomip.AomipBinaryChannelStatusResponse;
import br.com.dormevex.jatprotocols.aomip.AomipBinaryMessageOldResponse;
import br.com.dormevex.jatprotocols.aomip.AomipBinaryMessageResponse;
import br.com.dormevex.jatprotocols.aomip.AomipBinaryMessageTransmitRequest;
import br.com.dormevex.jatprotocols.aomip.AomipCompleteMessageIncludingHeaderRequest;
import br.com.dormevex.jatprotocols.aomip.AomipCompleteMessageOldRequest;
import br.com.dormevex.jatprotocols.aomip.AomipConcisePositionRequest;
import br.com.dormevex.jatprotocols.aomip.AomipConcisePositionResponse;
import br.com.dormevex.jatprotocols.aomip.AomipControlResponse;
import br.com.dormevex.jatprotocols.aomip.AomipCurrentMessageTransmitStatusRequest;
import br.com.dormevex.jatprotocols.aomip.AomipCurrentMessageTransmitStatusResponse;
import br.com.dormevex.jatprotocols.aomip.AomipDeleteMessageRequest;
import br.com.dormevex.jatprotocols.aomip.AomipDiagnosticsRequest;
import br.com.dormevex.jatprotocols.aomip.AomipDiagnosticsResponse;
import br.com.dormevex.jatprotocols.aomip.AomipGlobalLoginAckResponse;
import br.com.dormevex.jatprotocols.aomip.AomipGlobalLoginDriverListResponse;
import br.com.dormevex.jatprotocols.aomip.AomipGlobalLoginRequest;
import br.com.dormevex.jatprotocols.aomip.AomipGlobalLoginSecurityViolatioNoticeRequest;
import br.com.dormevex.jatprotocols.aomip.AomipGlobalLogoutRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMacroDefinitionRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMacroDefinitionResponse;
import br.com.dormevex.jatprotocols.aomip.AomipMacroMessageToTransmitRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMessageRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMessageStatusOldRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMessageStatusOldResponse;
import br.com.dormevex.jatprotocols.aomip.AomipMessageStatusRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMessageStatusResponse;
import br.com.dormevex.jatprotocols.aomip.AomipMessageTransmissionResponse;
import br.com.dormevex.jatprotocols.aomip.AomipMotionSatelliteTripStatusRequest;
import br.com.dormevex.jatprotocols.aomip.AomipMotionSatelliteTripStatusResponse;
import br.com.dormevex.jatprotocols.aomip.AomipObcBinaryChannelStatusRequest;
import br.com.dormevex.jatprotocols.aomip.AomipObcBinaryChannelStatusResponse;
import br.com.dormevex.jatprotocols.aomip.AomipPagerControlRequest;
import br.com.dormevex.jatprotocols.aomip.AomipPanicMessageTransmitRequest;
import br.com.dormevex.jatprotocols.aomip.AomipPositionOldRequest;
import br.com.dormevex.jatprotocols.aomip.AomipPositionOldResponse;
import br.com.dormevex.jatprotocols.aomip.AomipResetCommandRequest;
import br.com.dormevex.jatprotocols.aomip.AomipStatusExtendedRequest;
import br.com.dormevex.jatprotocols.aomip.AomipStatusExtendedResponse;
import br.com.dormevex.jatprotocols.aomip.AomipStatusLimitedRequest;
import br.com.dormevex.jatprotocols.aomip.AomipStatusLimitedResponse;
import br.com.dormevex.jatprotocols.aomip.AomipStatusRequest;
import br.com.dormevex.jatprotocols.aomip.AomipStatusResponse;
import br.com.dormevex.jatprotocols.aomip.AomipTextMacroVersionsRequest;
import br.com.dormevex.jatprotocols.aomip.AomipTextMacroVersionsResponse;
import br.com.dormevex.jatprotocols.aomip.AomipTextMessageOldResponse;
import br.com.dormevex.jatprotocols.aomip.AomipTextMessageResponse;
import br.com.dormevex.jatprotocols.aomip.AomipTextMessageTransmitOldRequest;
import br.com.dormevex.jatprotocols.aomip.AomipTextMessageTransmitRequest;
import br.com.dormevex.jatprotocols.aomip.AomipTimeZoneSetRequest;
import br.com.dormevex.jatprotocols.aomip.AomipTmctStatusRequest;
import br.com.dormevex.jatprotocols.aomip.AomipTmctStatusResponse;
import br.com.dormevex.jatprotocols.aomip.AomipTrailerConnectionRequest;
import br.com.dormevex.jatprotocols.aomip.AomipTrailerTracsReportRequest;
import br.com.dormevex.jatprotocols.aomip.AomipTrailerTracsReportResponse;
import br.com.dormevex.jatprotocols.aomip.AomipVersionInfoRequest;
import br.com.dormevex.jatprotocols.aomip.AomipVersionInfoResponse;

import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public abstract class AomipPacket {
    /**
     * Starts at -1 but is always replaced by the constructor; readHeader compares the incoming
     * type against it.
     */
    public int packetType = -1;
    /**
     * Written to the wire as one byte, so only 0 to 255 survive; setSequenceNumber enforces that
     * range.
     */
    public int sequenceNumber = 0;
    /**
     * Shared with the header code: readHeader fills it from the fourth byte and writeHeader writes
     * it back out.
     */
    public StatusFlags status = new StatusFlags();
    /**
     * Written to the wire only when the status error bit is set, but readHeader always reads it.
     */
    public int messageNumber = 0;
    /**
     * Decides whether 100 is added to or taken from the type byte on the wire.
     */
    public boolean response;

    /**
     * packetType must use the internal numbering, so response types are the wire number plus 100,
     * e.g. 133 for wire type 33.
     */
    public AomipPacket(int packetType, boolean isResponse) {
        this.packetType = packetType;
        response = isResponse;
    }

    // Seconds elapsed since 1988-01-01 00:00:00 GMT
    public static long dateToSeconds(Date date) {
        // Builds the epoch in GMT so that the result does not depend on the JVM's default time
        // zone; month 0 is January.
        Calendar gmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        gmt.set(1988, 0, 1, 0, 0, 0);
        // Calendar.set does not clear milliseconds, so without this the epoch would carry the
        // milliseconds of the current time.
        gmt.set(Calendar.MILLISECOND, 0);
        long epochGmtMs = gmt.getTimeInMillis();
        long dateMs = date.getTime();
        // Integer division truncates toward zero, so sub-second parts are dropped; e.g. 1988-01-02
        // 00:00:00.500 GMT gives 86400. Dates before the epoch give negative values.
        return (dateMs - epochGmtMs) / 1000;
    }

    /**
     * Inverse of dateToSeconds: 86400 seconds gives 1988-01-02 00:00:00 GMT, and negative values
     * give dates before 1988.
     */
    public static Date secondsToDate(long seconds) {
        Calendar gmt = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
        gmt.set(1988, 0, 1, 0, 0, 0);
        gmt.set(Calendar.MILLISECOND, 0);
        long epochGmtMs = gmt.getTimeInMillis();
        long gmtMs = seconds * 1000;
        return new Date(epochGmtMs + gmtMs);
    }

    /**
     * Maps an internal type number, as returned by readPacketType, to a new empty packet of the
     * matching subclass, ready for deserialize. Numbers of 100 and above are the ones
     * readPacketType produces for responses.
     */
    public static AomipPacket create(int packetType) {
        AomipPacket packet;
        switch (packetType) {
            case 0:
                packet = new AomipResetCommandRequest();
                break;
            case 2:
                packet = new AomipStatusLimitedRequest();
                break;
            case 3:
                packet = new AomipStatusExtendedRequest();
                break;
            case 4:
                packet = new AomipCompleteMessageOldRequest();
                break;
            case 5:
                packet = new AomipMessageStatusOldRequest();
                break;
            case 6:
                packet = new AomipTextMessageTransmitOldRequest();
                break;
            case 7:
                packet = new AomipTextMessageTransmitRequest();
                break;
            case 8:
                packet = new AomipBinaryMessageTransmitRequest();
                break;
            case 9:
                packet = new AomipDiagnosticsRequest();
                break;
            case 10:
                packet = new AomipPanicMessageTransmitRequest();
                break;
            case 11:
                packet = new AomipTimeZoneSetRequest();
                break;
            case 12:
                packet = new AomipDeleteMessageRequest();
                break;
            case 13:
                packet = new AomipCompleteMessageIncludingHeaderRequest();
                break;
            case 14:
                packet = new AomipCurrentMessageTransmitStatusRequest();
                break;
            case 17:
                packet = new AomipMacroDefinitionRequest();
                break;
            case 18:
                packet = new AomipMacroMessageToTransmitRequest();
                break;
            case 19:
                packet = new AomipMessageStatusRequest();
                break;
            case 20:
                packet = new AomipObcBinaryChannelStatusRequest();
                break;
            case 21:
                packet = new AomipPositionOldRequest();
                break;
            case 24:
                packet = new AomipMessageRequest();
                break;
            case 32:
                packet = new AomipAutoFillMacroFieldDataRequest();
                break;
            case 33:
                packet = new AomipStatusRequest();
                break;
            case 49:
                packet = new AomipTextMacroVersionsRequest();
                break;
            case 50:
                packet = new AomipPagerControlRequest();
                break;
            case 53:
                packet = new AomipMotionSatelliteTripStatusRequest();
                break;
            case 64:
                packet = new AomipConcisePositionRequest();
                break;
            case 65:
                packet = new AomipTrailerTracsReportRequest();
                break;
            case 71:
                packet = new AomipTrailerConnectionRequest();
                break;
            case 73:
                packet = new AomipGlobalLoginSecurityViolatioNoticeRequest();
                break;
            case 74:
                packet = new AomipGlobalLoginRequest();
                break;
            case 75:
                packet = new AomipGlobalLogoutRequest();
                break;
            case 85:
                packet = new AomipTmctStatusRequest();
                break;
            case 100:
                packet = new AomipControlResponse();
                break;
            case 101:
                packet = new AomipStatusLimitedResponse();
                break;
            case 102:
                packet = new AomipStatusExtendedResponse();
                break;
            case 103:
                packet = new AomipBinaryMessageOldResponse();
                break;
            case 104:
                packet = new AomipTextMessageOldResponse();
                break;
            case 105:
                packet = new AomipMessageStatusOldResponse();
                break;
            case 106:
                packet = new AomipDiagnosticsResponse();
                break;
            case 108:
                packet = new AomipMessageTransmissionResponse();
                break;
            case 109:
                packet = new AomipBinaryMessageResponse();
                break;
            case 110:
                packet = new AomipTextMessageResponse();
                break;
            case 111:
                packet = new AomipCurrentMessageTransmitStatusResponse();
                break;
            case 112:
                packet = new AomipObcBinaryChannelStatusRequest();
                break;
            case 113:
                packet = new AomipBinaryChannelStatusRequest();
                break;
            case 116:
                packet = new AomipPositionOldResponse();
                break;
            case 117:
                packet = new AomipMacroDefinitionResponse();
                break;
            case 119:
                packet = new AomipMessageStatusResponse();
                break;
            case 120:
                packet = new AomipObcBinaryChannelStatusResponse();
                break;
            case 128:
                packet = new AomipVersionInfoRequest();
                break;
            case 132:
                packet = new AomipAutoFillMacroFieldDataResponse();
                break;
            case 133:
                packet = new AomipStatusResponse();
                break;
            case 149:
                packet = new AomipTextMacroVersionsResponse();
                break;
            case 153:
                packet = new AomipMotionSatelliteTripStatusResponse();
                break;
            case 164:
                packet = new AomipConcisePositionResponse();
                break;
            case 165:
                packet = new AomipTrailerTracsReportResponse();
                break;
            case 174:
                packet = new AomipGlobalLoginAckResponse();
                break;
            case 177:
                packet = new AomipGlobalLoginDriverListResponse();
                break;
            case 180:
                packet = new AomipTmctStatusResponse();
                break;
            case 213:
                packet = new AomipBinaryChannelStatusResponse();
                break;
            case 228:
                packet = new AomipVersionInfoResponse();
                break;
            default:
                packet = null;
                break;
        }

        // Any number not listed above leads here, so callers get a ProtocolException instead of a
        // null packet.
        if (packet == null) {
            throw new ProtocolException("Can't create a AomipPacket with type " + packetType + "!");
        }

        return packet;
    }

    /**
     * Gets the type number from raw received bytes without building a packet, so create can be
     * called next. The response flag decides the numbering, e.g. a response with type byte 9 gives
     * 109.
     */
    public static int readPacketType(byte[] bytes, boolean isResponse) {
        DataStream stream = new DataStream(ByteOrder.LITTLE_ENDIAN);
        stream.setBuffer(bytes);

        // The first two bytes are skipped and the third byte is taken as the type.
        stream.readByte();
        stream.readByte();

        // readByte returns a signed value, so Math.abs is used to turn a negative byte into a
        // positive number.
        int packetType = Math.abs(stream.readByte());
        if (isResponse) {
            packetType += 100;
        }

        // Only listed numbers are accepted; anything else, including a request type moved into the
        // 100s, fails here before any packet is built.
        switch (packetType) {
            case 0:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 24:
            case 32:
            case 33:
            case 49:
            case 50:
            case 53:
            case 64:
            case 65:
            case 71:
            case 73:
            case 74:
            case 75:
            case 77:
            case 85:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 116:
            case 117:
            case 119:
            case 120:
            case 128:
            case 132:
            case 133:
            case 149:
            case 153:
            case 164:
            case 165:
            case 174:
            case 177:
            case 180:
            case 213:
            case 228:
                break;
            default:
                throw new ProtocolException("Unknown packet type: " + packetType);
        }

        return packetType;
    }

    /**
     * Checks the CRC over an unescaped packet with no delimiters, whose last two bytes hold the
     * CRC and the rest the header and body.
     */
    public final void checkCrc(byte[] bytes) {
        // The CRC calculation starts from 0xFFFF.
        short crc = (short)0xffff;
        short calculatedCrc = CodecUtils.crc16(crc, bytes, 0, (bytes.length - 2));

        // The CRC is read big-endian, while header and body fields use little-endian streams.
        DataStream stream = new DataStream(ByteOrder.BIG_ENDIAN);
        stream.setBuffer(bytes);
        stream.setPosition((bytes.length - 2));

        short readCrc = stream.readShort();

        // Both values are shorts, so the comparison covers all 16 bits, and a mismatch throws
        // CrcException before any header field is read.
        if (readCrc != calculatedCrc) {
            throw new CrcException(String.format(
                    "The Crc do not match! Crc calculated: 0x%04x, Crc read: 0x%04x", calculatedCrc, readCrc
            ));
        }
    }

    public StatusFlags getStatus() {
        return status;
    }

    public int getMessageNumber() {
        return messageNumber;
    }

    /**
     * Writes the six header bytes that readHeader expects: zero, type, sequence number, status
     * byte, message number, zero.
     */
    public void writeHeader(DataStream writer) {
        writer.writeByte((byte) 0);
        // Response types are held as wire number plus 100, so 100 is taken off here, e.g. 133 is
        // written as 33.
        writer.writeByte((byte) (response ? packetType - 100 : packetType));
        // The cast keeps only the low 8 bits.
        writer.writeByte((byte) sequenceNumber);

        writer.writeByte(status.toByte());

        // The message number goes out only when the error flag is set; otherwise a zero takes its
        // place.
        if (status.isError()) {
            writer.writeByte((byte) messageNumber);
        } else {
            writer.writeByte((byte) 0);
        }
        // Closing zero byte, skipped by readHeader.
        writer.writeByte((byte) 0);
    }

    /**
     * Builds a full frame: the header, then a CRC over the header bytes, then escaping, then a
     * 0xC0 byte at each end. Subclasses that add a body need their own serialize.
     */
    public byte[] serialize() {
        DataStream writer = new DataStream(ByteOrder.LITTLE_ENDIAN);
        writeHeader(writer);

        //Write the CRC
        short CRC = CodecUtils.calculateCrc(writer.toByteArray());
        // The CRC is turned into two bytes so it can be added after the header.
        byte[] inverseCRC = CodecUtils.shortToBytes(CRC);
        writer.writeBytes(inverseCRC);

        // Escape the body and frame it between 0xC0 delimiters
        byte[] splicedMessage = CodecUtils.escape(writer.toByteArray(), (byte) 0xc0, (byte) 0xdb, (byte) 0xdc, (byte) 0xdd);
        // Two extra bytes leave room for the opening and closing delimiters around the escaped
        // bytes.
        byte[] message = new byte[splicedMessage.length + 2];
        // The delimiters are added after escaping, so these two 0xC0 bytes stay as they are, while
        // any 0xC0 inside the data has been escaped.
        message[0] = (byte) 0xc0;
        System.arraycopy(splicedMessage, 0, message, 1, splicedMessage.length);
        message[message.length - 1] = (byte) 0xc0;

        return message;
    }

    public int getPacketType() {
        return packetType;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Undoes serialize: checks the delimiters, unescapes, checks the CRC, then reads the header.
     * The return value is the reader position after the header, 6 for this header layout.
     */
    public int deserialize(byte[] message) {
        // The frame must start and end with 0xC0. A zero-length array fails here with an index
        // exception.
        if ((message[0] != (byte) 0xc0) || (message[message.length - 1] != (byte) 0xc0)) {
            throw new DelimiterException("Invalid packet delimiters!");
        }

        // The arguments follow the SLIP byte values: 0xC0 frame end, 0xDB escape, and 0xDC and
        // 0xDD as the escaped forms.
        byte[] fullMessage = CodecUtils.unescape(message, (byte) 0xc0, (byte) 0xdb, (byte) 0xdc, (byte) 0xdd);
        // Drops the first and last bytes, meaning the two delimiters, keeping the header, body and
        // CRC.
        byte[] packet = new byte[fullMessage.length - 2];
        System.arraycopy(fullMessage, 1, packet, 0, packet.length);
        // The CRC is checked before any field is read, so a corrupted packet never changes
        // sequenceNumber, status or messageNumber.
        checkCrc(packet);

        // Removes the two CRC bytes so the reader sees only header and body.
        byte[] content = new byte[packet.length - 2];
        System.arraycopy(packet, 0, content, 0, content.length);
        DataStream reader = new DataStream(ByteOrder.LITTLE_ENDIAN);
        reader.setBuffer(content);
        reader.setPosition(0);
        // readHeader runs first so that the type check happens before the position is returned.
        readHeader(reader);

        return reader.getPosition();
    }

    /**
     * Reads the six bytes that writeHeader writes and fills sequenceNumber, status and
     * messageNumber. It fails if the type does not match this packet.
     */
    public void readHeader(DataStream reader) {
        reader.readUnsignedByte();//start zero

        // The wire type for responses is offset by 100 to match the internal numbering, e.g. wire
        // 33 on a response becomes 133.
        int replyId = reader.readUnsignedByte();
        if (response) {
            replyId += 100;
        }
        // Stops a packet from being read into an object of a different type.
        if (replyId != packetType) {
            throw new ProtocolException("Wrong packet type: " + replyId + "! Expected: " + packetType);
        }
        // Assigned directly, so setSequenceNumber's range check is not needed; an unsigned byte is
        // always 0 to 255.
        sequenceNumber = reader.readUnsignedByte();

        // Read as a signed byte because setFromByte masks it back to 0 to 255.
        byte value = reader.readByte();
        status.setFromByte(value);
        // Read whatever the error flag says, whereas writeHeader writes zero here when no error is
        // set.
        messageNumber = reader.readUnsignedByte();

        // Closing zero byte, read only to move the reader forward.
        reader.readUnsignedByte();//end zero
    }

    /**
     * CodecUtils.checkByte runs before the assignment, because writeHeader stores the value in a
     * single byte.
     */
    public void setSequenceNumber(int value) {
        CodecUtils.checkByte(value);
        sequenceNumber = value;
    }

    /**
     * Named bits of the status byte in the header. Each flag is given the same number for both
     * arguments, and the numbers used are 0, 1, 2, 3, 5 and 7.
     */
    public static class StatusFlags extends BitFlags {
        public final Flag valid = new Flag(0, 0);
        public final Flag ackRequired = new Flag(1, 1);
        public final Flag crcError = new Flag(2, 2);
        public final Flag encrypted = new Flag(3, 3);
        public final Flag timeout = new Flag(5, 5);
        public final Flag error = new Flag(7, 7);

        /**
         * Keeps only the low 8 bits of the raw value, which is all that writeHeader can send in
         * one byte.
         */
        public byte toByte() {
            return (byte)(getRaw() & 0xff);
        }

        public boolean isValid() {
            return isSet(valid);
        }

        public boolean isError() {
            return isSet(error);
        }

        public boolean isCrcError() {
            return isSet(crcError);
        }

        public boolean isEncrypted() {
            return isSet(encrypted);
        }

        public boolean isTimeout() {
            return isSet(timeout);
        }

        public boolean isAckRequired() {
            return isSet(ackRequired);
        }

        /**
         * The mask stops sign extension: byte 0x80 is stored as 128, not -128, so the error flag
         * reads as set.
         */
        public void setFromByte(byte value) {
            setValue(value & 0xff);
        }
    }
}
