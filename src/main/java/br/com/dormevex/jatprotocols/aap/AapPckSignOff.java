/*
 * Builds the sign-off packet (type 20): one flag byte whose bit 7 decides whether the optional
 * Position object is present.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.BitfieldValue;
import unnamed.BooleanFlag;
import unnamed.ByteBitfield;
import unnamed.FlagCondition;
import unnamed.ObjectValue;

public class AapPckSignOff extends AapPckClass {
    /**
     * Only bit 7 is named; the other seven bits of the byte are left at their defaults.
     */
    public static final class SignOffFlag1Bits extends ByteBitfield {
        public final BooleanFlag positionPresent= new BooleanFlag( this /* base */ , 7 ); /* bit # */
    }
    public final SignOffFlag1Bits Flags1;
    protected final BitfieldValue m_flags1;

    public final ObjectValue Position;

    public AapPckSignOff() {
        super(20);
        Flags1  = new SignOffFlag1Bits();
        m_flags1  = new BitfieldValue(Flags1);
        Position = new ObjectValue(new AapFieldPosition(), new FlagCondition(Flags1.positionPresent));
    }

}
