/*
 * Identifies a peer object by a flag byte, a Number, a Context and a Type, where only Type is
 * optional. The same class is the nested identification in the association field and the entry
 * type of the attribute list in the peer object value field.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BitFlags8;
import unnamed.BooleanFlag;
import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.IntValue;
import unnamed.LongValue;

public class AapFieldPeerObjectIdentification extends GenericPacketFieldClass {
    public final IdentificationFlags Flags1 = new IdentificationFlags();
    protected final FlagsField m_flags1;
    public final LongValue Number;
    public final IntValue Context;
    public final IntValue Type;

    public AapFieldPeerObjectIdentification(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        m_flags1 = new FlagsField(Flags1);
        Number = new LongValue(0L);
        Context = new IntValue(0);
        // Type is the only guarded member: clearing typeBit drops it, while Number and Context
        // stay.
        Type = new IntValue(0, new FlagCondition(Flags1.typeBit));
    }

    public AapFieldPeerObjectIdentification() {
       this(null);        
    }

    public static final class IdentificationFlags extends BitFlags8 {
        public final BooleanFlag typeBit = new BooleanFlag(this, 0);
    }
}
