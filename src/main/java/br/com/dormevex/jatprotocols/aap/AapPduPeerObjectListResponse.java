/*
 * Describes a PEER_OBJECT_LIST_RESPONSE PDU, class 86: a response header, an object status and a
 * list of object identifications, with no flag bits defined.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;

/**
 * PEER_OBJECT_LIST_RESPONSE, class 86.
 */
public class AapPduPeerObjectListResponse extends AapPduClass {
    public final AapFieldPeerObjectResponse Response = new AapFieldPeerObjectResponse();

    /**
     * Protected and empty; no field below depends on its bits.
     */
    protected final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    public final AapFieldPeerObjectStatus Status = new AapFieldPeerObjectStatus();

    /**
     * Built with the same arguments as IdentificationList in the check-updates response.
     */
    public final PropertyValueList
            ObjectList = new PropertyValueList(-2, AapFieldPeerObjectIdentification.class);


    public AapPduPeerObjectListResponse() {
        super(86);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {

    }
}
