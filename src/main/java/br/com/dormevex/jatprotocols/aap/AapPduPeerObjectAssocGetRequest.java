package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.LongField;

/**
 * PEER_OBJECT_ASSOC_GET_REQUEST, class 89.
 */
public class AapPduPeerObjectAssocGetRequest extends AapPduClass {
    /**
     * No bits are defined, so RequestId, UcAddress and Identification are always present.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /*
     * The ID of the request, to be used on the response.
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * The UC address.
     */
    public final AapFieldAddress UcAddress = new AapFieldAddress();

    /**
     * The object to get the association of.
     */
    public final AapFieldPeerObjectIdentification Identification = new AapFieldPeerObjectIdentification();


    /**
     * Passes 89, the PDU class ID of PEER_OBJECT_ASSOC_GET_REQUEST.
     */
    public AapPduPeerObjectAssocGetRequest() {
        super(89);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
    }
}
