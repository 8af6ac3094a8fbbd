/*
 * Describes one action entry as a set of typed values: an action id declared without any
 * condition, and four parameters, each tied through a PresenceCondition to its own bit of Flags1.
 * Bits 0 to 3 gate Param1 to Param4 in that order, and bit 7 is the extension flag. Records use
 * big-endian order and an optional Guard handed to the base class.
 */
package br.com.dormevex.jatprotocols.amcuip;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BooleanFlag;
import unnamed.BytesValue;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.Guard;
import unnamed.LongValue;
import unnamed.PresenceCondition;
import unnamed.UnsignedValue;

public class AmcuipFieldActionRecord extends GenericPacketFieldClass {
  public static final class ActionRecordFlags extends FlagsBase {
    public final BooleanFlag param1Present = new BooleanFlag(this, 0);
    public final BooleanFlag param2Present = new BooleanFlag(this, 1);
    public final BooleanFlag param3Present = new BooleanFlag(this, 2);
    public final BooleanFlag param4Present = new BooleanFlag(this, 3);
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  /**
   * Flags1 is the instance passed to m_flags and the one every PresenceCondition below reads, so
   * the parameters follow whatever bits are set on it.
   */
  public final ActionRecordFlags Flags1 = new ActionRecordFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  public final UnsignedValue ActionId = new UnsignedValue(1);
  public final LongValue Param1 =
      new LongValue(0, new PresenceCondition(Flags1.param1Present));
  public final LongValue Param2 =
      new LongValue(0, new PresenceCondition(Flags1.param2Present));
  /**
   * Param3 and Param4 default to an empty byte array and use ISO-8859-1, which maps each byte to
   * one character.
   */
  public final BytesValue Param3 =
      new BytesValue(-2, new byte[] {},
          AmcuipPckClass.AMCUIP_DEFAULT_CHARSET, new PresenceCondition(
              Flags1.param3Present));
  public final BytesValue Param4 =
      new BytesValue(-2, new byte[] {},
          AmcuipPckClass.AMCUIP_DEFAULT_CHARSET, new PresenceCondition(
              Flags1.param4Present));

  public AmcuipFieldActionRecord(final Guard guard) {
    super(AmcuipPckClass.AMCUIP_ENDIANESS, guard);
  }

  /**
   * Delegates with a null guard.
   */
  public AmcuipFieldActionRecord() {
    this(null);
  }
}
