/*
 * Describes the 0x81 response to the parameter request. GlobalReqStatus is tied to flag bit 3
 * through a FlagPresence, and ParamRecList holds AmcuipFieldParamRecord entries with a
 * StatusBitsField on the statusBits range with argument 0. Both fields reference Flags1 in their
 * initializers, so Flags1 is created first and the declaration order must be kept.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BitFlags;
import unnamed.BitRangeFlag;
import unnamed.BooleanFlag;
import unnamed.FlagPresence;
import unnamed.FlagsProperty;
import unnamed.PropertyValueList;
import unnamed.ShortValue;
import unnamed.StatusBitsField;

public class AmcuipPckParamOperationResponse extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final ParamOperationResponseFlags Flags1 = new ParamOperationResponseFlags();
    /**
     * Flags1 must precede this line and the two fields below, since Java evaluates instance
     * initializers top to bottom.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: GlobalReqStatus
    public final ShortValue GlobalReqStatus = new ShortValue(0, new FlagPresence(Flags1.globalStatusPresent));
    // ----------------------------------------
    // Field: ParamRecList
    public final PropertyValueList ParamRecList = new PropertyValueList(-2, AmcuipFieldParamRecord.class,
            // Ppty1:
            new StatusBitsField(Flags1.statusBits, 0));

    /**
     * Bit 3 backs GlobalReqStatus's presence and the range from bit 0 backs ParamRecList's
     * StatusBitsField; bit 7 is also named.
     */
    public static final class ParamOperationResponseFlags extends BitFlags {

        public ParamOperationResponseFlags() {
            super();
        }

        // ----------------------------------------
        // Field: statusBits
        public final BitRangeFlag statusBits = new BitRangeFlag(this, 0, 2);
        // ----------------------------------------
        // Field: globalStatusPresent
        public final BooleanFlag globalStatusPresent = new BooleanFlag(this, 3);
        // ----------------------------------------
        // Field: extendedFlag
        public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
    }

    // Constructor

    public AmcuipPckParamOperationResponse() {
        // 0x81 is the 0x01 request code with bit 0x80 set.
        super(0x81);
    }
}
