/*
 * Describes a PEER_OBJECT_ASSOC_GET_RESPONSE PDU, class 90: a response header, an object status
 * and one association, none of them tied to a flag.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;

/**
 * PEER_OBJECT_ASSOC_GET_RESPONSE, class 90.
 */
public class AapPduPeerObjectAssocGetResponse extends AapPduClass {
    /**
     * Protected, unlike Flags1 in several sibling PDUs; the set it wraps is empty.
     */
    protected final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The header field.
     */
    public final AapFieldPeerObjectResponse Response = new AapFieldPeerObjectResponse();

    /**
     * The object status.
     */
    public final AapFieldPeerObjectStatus Status = new AapFieldPeerObjectStatus();

    /**
     * The association object response.
     */
    public final AapFieldPeerObjectAssociation Association = new AapFieldPeerObjectAssociation();


    public AapPduPeerObjectAssocGetResponse() {
        super(90);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
    }
}
