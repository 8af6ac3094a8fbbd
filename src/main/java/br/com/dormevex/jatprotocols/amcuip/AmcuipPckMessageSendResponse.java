/*
 * Holds the 0x84 reply: a flags holder, a RequestStatus short, and MsgCode, whose StatusDefault
 * property references RequestStatus with the value 0. RequestStatus must be declared before
 * MsgCode because MsgCode's initializer reads it.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BitFlags;
import unnamed.BooleanFlag;
import unnamed.FlagsProperty;
import unnamed.LongValue;
import unnamed.ShortValue;
import unnamed.StatusDefault;

public class AmcuipPckMessageSendResponse extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final MessageSendResponseFlags Flags1 = new MessageSendResponseFlags();
    /**
     * Keep Flags1 first so this FlagsProperty receives a constructed holder.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: RequestStatus
    public final ShortValue RequestStatus = new ShortValue(0);
    // ----------------------------------------
    // Field: MsgCode
    public final LongValue MsgCode = new LongValue(0L, new StatusDefault(RequestStatus, 0));

    public static final class MessageSendResponseFlags extends BitFlags {

        public MessageSendResponseFlags() {
            super();
        }

        // ----------------------------------------
        // Field: extendedFlag
        public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
    }

    // Constructor

    public AmcuipPckMessageSendResponse() {
        // 0x84 is the 0x04 request code with bit 0x80 set.
        super(0x84);
    }
}
