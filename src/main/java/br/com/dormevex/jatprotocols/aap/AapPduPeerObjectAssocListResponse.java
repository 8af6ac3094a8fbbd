/*
 * Describes a PEER_OBJECT_ASSOC_LIST_RESPONSE PDU, class 92: a response header and an object
 * status followed by a list of associations, with no flag bits defined.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;

/**
 * PEER_OBJECT_ASSOC_LIST_RESPONSE, class 92.
 */
public class AapPduPeerObjectAssocListResponse extends AapPduClass {
    /**
     * Holds an empty flag set; no field here is tied to it through a FlagCondition.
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
     * The list of association object responses.
     */
    public final PropertyValueList AssocList =
            new PropertyValueList(-2, AapFieldPeerObjectAssociation.class);


    /**
     * Passes class 92 to AapPduClass; the fields are initialized only after this call returns.
     */
    public AapPduPeerObjectAssocListResponse() {
        super(92);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
    }
}
