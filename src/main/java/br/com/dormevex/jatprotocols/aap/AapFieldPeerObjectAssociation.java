/*
 * Describes a peer object association as a one-byte flag set followed by two optional parts, an
 * address and an identification. Each optional part takes a FlagCondition on its own bit of Flags1
 * as its enable guard, so the flags must be set before formatting and parsed before the parts they
 * gate.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BitFlags8;
import unnamed.BooleanFlag;
import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.Guard;

public class AapFieldPeerObjectAssociation extends GenericPacketFieldClass {
    public final AssociationFlags Flags1 = new AssociationFlags();
    protected final FlagsField m_flags1;
    public final AapFieldAddress UcAddress;
    public final AapFieldPeerObjectIdentification Identification;

    public AapFieldPeerObjectAssociation(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        m_flags1 = new FlagsField(Flags1);
        // UcAddress is present only while bit 0 is set, and Identification only while bit 1 is
        // set.
        UcAddress = new AapFieldAddress(new FlagCondition(Flags1.ucAddressBit));
        Identification = new AapFieldPeerObjectIdentification(new FlagCondition(Flags1.identificationBit));
    }

    public AapFieldPeerObjectAssociation() {
        this(null);
    }

    /**
     * Only bits 0 and 1 gate members; bits 2 to 5 are named but drive nothing in this class.
     */
    public static final class AssociationFlags extends BitFlags8 {
        public final BooleanFlag ucAddressBit = new BooleanFlag(this, 0);
        public final BooleanFlag identificationBit = new BooleanFlag(this, 1);
        public final BooleanFlag associationBit2 = new BooleanFlag(this, 2);
        public final BooleanFlag associationBit3 = new BooleanFlag(this, 3);
        public final BooleanFlag associationBit4 = new BooleanFlag(this, 4);
        public final BooleanFlag associationBit5 = new BooleanFlag(this, 5);
    }
}
