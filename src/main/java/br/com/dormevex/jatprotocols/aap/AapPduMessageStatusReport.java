/*
 * Describes the fields of a message status report PDU, class 103. It holds an unconditional
 * referred GMN followed by five fields, each tied through a FlagCondition to one boolean flag in
 * Flags1.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.IntField;
import unnamed.StructField;
import unnamed.LongField;
import unnamed.BooleanFlag;
import unnamed.BitRangeFlag;
import unnamed.TimeField;
import unnamed.Clock;

/**
 * PDU, Class 103, MESSAGE_STATUS_REPORT.
 */
public class AapPduMessageStatusReport extends AapPduClass {
    /**
     * Declared before the conditional fields because instance initializers run in textual order
     * and those fields read its flags while they are built.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The message GMN that was being referred to.
     */
    public final LongField ReferredGmn = new LongField(0L);

    /**
     * Message ID.
     */
    public final LongField MessageId = new LongField(0L, new FlagCondition(Flags1.messageIdFlag));

    /**
     * Time when the status happened.
     */
    public final TimeField StatusTime = new TimeField(Clock.initialTime(), new FlagCondition(Flags1.statusTimeFlag));

    /**
     * The UC position when the status change happened.
     */
    public final StructField Position = new StructField(new AapFieldPosition(), new FlagCondition(Flags1.positionFlag));

    /**
     * Status code.
     */
    public final IntField Status = new IntField(0, new FlagCondition(Flags1.statusFlag));

    /**
     * Source application address.
     */
    public final AapFieldAddress SourceAddress = new AapFieldAddress(new FlagCondition(Flags1.sourceAddressFlag));

    /**
     * The superclass constructor runs before any field initializer, so every field below is still
     * null while it executes.
     */
    public AapPduMessageStatusReport() {
        super(103);
    }

    /**
     * Special flags to this packet.
     */
    public static final class Flags extends FlagSet {
        /**
         * A bit range starting at bit 0; the boolean flags below use bits 3 to 7.
         */
        public final BitRangeFlag headerBits = new BitRangeFlag(this, 0, 1);

        /**
         * Bits 3 to 7 map in reverse field order: bit 3 gates SourceAddress and bit 7 gates
         * MessageId.
         */
        public final BooleanFlag sourceAddressFlag = new BooleanFlag(this, 3);

        public final BooleanFlag statusFlag = new BooleanFlag(this, 4);

        public final BooleanFlag positionFlag = new BooleanFlag(this, 5);

        public final BooleanFlag statusTimeFlag = new BooleanFlag(this, 6);

        public final BooleanFlag messageIdFlag = new BooleanFlag(this, 7);
    }
}
