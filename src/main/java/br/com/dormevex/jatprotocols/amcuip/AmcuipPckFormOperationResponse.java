/*
 * Form operation response with an optional global status gated by bit 3 of Flags1 and a list of
 * form records. Unlike the action response, the list has no presence condition and nothing ties
 * the status to the list being empty. Type 0x82 matches its createNew case.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BitsFlag;
import unnamed.BooleanFlag;
import unnamed.FlagsBase;
import unnamed.FlagsHolder;
import unnamed.PresenceCondition;
import unnamed.PropertyValueList;
import unnamed.SignedValue;

public class AmcuipPckFormOperationResponse extends AmcuipPckClass {
  public static final class FormOperationResponseFlags extends
      FlagsBase {
    public final BitsFlag formStatusBits = new BitsFlag(this, 0, 2);

    public final BooleanFlag globalStatusPresent = new BooleanFlag(this, 3);

    // extensions
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final FormOperationResponseFlags Flags1 =
      new FormOperationResponseFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  public final SignedValue GlobalReqStatus = new SignedValue(0,
      new PresenceCondition(Flags1.globalStatusPresent));
  public final PropertyValueList FormRecList =
      new PropertyValueList(-2,
          AmcuipFieldFormRecord.class);

  public AmcuipPckFormOperationResponse() {
    // Keeps the default version range of 1 to 2, where the action response fixes it at 2.
    super(0x82);
  }
}
