/*
 * Location precision field: a flag byte whose low bits hold a size selector, followed by
 * PrecisionInfo, whose width on the wire depends on that selector. The selector must therefore be
 * set before formatting and parsed before PrecisionInfo.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BitFlags8;
import unnamed.BitsField;
import unnamed.DataStream;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.LongValue;

public class AapFieldPosLocationPrecision extends GenericPacketFieldClass {
    public final PrecisionFlags Flags1 = new PrecisionFlags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);
    // Size selector 1 means a 16-bit value, anything else an 8-bit value
    public final LongValue PrecisionInfo = new LongValue(0L) {
        @Override
        public void format(final DataStream outStream) {
            // Any selector other than 1, including 0, writes a single byte. For example, the value
            // 300 is written as a 16-bit 300 under selector 1, but only its low byte, 44, under
            // selector 0.
            if ( Flags1.precisionSize.getValue() != 1) {
                outStream.writeByte(getValue().byteValue());
            } else {
                outStream.writeShort(getValue().shortValue());
            }
        }

        @Override
        public void parse(final DataStream inStream) {
            // Both widths are read unsigned, so PrecisionInfo ends up in 0 to 255 or 0 to 65535.
            if ( Flags1.precisionSize.getValue() != 1) {
                setValue(inStream.readUnsignedByte());
            } else {
                setValue(inStream.readUnsignedShort());
            }
        }
    };

    public AapFieldPosLocationPrecision(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
    }

    public AapFieldPosLocationPrecision() {
        this(null);
    }

    public static final class PrecisionFlags extends BitFlags8 {
        public final BitsField precisionSize = new BitsField(this, 0, 3);
    }
}
