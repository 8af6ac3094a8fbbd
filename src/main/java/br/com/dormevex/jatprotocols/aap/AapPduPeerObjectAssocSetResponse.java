/*
 * Describes a PEER_OBJECT_ASSOC_SET_RESPONSE PDU, class 88: a response header, an identification
 * tied to flag bit 0, and a list of object status entries bounded by a ListLimit of 0xFF.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.BooleanFlag;
import unnamed.ListLimit;

/**
 * Class 88, PEER_OBJECT_ASSOC_SET_RESPONSE.
 */
public class AapPduPeerObjectAssocSetResponse extends AapPduClass {
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The header field.
     */
    public final AapFieldPeerObjectResponse Response = new AapFieldPeerObjectResponse();

    /**
     * Reads identificationFlag from Flags1, so Flags1 must stay declared above it.
     */
    public final AapFieldPeerObjectIdentification Identification = new AapFieldPeerObjectIdentification(new FlagCondition(Flags1.identificationFlag));

    /**
     * The list of object status entries.
     */
    public final PropertyValueList StatusList =
            new PropertyValueList(-1, AapFieldPeerObjectStatus.class, new ListLimit(0xFF));


    public AapPduPeerObjectAssocSetResponse() {
        super(88);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        /**
         * The only flag here, at bit 0, gating Identification.
         */
        public final BooleanFlag identificationFlag = new BooleanFlag(this, 0);
    }
}
