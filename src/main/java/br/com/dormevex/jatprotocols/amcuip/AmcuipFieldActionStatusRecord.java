/*
 * Pairs an action id with a signed status, both declared without any presence condition; the flag
 * byte defines only the extension bit 7, and the record uses big-endian order like the other field
 * classes.
 */
package br.com.dormevex.jatprotocols.amcuip;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BooleanFlag;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.Guard;
import unnamed.SignedValue;
import unnamed.UnsignedValue;

public class AmcuipFieldActionStatusRecord extends GenericPacketFieldClass {
  public static final class ActionStatusRecordFlags extends FlagsBase {
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final ActionStatusRecordFlags Flags1 = new ActionStatusRecordFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  public final UnsignedValue ActionId = new UnsignedValue(1);
  public final SignedValue Status = new SignedValue(0);

  public AmcuipFieldActionStatusRecord(final Guard guard) {
    super(AmcuipPckClass.AMCUIP_ENDIANESS, guard);
  }

  /**
   * Passes a null guard to the guarded constructor.
   */
  public AmcuipFieldActionStatusRecord() {
    this(null);
  }
}
