/*
 * Describes the 0x05 request for the latest position: a flags holder with only bit 7 named, plus
 * one unsigned byte, PosSourceType, defaulting to 0.
 */
package br.com.dormevex.jatprotocols.amcuip;

import unnamed.BitFlags;
import unnamed.BooleanFlag;
import unnamed.FlagsProperty;
import unnamed.UnsignedByteValue;

public class AmcuipPckPositionLastRequest extends AmcuipPckClass {

    // Fields

    // ----------------------------------------
    // Field: Flags1
    public final PositionLastRequestFlags Flags1 = new PositionLastRequestFlags();
    /**
     * Flags1 comes first so the FlagsProperty wraps a built holder.
     */
    protected final FlagsProperty m_flags = new FlagsProperty(Flags1);
    // ----------------------------------------
    // Field: PosSourceType
    public final UnsignedByteValue PosSourceType = new UnsignedByteValue(0);

    public static final class PositionLastRequestFlags extends BitFlags {

        public PositionLastRequestFlags() {
            super();
        }

        // ----------------------------------------
        // Field: extendedFlag
        public final BooleanFlag extendedFlag = new BooleanFlag(this, 7);
    }

    // Constructor

    public AmcuipPckPositionLastRequest() {
        // 0x05 is the request code; AmcuipPckPositionLastResponse uses 0x85.
        super(0x05);
    }
}
