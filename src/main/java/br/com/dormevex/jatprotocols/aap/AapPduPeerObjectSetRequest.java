package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagSet;
import unnamed.FlagsField;
import unnamed.LongField;

/**
 * PDU Class (ID: 81), PEER_OBJECT_SET_REQUEST: the server sets the value of one peer object.
 */
public class AapPduPeerObjectSetRequest extends AapPduClass {
    /**
     * Declared first, so the flags go first on the wire; Flags defines no bits, so they always
     * stay zero.
     */
    protected final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    public final LongField RequestId = new LongField(0L);

    /**
     * Always present: no field of this PDU takes a flag condition.
     */
    public final AapFieldPeerObjectIdentification Identification = new AapFieldPeerObjectIdentification();

    public final AapFieldPeerObjectValue Value = new AapFieldPeerObjectValue();

    /**
     * Passes 81, the PDU class ID of PEER_OBJECT_SET_REQUEST.
     */
    public AapPduPeerObjectSetRequest() {
        // The class ID the base class carries for this PDU.
        super(81);
    }

    public static final class Flags extends FlagSet {
    }
}
