/*
 * Base packet: declares the header values every packet shares (protocol version, a reserved value,
 * packet type and sequence number), frames the encoded struct with delimiter bytes and
 * byte-stuffing, and maps type bytes to concrete packet classes. Sending goes through
 * format(DataStream), which lets StructRecord encode and then stuffs and wraps the result;
 * receiving goes through parse(DataStream), which checks delimiters, unstuffs, strips them and
 * only then decodes. createNew(byte[]) peeks at the type in a framed buffer, builds the matching
 * subclass and parses that buffer into it.
 */
package br.com.dormevex.jatprotocols.amcuip;

import java.nio.ByteOrder;
import java.util.Arrays;

import unnamed.CodecUtils;
import unnamed.DataStream;
import unnamed.InvalidPacketException;
import unnamed.InvalidPacketTypeException;
import unnamed.InvalidProtocolVersionException;
import unnamed.StructRecord;
import unnamed.UnsignedValue;

public class AmcuipPckClass extends StructRecord {
  /**
   * ISO-8859-1 maps every byte value to one character, so text fields round-trip byte for byte.
   */
  public static final String AMCUIP_DEFAULT_CHARSET = "ISO-8859-1";
  /**
   * Used for the base record, every field class and the reader in getPacketType, so all multi-byte
   * values share one order.
   */
  public static final ByteOrder AMCUIP_ENDIANESS = ByteOrder.BIG_ENDIAN;

  public static final int AMCUIP_FIRST_PROTOCOL_VERSION = 1;

  public static final int AMCUIP_MIN_PROTOCOL_VERSION = 1;
  public static final int AMCUIP_MAX_PROTOCOL_VERSION = 2;
  /**
   * A type byte with bit 7 set is a response: 0x80 to 0x86, 0xFE and 0xFF are responses, while
   * 0x00 to 0x06 and 0x7E are requests.
   */
  public static final int PACKET_RESPONSE_MASK = 0x80;
  public static final int MAX_SEQUENCE_NUMBER = 0xFF;

  /* Packet framing */
  public static final byte PACKET_DELIMITER = (byte) 0xC1;
  /**
   * format, parse and createNew pass the delimiter and these three bytes to CodecUtils in the same
   * order; stuffing and unstuffing must agree on all four.
   */
  private static final byte ESCAPE_BYTE = (byte) 0xCD;
  private static final byte SPECIAL_BYTE1 = (byte) 0xED;
  private static final byte SPECIAL_BYTE2 = (byte) 0xEC;

  /**
   * Defaults that only the three-argument constructor overrides.
   */
  private int m_minProtoVerSupported = AMCUIP_MIN_PROTOCOL_VERSION;
  private int m_maxProtoVerSupported = AMCUIP_MAX_PROTOCOL_VERSION;

  /* base packet */
  public final UnsignedValue ProtocolVersion = new UnsignedValue(
      AMCUIP_MAX_PROTOCOL_VERSION) {
    @Override
    public void parse(final DataStream reader) {
      super.parse(reader);

      // Checked against this instance's own range, reached through AmcuipPckClass.this. With the
      // range fixed at 2 to 2, a parsed version of 1 throws InvalidProtocolVersionException.
      if (getValue().shortValue() < getMinProtoVer(AmcuipPckClass.this)
          || getValue().shortValue() > getMaxProtoVer(AmcuipPckClass.this)) {
        final String desc =
            "Invalid protocol version: " + getValue() + "! Expected between "
                + getMinProtoVer(AmcuipPckClass.this) + " and "
                + getMaxProtoVer(AmcuipPckClass.this) + "!";

        throw new InvalidProtocolVersionException(desc);
      }
    }
  };

  protected final UnsignedValue Reserved = new UnsignedValue(0);

  /**
   * reset is overridden to do nothing, so resetting the record keeps the type that the constructor
   * set.
   */
  public final UnsignedValue PacketType = new UnsignedValue(-1) {
    @Override
    public void reset() {
    }
  };

  public final UnsignedValue SeqNumber = new UnsignedValue(0);

