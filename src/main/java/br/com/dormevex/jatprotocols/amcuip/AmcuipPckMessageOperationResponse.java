/*
 * Describes the 0x83 response packet. GlobalReqStatus is an optional short tied to the bit-3 flag.
 * MessageCount and a list of AmcuipFieldMessageRecord entries follow, linked to the statusBits
 * range through StatusBitsField with arguments 3 and 0 respectively. The list is built with -2 as
 * its first argument and the record class as its element type, so reading or writing its entries
 * goes through that class. Flags1 is read by three later initializers, so it is declared first.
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

public class AmcuipPckMessageOperationResponse extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final MessageOperationResponseFlags Flags1 = new MessageOperationResponseFlags();
    /**
     * Keep Flags1 above this line and above the three fields below; their initializers dereference
     * Flags1's members and would not compile if it came later.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: GlobalReqStatus
    public final ShortValue GlobalReqStatus = new ShortValue(0, new FlagPresence(Flags1.globalStatusPresent));
    // ----------------------------------------
    // Field: MessageCount
    public final ShortValue MessageCount = new ShortValue(0, new StatusBitsField(Flags1.statusBits, 3));
    // ----------------------------------------
    // Field: MessageRecList
    public final PropertyValueList MessageRecList = new PropertyValueList(-2, AmcuipFieldMessageRecord.class,
            new StatusBitsField(Flags1.statusBits, 0));

    /**
     * Bit 3 here feeds GlobalReqStatus's presence, while the statusBits range starting at bit 0
     * feeds both MessageCount and MessageRecList.
     */
    public static final class MessageOperationResponseFlags extends BitFlags {

        public MessageOperationResponseFlags() {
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

    public AmcuipPckMessageOperationResponse() {
        // 0x83 pairs with the 0x03 request code: it is that code with bit 0x80 set.
        super(0x83);
    }
}
