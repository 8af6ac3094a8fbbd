package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.TimeField;
import unnamed.Clock;

/**
 * AapPduPeerObjectMultiAssocSetResponse, class 98.
 * Combination of a PEER_OBJECT_MULTI_SET_RESPONSE with a PEER_OBJECT_ASSOC_SET_RESPONSE.
 */
public class AapPduPeerObjectMultiAssocSetResponse extends AapPduClass {
    /**
     * No bits are defined, so every field after it is always present.
     */
    protected final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The header field.
     */
    public final AapFieldPeerObjectResponse Response = new AapFieldPeerObjectResponse();

    /**
     * The object identification.
     */
    public final AapFieldPeerObjectIdentification Identification = new AapFieldPeerObjectIdentification();

    /**
     * The object status.
     */
    public final AapFieldPeerObjectStatus Status = new AapFieldPeerObjectStatus();

    /**
     * The version control value.
     */
    public final TimeField Version = new TimeField(Clock.initialTime());

    /**
     * Passes 98, the PDU class ID; the layout matches class 96.
     */
    public AapPduPeerObjectMultiAssocSetResponse() {
        super(98);
    }

    /**
     * No special flags, none.
     */
    public static final class Flags extends FlagSet {

    }
}
