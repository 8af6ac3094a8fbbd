/*
 * Describes an N_PEER_OBJECT_GET_RESPONSE PDU, class 100: a response header, a peer object status
 * and a list of value-version records, with no flag bits defined.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;

/**
 * PDU Class (ID: 100), N_PEER_OBJECT_GET_RESPONSE.
 */
public class AapPduNPeerObjectGetResponse extends AapPduClass {
    public final AapFieldPeerObjectResponse Response = new AapFieldPeerObjectResponse();

    protected final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    public final AapFieldPeerObjectStatus Status = new AapFieldPeerObjectStatus();

    public final PropertyValueList ObjectList =
            new PropertyValueList(-2, AapFieldRecPeerObjectValueVersion.class);


    public AapPduNPeerObjectGetResponse() {
        super(100);
    }

    /**
     * Declares no flags, so m_flags1 carries an empty FlagSet and no field here depends on it.
     */
    public static final class Flags extends FlagSet {

    }
}