  public AmcuipPckClass(final int type, final int minProtoVerSupported, final int maxProtoVerSupported) {
    // this(type) must come first, so the range is set afterwards and ProtocolVersion is then set
    // to the new maximum.
    this(type);

    m_minProtoVerSupported = minProtoVerSupported;
    m_maxProtoVerSupported = maxProtoVerSupported;

    ProtocolVersion.setValue(m_maxProtoVerSupported);
  }

  public AmcuipPckClass(final int type) {
    // Sets the type but not the version range, which stays at 1 to 2.
    super(AMCUIP_ENDIANESS);
    PacketType.setValue(type);
  }

  public static AmcuipPckClass createNew(
      final int type) {
    AmcuipPckClass apc = null;

    // Each type accepted here is also accepted by getPacketType and the reverse, so a type that
    // passes getPacketType gets a packet from this switch.
    switch (type) {
      case 0x7E:
        apc = new AmcuipPckInformationRequest();
        break;

      case 0x00:
        apc = new AmcuipPckActionRequest();
        break;

      case 0x01:
        apc = new AmcuipPckParamOperationRequest();
        break;

      case 0x02:
        apc = new AmcuipPckFormOperationRequest();
        break;

      case 0x03:
        apc = new AmcuipPckMessageOperationRequest();
        break;

      case 0x04:
        apc = new AmcuipPckMessageSendRequest();
        break;

      case 0x05:
        apc = new AmcuipPckPositionLastRequest();
        break;

      case 0x06:
        apc = new AmcuipPckPosHistoryOperRequest();
        break;

      case 0xFF:
        apc = new AmcuipPckControlResponse();
        break;

      case 0xFE:
        apc = new AmcuipPckInformationResponse();
        break;

      case 0x80:
        apc = new AmcuipPckActionResponse();
        break;

      case 0x81:
        apc = new AmcuipPckParamOperationResponse();
        break;

      case 0x82:
        apc = new AmcuipPckFormOperationResponse();
        break;

      case 0x83:
        apc = new AmcuipPckMessageOperationResponse();
        break;

      case 0x84:
        apc = new AmcuipPckMessageSendResponse();
        break;

      case 0x85:
        apc = new AmcuipPckPositionLastResponse();
        break;

      case 0x86:
        apc = new AmcuipPckPosHistoryOperResponse();
        break;
    }

    // Unknown types reach here with apc still null, for example 0x07 or 0x87.
    if (apc == null) {
      throw new InvalidPacketTypeException("Can't create a AmcuipPacket with type "
          + type + "!");
    }

    return apc;
  }

  /* codecs */
  public static boolean getIsResponsePacket(
      final int packetType) {
    // Example: 0x83 & 0x80 equals 0x80, so it is a response; 0x7E & 0x80 is 0, so it is not.
    return ((packetType & AmcuipPckClass.PACKET_RESPONSE_MASK) == AmcuipPckClass.PACKET_RESPONSE_MASK);
  }

  public boolean getIsResponsePacket() {
    return ((PacketType.getValue().shortValue() & AmcuipPckClass.PACKET_RESPONSE_MASK) == AmcuipPckClass.PACKET_RESPONSE_MASK);
  }

  @Override
  public void format(
      final DataStream writer) {
    // StructRecord encodes the fields into writer first; only that encoded body is stuffed.
    super.format(writer);

    // perform byte-stuffing
    byte[] byteStuffedData = writer.getData();
    // Stuffing runs before the delimiters are added, so the two outer delimiter bytes are never
    // escaped.
    byteStuffedData =
        CodecUtils.byteStuff(byteStuffedData, PACKET_DELIMITER, ESCAPE_BYTE,
            SPECIAL_BYTE1,
            SPECIAL_BYTE2);

    // prepare full buffer to send
    final byte[] buffer = new byte[byteStuffedData.length + 2];

    // packet delimiter
    buffer[0] = PACKET_DELIMITER;

    // content
    System.arraycopy(byteStuffedData, 0, buffer, 1, byteStuffedData.length);

    // packet delimiter
    buffer[buffer.length - 1] = PACKET_DELIMITER;

    // The writer's data becomes the framed buffer, two bytes longer than the stuffed body: 10
    // stuffed bytes become a 12-byte frame, and the length is updated to match.
    writer.setData(buffer);
    writer.setLength(buffer.length);
  }

