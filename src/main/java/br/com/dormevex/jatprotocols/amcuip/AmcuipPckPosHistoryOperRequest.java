/*
 * Describes the 0x06 request for stored positions. PositionCode is tied to flag bit 3 through a
 * FlagPresence. MsgStatusNum carries a BitRangeExpression joining two StatusBitsField tests on
 * statusBits, with arguments 0 and 3, through combine. Its shape matches the message-operation
 * request, with a position code in place of a message code, and it again depends on Flags1 being
 * built before either field.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BitFlags;
import unnamed.BitRangeExpression;
import unnamed.BitRangeFlag;
import unnamed.BooleanFlag;
import unnamed.FlagPresence;
import unnamed.FlagsProperty;
import unnamed.IntValue;
import unnamed.LongValue;
import unnamed.StatusBitsField;

public class AmcuipPckPosHistoryOperRequest extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final PosHistoryOperRequestFlags Flags1 = new PosHistoryOperRequestFlags();
    /**
     * Flags1 must stay above m_flags, PositionCode and MsgStatusNum because all three read it
     * during initialization.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: PositionCode
    public final LongValue PositionCode = new LongValue(
    // Default:
            0L,
            // Ppty1:
            new FlagPresence(Flags1.positionCodePresent));
    // ----------------------------------------
    // Field: MsgStatusNum
    public final IntValue MsgStatusNum = new IntValue(0, new BitRangeExpression(new StatusBitsField(Flags1.statusBits,
            0)).combine(new StatusBitsField(Flags1.statusBits, 3)));

    /**
     * The range starting at bit 0 feeds both StatusBitsField tests of MsgStatusNum, and bit 3
     * feeds PositionCode's presence.
     */
    public static final class PosHistoryOperRequestFlags extends BitFlags {

        public PosHistoryOperRequestFlags() {
            super();
        }

        // ----------------------------------------
        // Field: statusBits
        public final BitRangeFlag statusBits = new BitRangeFlag(this, 0, 2);
        // ----------------------------------------
        // Field: positionCodePresent
        public final BooleanFlag positionCodePresent = new BooleanFlag(this, 3);
        // ----------------------------------------
        // Field: extendedFlag
        public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
    }

    // Constructor

    public AmcuipPckPosHistoryOperRequest() {
        // 0x06 is the request code; AmcuipPckPosHistoryOperResponse uses 0x86.
        super(0x06);
    }
}
