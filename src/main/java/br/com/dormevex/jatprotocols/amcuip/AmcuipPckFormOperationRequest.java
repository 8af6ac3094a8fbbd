/*
 * Form operation request whose optional values depend on Flags1: bit 3 gates FormGroupCode, and
 * FormType needs both bit 4 set and a FlagDependency on formTypeBits with value 1. The packet type
 * 2 matches the 0x02 case in createNew.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BitsFlag;
import unnamed.BooleanFlag;
import unnamed.ConditionalValue;
import unnamed.FlagDependency;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.LongValue;
import unnamed.PresenceCondition;
import unnamed.UnsignedValue;

public class AmcuipPckFormOperationRequest extends AmcuipPckClass {
  public static final class FormOperationRequestFlags extends
      FlagsBase {
    public final BitsFlag formTypeBits = new BitsFlag(this, 0, 2);

    public final BooleanFlag groupCodePresent = new BooleanFlag(this, 3);
    public final BooleanFlag formTypePresent = new BooleanFlag(this, 4);

    // extensions
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final FormOperationRequestFlags Flags1 =
      new FormOperationRequestFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  public final LongValue FormGroupCode = new LongValue(0,
      new PresenceCondition(Flags1.groupCodePresent));
  /**
   * ConditionalValue.and joins the two conditions, so a set formTypePresent is not enough on its
   * own; the formTypeBits dependency must also hold.
   */
  public final UnsignedValue FormType = new UnsignedValue(0,
      new ConditionalValue(new PresenceCondition(Flags1.formTypePresent))
          .and(new FlagDependency(
              Flags1.formTypeBits, 1)));

  public AmcuipPckFormOperationRequest() {
    // Uses the single-argument constructor, keeping the version range at 1 to 2.
    super(2);
  }
}
