/*
 * Proximity field made of a scaled Distance, a direction flag byte and a Reference byte value in
 * ISO-8859-1, none of them optional.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BitFlags8;
import unnamed.BitsField;
import unnamed.BooleanFlag;
import unnamed.BytesValue;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.ScaledIntegerField;

public class AapFieldProximity extends GenericPacketFieldClass {
    public final ScaledIntegerField Distance;
    public final DirectionFlags Direction;
    protected final FlagsField m_direction;
    public final BytesValue Reference;

    public AapFieldProximity(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        // Distance starts at 0.0; as an int literal, 0xfffffffe equals -2, and that is the value
        // ScaledIntegerField receives.
        Distance = new ScaledIntegerField(0.0d, 0xfffffffe, 2);
        Direction = new DirectionFlags();
        m_direction = new FlagsField(Direction);
        Reference = new BytesValue(-2,
                                   new byte[0],
                                   "ISO-8859-1");
    }

    public AapFieldProximity() {
        this(null);
    }

    /**
     * directionValue is given bits 3 to 6 and directionBit7 the top bit; neither is tied to
     * another member in this class.
     */
    public static final class DirectionFlags extends BitFlags8 {
        public final BooleanFlag directionBit7 = new BooleanFlag(this, 7);
        public final BitsField directionValue = new BitsField(this, 3, 6);
    }
}
