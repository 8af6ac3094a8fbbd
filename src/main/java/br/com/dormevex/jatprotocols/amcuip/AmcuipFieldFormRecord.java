/*
 * Holds one form entry whose seven values are each optional: bits 0 to 6 of Flags1 gate
 * FormGroupCode, FormCode, FormNum, FormReplyNum, FormType, FormVersion and FormBody in that
 * order, and bit 7 is kept for the extension flag. Codes are long values, number and version
 * fields are signed, the type is unsigned and the body is an ISO-8859-1 byte string. With every
 * bit clear, none of the seven values has its condition met.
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
import unnamed.SignedValue;
import unnamed.UnsignedValue;

public class AmcuipFieldFormRecord extends GenericPacketFieldClass {
  public static final class FormRecordFlags extends FlagsBase {
    public final BooleanFlag formGroupCodePresent = new BooleanFlag(this, 0);
    public final BooleanFlag formCodePresent = new BooleanFlag(this, 1);
    public final BooleanFlag formNumPresent = new BooleanFlag(this, 2);
    public final BooleanFlag formReplyNumPresent = new BooleanFlag(this, 3);
    public final BooleanFlag formTypePresent = new BooleanFlag(this, 4);
    public final BooleanFlag formVersionPresent = new BooleanFlag(this, 5);
    /**
     * Bits 0 to 7 are all assigned in this byte, so a further presence bit has no free position
     * here.
     */
    public final BooleanFlag formBodyPresent = new BooleanFlag(this, 6);

    // extensions
    public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
  }

  public final FormRecordFlags Flags1 = new FormRecordFlags();
  protected final FlagsHolder m_flags = new FlagsHolder(Flags1);

  public final LongValue FormGroupCode =
      new LongValue(0, new PresenceCondition(Flags1.formGroupCodePresent));
  public final LongValue FormCode =
      new LongValue(0, new PresenceCondition(Flags1.formCodePresent));
  public final SignedValue FormNum =
      new SignedValue(0, new PresenceCondition(Flags1.formNumPresent));
  public final SignedValue FormReplyNum =
      new SignedValue(0, new PresenceCondition(Flags1.formReplyNumPresent));
  public final UnsignedValue FormType =
      new UnsignedValue(0, new PresenceCondition(Flags1.formTypePresent));
  public final SignedValue FormVersion =
      new SignedValue(0, new PresenceCondition(Flags1.formVersionPresent));
  /**
   * The body defaults to an empty array rather than null, so an unset record still holds a
   * non-null array.
   */
  public final BytesValue FormBody =
      new BytesValue(-2, new byte[] {},
          AmcuipPckClass.AMCUIP_DEFAULT_CHARSET, new PresenceCondition(
              Flags1.formBodyPresent));

  public AmcuipFieldFormRecord(final Guard guard) {
    super(AmcuipPckClass.AMCUIP_ENDIANESS, guard);
  }

  /**
   * Passes a null guard.
   */
  public AmcuipFieldFormRecord() {
    this(null);
  }
}
