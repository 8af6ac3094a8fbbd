/*
 * Lays out the 0x04 send request. It starts with plain subtype, priority and form-code fields. A
 * subject follows, tied to flag bit 0 and capped by a LengthLimit of 255, then a body capped at
 * 65535. Two byte fields both tied to flag bit 1 come next, then two transmission bytes defaulting
 * to 0 and 16, and a destination LongValue tied to flag bit 2. Defaults come from the field
 * initializers, so a fresh instance starts with priority 1, subtype and form code 0, and empty
 * subject and body arrays.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BitFlags;
import unnamed.BooleanFlag;
import unnamed.BytesValue;
import unnamed.FlagPresence;
import unnamed.FlagsProperty;
import unnamed.LengthLimit;
import unnamed.LongValue;
import unnamed.ByteValue;
import unnamed.UnsignedByteValue;

/**
 * The byte fields pass -1, -2 or -3 as their first argument together with the base class's default
 * charset. Subject and Body both take a LengthLimit with the arguments true and false. Subject's
 * 255 is the largest unsigned 8-bit value, and Body's 65535 the largest unsigned 16-bit value.
 * Subject is the only field given two properties, a FlagPresence followed by a LengthLimit.
 */
public class AmcuipPckMessageSendRequest extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final MessageSendRequestFlags Flags1 = new MessageSendRequestFlags();
    /**
     * Flags1 must stay above m_flags and above Subject, OutOfBandFilename, OutOfBandFileBody and
     * DestAddress, which all read its bits during initialization.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: MsgSubtype
    public final ByteValue MsgSubtype = new ByteValue(0);
    // ----------------------------------------
    // Field: MsgPriority
    public final UnsignedByteValue MsgPriority = new UnsignedByteValue(1);
    // ----------------------------------------
    // Field: FormCode
    public final LongValue FormCode = new LongValue(0L);
    // ----------------------------------------
    // Field: Subject
    public final BytesValue Subject = new BytesValue(-1, new byte[0], AmcuipPckClass.AMCUIP_DEFAULT_CHARSET,
    // Ppty1:
            new FlagPresence(Flags1.subjectPresent),
            // Ppty2:
            new LengthLimit(255L, true, false));
    // ----------------------------------------
    // Field: Body
    public final BytesValue Body = new BytesValue(-2, new byte[0], AmcuipPckClass.AMCUIP_DEFAULT_CHARSET,
    // Ppty1:
            new LengthLimit(65535L, true, false));
    // ----------------------------------------
    // Field: OutOfBandFilename
    public final BytesValue OutOfBandFilename = new BytesValue(-2, new byte[0], AmcuipPckClass.AMCUIP_DEFAULT_CHARSET,
    // Ppty1:
            new FlagPresence(Flags1.outOfBandPresent));
    // ----------------------------------------
    // Field: OutOfBandFileBody
    public final BytesValue OutOfBandFileBody = new BytesValue(-3, new byte[0], AmcuipPckClass.AMCUIP_DEFAULT_CHARSET,
    // Ppty1:
            new FlagPresence(Flags1.outOfBandPresent));
    // ----------------------------------------
    // Field: TransmissionType
    public final UnsignedByteValue TransmissionType = new UnsignedByteValue(0);
    // ----------------------------------------
    // Field: TransmissionChannel
    public final UnsignedByteValue TransmissionChannel = new UnsignedByteValue(16);
    // ----------------------------------------
    // Field: DestAddress
    public final LongValue DestAddress = new LongValue(0L, new FlagPresence(Flags1.destAddressPresent));

    /**
     * Bits 0, 1 and 2 each back a FlagPresence on the packet. Bit 1 is shared by OutOfBandFilename
     * and OutOfBandFileBody, so both are tied to that one flag together.
     */
    public static final class MessageSendRequestFlags extends BitFlags {

        public MessageSendRequestFlags() {
            super();
        }

        // ----------------------------------------
        // Field: subjectPresent
        public final BooleanFlag subjectPresent = new BooleanFlag(this, 0);
        // ----------------------------------------
        // Field: outOfBandPresent
        public final BooleanFlag outOfBandPresent = new BooleanFlag(this, 1);
        // ----------------------------------------
        // Field: destAddressPresent
        public final BooleanFlag destAddressPresent = new BooleanFlag(this, 2);
        // ----------------------------------------
        // Field: extendedFlag
        public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
    }

    // Constructor

    public AmcuipPckMessageSendRequest() {
        // 0x04 is the request code; AmcuipPckMessageSendResponse uses 0x84, the same value with
        // bit 0x80 set.
        super(0x04);
    }
}