  @Override
  public void parse(
      final DataStream reader) {
    // prepare buffer to parse
    reader.setLength(reader.getBufferSize());

    // check boundaries
    final byte[] buffer = reader.getData();
    // The first and last bytes must both be the delimiter; a zero-length buffer instead fails with
    // ArrayIndexOutOfBoundsException at buffer[0].
    if (buffer[0] != PACKET_DELIMITER
        || buffer[buffer.length - 1] != PACKET_DELIMITER) {
      throw new InvalidPacketException("Invalid packet delimiters!");
    }

    // byte-unstuffing
    final byte[] byteUnstuffedData =
        CodecUtils.byteUnstuff(buffer, PACKET_DELIMITER, ESCAPE_BYTE,
            SPECIAL_BYTE1, SPECIAL_BYTE2);

    // prepare buffer to read
    final byte[] finalBuffer =
        new byte[byteUnstuffedData.length - 2];
    // Unstuffing covers the whole frame, delimiters included, and the copy then drops one byte at
    // each end: a 12-byte unstuffed frame leaves 10 bytes for StructRecord.
    System.arraycopy(byteUnstuffedData, 1, finalBuffer, 0, finalBuffer.length);
    // Replaced before super.parse so the base decoder sees only the unframed body.
    reader.setData(finalBuffer);

    // deserialize
    super.parse(reader);
  }

  @Override
  public byte[] format() {
    // Delegates to StructRecord unchanged; in this class the framing happens only in the
    // DataStream overloads.
    return super.format();
  }

  @Override
  public void parse(
      final byte[] data) {
    super.parse(data);
  }

  public static AmcuipPckClass createNew(
      final byte[] data) {
    // The type is read from an unstuffed copy, while parse below receives the original framed data
    // because it checks delimiters and unstuffs on its own.
    final byte[] unstuffed =
        CodecUtils.byteUnstuff(data, PACKET_DELIMITER, ESCAPE_BYTE,
            SPECIAL_BYTE1, SPECIAL_BYTE2);
    // Skipping index 0 drops the leading delimiter so getPacketType starts at the version byte;
    // the trailing delimiter stays in the copy, but only the first three bytes are read.
    final int packetType = getPacketType(Arrays.copyOfRange(unstuffed, 1, unstuffed.length));
    final AmcuipPckClass packet = createNew(packetType);

    packet.parse(data);

    return packet;
  }

  public static int getPacketType(
      final byte[] data) {
    // Reads the third byte after skipping protocol version and reserved; for a body starting 02 00
    // 85 the result is 0x85.
    final DataStream reader = new DataStream(AMCUIP_ENDIANESS);

    reader.setData(data);

    // skip protocol version and reserved byte
    reader.readUnsignedByte();
    reader.readUnsignedByte();

    final short packetType = reader.readUnsignedByte();

    // Returns the byte unchanged when it is a known type, so this switch only validates; any other
    // value throws InvalidPacketTypeException.
    switch (packetType) {
      case 0x7E:
        return 0x7E;

      case 0x00:
      case 0x01:
      case 0x02:
      case 0x03:
      case 0x04:
      case 0x05:
      case 0x06:
        return packetType;

      case 0xFF:
        return packetType;

      case 0xFE:
        return packetType;

      case 0x80:
      case 0x81:
      case 0x82:
      case 0x83:
      case 0x84:
      case 0x85:
      case 0x86:
        return packetType;

      default:
        throw new InvalidPacketTypeException("Unknown packet type: " + packetType);
    }
  }

  /**
   * Instance getters for the range that ProtocolVersion.parse checks against.
   */
  public int getMinProtocolVersionSupported() {
    return m_minProtoVerSupported;
  }

  public int getMaxProtocolVersionSupported() {
    return m_maxProtoVerSupported;
  }

  /**
   * Return the minimum supported version
   */
  public static int getMinProtoVer(
      final AmcuipPckClass amcIpPacket) {
    // Static form used from the anonymous ProtocolVersion subclass with AmcuipPckClass.this.
    return amcIpPacket.m_minProtoVerSupported;
  }

  /**
   * Return the maximum supported version
   */
  public static int getMaxProtoVer(
      final AmcuipPckClass amcIpPacket) {
    return amcIpPacket.m_maxProtoVerSupported;
  }

}
