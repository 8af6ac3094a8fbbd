/*
 * Describes one parameter entry: the parameter number and type are declared without conditions,
 * while the request status and the value are optional, gated by bits 0 and 1 of Flags1. The value
 * is an ISO-8859-1 byte string that starts empty.
 */
package br.com.dormevex.jatprotocols.amcuip;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BooleanFlag;
import unnamed.BytesValue;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.Guard;
import unnamed.PresenceCondition;
import unnamed.SignedValue;
import unnamed.UnsignedValue;

public class AmcuipFieldParamRecord extends GenericPacketFieldClass {
  public static final class ParamRecordFlags extends FlagsBase {
    public final BooleanFlag requestStatusPresent = new BooleanFlag(this, 0);
    public final BooleanFlag paramValuePresent = new BooleanFlag(this, 1);
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final ParamRecordFlags Flags1 = new ParamRecordFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  /**
   * Gated only by bit 0, so a record can carry a value without a status or the reverse, depending
   * on which bits are set.
   */
  public final SignedValue RequestStatus = new SignedValue(0,
      new PresenceCondition(Flags1.requestStatusPresent));
  public final SignedValue ParamNum = new SignedValue(0);
  public final UnsignedValue ParamType = new UnsignedValue(0);
  public final BytesValue ParamValue = new BytesValue(-2,
      new byte[] {}, AmcuipPckClass.AMCUIP_DEFAULT_CHARSET,
      new PresenceCondition(Flags1.paramValuePresent));

  public AmcuipFieldParamRecord(final Guard guard) {
    super(AmcuipPckClass.AMCUIP_ENDIANESS, guard);
  }

  /**
   * Passes a null guard.
   */
  public AmcuipFieldParamRecord() {
    this(null);
  }
}
