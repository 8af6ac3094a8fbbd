/*
 * Associates a requested object with a list of associated object ids. The field is a flag byte
 * whose low bits form assocCount, then the RequestedObject long, then AssocObjectList with Long
 * entries.
 */
package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BitFlags8;
import unnamed.BitsField;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.LongValue;
import unnamed.PropertyValueList;

public class AapFieldRecFormGroupAssociation extends GenericPacketFieldClass {
    public final AssocFlags Flags1;
    protected final FlagsField m_flags1;
    public final LongValue RequestedObject;
    public final PropertyValueList AssocObjectList;

    public AapFieldRecFormGroupAssociation(final Guard fieldEnableGuard) {
        super(AapPckClass.AAP_ENDIANESS, fieldEnableGuard);
        Flags1 = new AssocFlags();
        m_flags1 = new FlagsField(Flags1);
        RequestedObject = new LongValue(0L);
        // The list gets Long as its entry type and a LongValue(0L) alongside it; assocCount in
        // Flags1 is neither read nor updated here.
        AssocObjectList = new PropertyValueList(-3,
                Long.class,
                new LongValue(0L));
    }

    public AapFieldRecFormGroupAssociation() {
        this(null);
    }

    public static final class AssocFlags extends BitFlags8 {
        public final BitsField assocCount = new BitsField(this, 0, 3);
    }
}
