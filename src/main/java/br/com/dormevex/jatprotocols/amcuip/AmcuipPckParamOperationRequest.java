/*
 * Describes the 0x01 request, which carries only a flags holder and a list of
 * AmcuipFieldParamRecord entries built with -2 as its first argument. Unlike the response's list,
 * this list takes no StatusBitsField, so nothing in this class links the statusBits range to the
 * list.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BitFlags;
import unnamed.BitRangeFlag;
import unnamed.BooleanFlag;
import unnamed.FlagsProperty;
import unnamed.PropertyValueList;

public class AmcuipPckParamOperationRequest extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final ParamOperationRequestFlags Flags1 = new ParamOperationRequestFlags();
    /**
     * Flags1 is declared above this wrapper so the FlagsProperty receives an already-built holder.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: ParamRecList
    public final PropertyValueList ParamRecList = new PropertyValueList(-2, AmcuipFieldParamRecord.class);

    /**
     * statusBits spans a range from bit 0; bit 7 is the only boolean flag named.
     */
    public static final class ParamOperationRequestFlags extends BitFlags {

        public ParamOperationRequestFlags() {
            super();
        }

        // ----------------------------------------
        // Field: statusBits
        public final BitRangeFlag statusBits = new BitRangeFlag(this, 0, 2);
        // ----------------------------------------
        // Field: extendedFlag
        public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
    }

    // Constructor

    public AmcuipPckParamOperationRequest() {
        // 0x01 is the request code; AmcuipPckParamOperationResponse passes 0x81.
        super(0x01);
    }
}
