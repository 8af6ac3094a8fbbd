/*
 * Describes the 0x86 response carrying stored positions. GlobalReqStatus is tied to flag bit 3.
 * PositionCount and a list of AmcuipFieldPositionRecord entries follow, linked to the statusBits
 * range by StatusBitsField with arguments 3 and 0 respectively. The list takes -2 as its first
 * argument and relies on the record class for its entries. The layout mirrors the
 * message-operation response with position records in place of message records, and all three
 * fields read Flags1 while constructed.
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

public class AmcuipPckPosHistoryOperResponse extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final PosHistoryOperResponseFlags Flags1 = new PosHistoryOperResponseFlags();
    /**
     * Flags1 is declared before this wrapper and before the three fields that dereference its
     * bits; moving it below them breaks compilation.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: GlobalReqStatus
    public final ShortValue GlobalReqStatus = new ShortValue(
    // Default:
            0,
            // Ppty1:
            new FlagPresence(Flags1.globalStatusPresent));
    // ----------------------------------------
    // Field: PositionCount
    public final ShortValue PositionCount = new ShortValue(
    // Default:
            0,
            // Ppty1:
            new StatusBitsField(Flags1.statusBits, 3));
    // ----------------------------------------
    // Field: PositionRecList
    public final PropertyValueList PositionRecList = new PropertyValueList(-2, AmcuipFieldPositionRecord.class,
    // Ppty1:
            new StatusBitsField(Flags1.statusBits, 0));

    /**
     * statusBits, starting at bit 0, is shared by PositionCount and PositionRecList, while bit 3
     * backs GlobalReqStatus.
     */
    public static final class PosHistoryOperResponseFlags extends BitFlags {

        public PosHistoryOperResponseFlags() {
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

    public AmcuipPckPosHistoryOperResponse() {
        // 0x86 is the 0x06 request code with bit 0x80 set.
        super(0x86);
    }
}
