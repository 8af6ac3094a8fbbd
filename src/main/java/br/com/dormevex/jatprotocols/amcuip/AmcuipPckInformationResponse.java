/*
 * Declares the field layout of the packet whose code 0xFE is handed to the shared base class. A
 * flags holder with one named bit comes first. Two unsigned bytes follow, seeded from the base
 * class's protocol-version constants, then a byte field using the base's default charset and two
 * 64-bit value objects that start at 0. All fields are public final value objects, so callers fill
 * a packet by setting those objects rather than by reassigning fields.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BooleanFlag;
import unnamed.BitFlags;
import unnamed.BytesValue;
import unnamed.FlagsProperty;
import unnamed.LongValue;
import unnamed.SignedLongValue;
import unnamed.UnsignedByteValue;

public class AmcuipPckInformationResponse extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final InformationResponseFlags Flags1 = new InformationResponseFlags();
    /**
     * m_flags wraps Flags1, so Flags1 must stay declared above it; Java runs field initializers in
     * textual order and rejects this forward reference.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: MinProtocolVersion
    public final UnsignedByteValue MinProtocolVersion = new UnsignedByteValue(AMCUIP_MIN_PROTOCOL_VERSION);
    // ----------------------------------------
    // Field: MaxProtocolVersion
    public final UnsignedByteValue MaxProtocolVersion = new UnsignedByteValue(AMCUIP_MAX_PROTOCOL_VERSION);
    // ----------------------------------------
    // Field: ApplicationName
    public final BytesValue ApplicationName = new BytesValue(-1, new byte[0], AmcuipPckClass.AMCUIP_DEFAULT_CHARSET);
    // ----------------------------------------
    // Field: CurrentTimestamp
    public final LongValue CurrentTimestamp = new LongValue(0L);
    // ----------------------------------------
    // Field: TimeDiffToDevice
    public final SignedLongValue TimeDiffToDevice = new SignedLongValue(0L);

    /**
     * Only bit 7 has a named member here, created with this holder as its owner.
     */
    public static final class InformationResponseFlags extends BitFlags {

        public InformationResponseFlags() {
            super();
        }

        // ----------------------------------------
        // Field: extendedFlag
        public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
    }

    // Constructor

    public AmcuipPckInformationResponse() {
        // Every packet class in this package passes its own distinct code to the base constructor.
        super(0xFE);
    }
}
