/*
 * Describes a PEER_OBJECT_GET_RESPONSE PDU, class 84: a response header, an object status, an
 * object value and a version time.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.TimeField;
import unnamed.Clock;

/**
 * PEER_OBJECT_GET_RESPONSE, class 84.
 */
public class AapPduPeerObjectGetResponse extends AapPduClass {
    public final AapFieldPeerObjectResponse Response = new AapFieldPeerObjectResponse();

    /**
     * Reuses the flag layout of AapPduPeerObjectGetRequest, versionFlag at bit 0 and flag1 at bit
     * 1, rather than declaring its own Flags class; Version below is not tied to either.
     */
    public final AapPduPeerObjectGetRequest.Flags Flags1 = new AapPduPeerObjectGetRequest.Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    public final AapFieldPeerObjectStatus Status = new AapFieldPeerObjectStatus();

    public final AapFieldPeerObjectValue Value = new AapFieldPeerObjectValue();

    /**
     * The version control value.
     */
    public final TimeField Version = new TimeField(Clock.initialTime());


    public AapPduPeerObjectGetResponse() {
        super(84);
    }
}
