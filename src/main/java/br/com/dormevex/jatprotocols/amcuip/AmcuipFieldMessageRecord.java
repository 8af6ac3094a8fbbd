/*
 * Describes a stored message: identifiers, timestamps, status, priority and routing addresses
 * declared without conditions, a subject and body as bounded ISO-8859-1 byte strings, and two
 * optional groups. Bit 1 of Flags1 gates the out-of-band filename and status number together, and
 * bit 2 gates all five position values together; bits 0 and 7 gate nothing in this record.
 * LastStatusTime comes from Clock.now() per instance, while the other dates start at the epoch.
 */
package br.com.dormevex.jatprotocols.amcuip;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import java.util.Date;

import unnamed.BooleanFlag;
import unnamed.BoundedLength;
import unnamed.ByteValue;
import unnamed.BytesValue;
import unnamed.Clock;
import unnamed.DateValue;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.Guard;
import unnamed.IntValue;
import unnamed.LongValue;
import unnamed.PresenceCondition;
import unnamed.SignedValue;
import unnamed.UnsignedValue;

public class AmcuipFieldMessageRecord extends GenericPacketFieldClass {
  public static final class MessageRecordFlags extends FlagsBase {
    public final BooleanFlag baseFlag = new BooleanFlag(this, 0);
    public final BooleanFlag outOfBandPresent = new BooleanFlag(this, 1);
    public final BooleanFlag positionPresent = new BooleanFlag(this, 2);
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final MessageRecordFlags Flags1 = new MessageRecordFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  public final LongValue MsgCode = new LongValue(0);
  public final DateValue CreatedTime = new DateValue(new Date(0));
  public final DateValue SendReceivedTime = new DateValue(new Date(0));
  public final IntValue MsgStatusNum = new IntValue(0);
  /**
   * Evaluated during field initialization of each instance, so two records built at different
   * moments get different defaults.
   */
  public final DateValue LastStatusTime = new DateValue(Clock.now());
  public final ByteValue MsgSubtype = new ByteValue(0);
  public final UnsignedValue MsgPriority = new UnsignedValue(1);
  public final LongValue FormCode = new LongValue(0);
  public final LongValue Gmn = new LongValue(0);

  /**
   * Subject and Body share the same BoundedLength options and differ only in their limits, 255 and
   * 1048575.
   */
  public final BytesValue Subject =
      new BytesValue(-1, new byte[] {},
          AmcuipPckClass.AMCUIP_DEFAULT_CHARSET, new BoundedLength(255, true,
              false));
  public final BytesValue Body =
      new BytesValue(-2, new byte[] {},
          AmcuipPckClass.AMCUIP_DEFAULT_CHARSET, new BoundedLength(1048575,
              true, false));

  /**
   * Both out-of-band values read the same flag, so they are present or absent as a pair.
   */
  public final BytesValue OutOfBandFilename =
      new BytesValue(-2, new byte[] {},
          AmcuipPckClass.AMCUIP_DEFAULT_CHARSET, new PresenceCondition(
              Flags1.outOfBandPresent));
  public final IntValue OutOfBandMsgStatusNum =
      new IntValue(0, new PresenceCondition(Flags1.outOfBandPresent));
  public final LongValue SourceAddress = new LongValue(0);
  public final LongValue DestAddress = new LongValue(0);
  public final LongValue ReplyGmn = new LongValue(0);

  /**
   * Latitude and longitude default to -2147483648, the smallest 32-bit int value, rather than
   * zero.
   */
  public final LongValue PosLatitude =
      new LongValue(-2147483648L, new PresenceCondition(
          Flags1.positionPresent));
  public final LongValue PosLongitude =
      new LongValue(-2147483648L, new PresenceCondition(
          Flags1.positionPresent));
  public final DateValue PosTime =
      new DateValue(new Date(0), new PresenceCondition(Flags1.positionPresent));
  public final SignedValue PosSpeed =
      new SignedValue(0, new PresenceCondition(Flags1.positionPresent));
  public final SignedValue PosHeading =
      new SignedValue(0, new PresenceCondition(Flags1.positionPresent));

  public final UnsignedValue TransmissionType = new UnsignedValue(0);
  /**
   * Of the three transmission values, only TransmissionChannel has a nonzero default, 16.
   */
  public final UnsignedValue TransmissionChannel = new UnsignedValue(16);
  public final UnsignedValue TransmittedChannel = new UnsignedValue(0);

  public AmcuipFieldMessageRecord(final Guard guard) {
    super(AmcuipPckClass.AMCUIP_ENDIANESS, guard);
  }

  /**
   * Passes a null guard.
   */
  public AmcuipFieldMessageRecord() {
    this(null);
  }
}
