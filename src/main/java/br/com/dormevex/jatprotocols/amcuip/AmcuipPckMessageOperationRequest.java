/*
 * Describes the request packet with code 0x03, whose optional parts are steered by bits of Flags1.
 * MessageCode carries a FlagPresence built on the bit-3 flag. MsgStatusNum carries a
 * BitRangeExpression that combines two StatusBitsField tests on the statusBits range, one with
 * argument 0 and one with 3. Because both fields read Flags1's members while they are constructed,
 * the flags holder is created first and the field order matters.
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

public class AmcuipPckMessageOperationRequest extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final MessageOperationRequestFlags Flags1 = new MessageOperationRequestFlags();
    /**
     * Flags1 must precede m_flags, MessageCode and MsgStatusNum, since all three read it in their
     * initializers and Java evaluates those in textual order.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: MessageCode
    public final LongValue MessageCode = new LongValue(0L, new FlagPresence(Flags1.messageCodePresent));
    // ----------------------------------------
    // Field: MsgStatusNum
    public final IntValue MsgStatusNum = new IntValue(0, new BitRangeExpression(new StatusBitsField(Flags1.statusBits,
            0)).combine(new StatusBitsField(Flags1.statusBits, 3)));

    /**
     * statusBits is a range starting at bit 0; the boolean flags sit at bits 3, 4 and 7, each
     * created with this holder as owner.
     */
    public static final class MessageOperationRequestFlags extends BitFlags {

        public MessageOperationRequestFlags() {
            super();
        }

        // ----------------------------------------
        // Field: statusBits
        public final BitRangeFlag statusBits = new BitRangeFlag(this, 0, 2);
        // ----------------------------------------
        // Field: messageCodePresent
        public final BooleanFlag messageCodePresent = new BooleanFlag(this, 3);
        // ----------------------------------------
        // Field: bit4Flag
        public final BooleanFlag bit4Flag = new BooleanFlag(this, 4);
        // ----------------------------------------
        // Field: extendedFlag
        public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
    }

    // Constructor

    public AmcuipPckMessageOperationRequest() {
        // 0x03 is this request's code; AmcuipPckMessageOperationResponse passes 0x83, the same
        // value with bit 0x80 set.
        super(0x03);
    }
}
