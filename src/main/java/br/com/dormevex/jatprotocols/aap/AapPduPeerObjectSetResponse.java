package br.com.dormevex.jatprotocols.aap;

import unnamed.Clock;
import unnamed.FlagSet;
import unnamed.FlagsField;
import unnamed.LongField;
import unnamed.TimeField;

/**
 * PDU Class (ID: 82), PEER_OBJECT_SET_RESPONSE: the answer to a set request, with the object and
 * its new version.
 */
public class AapPduPeerObjectSetResponse extends AapPduClass {
    /**
     * Declared first, so the flags go first on the wire. Flags defines no bits.
     */
    protected final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    public final AapFieldPeerObjectResponse Response = new AapFieldPeerObjectResponse();

    public final LongField ObjectId = new LongField(0L);

    public final AapFieldPeerObjectStatus Status = new AapFieldPeerObjectStatus();

    /**
     * Holds the clock's initial time until a response is parsed or the version is set.
     */
    public final TimeField Version = new TimeField(Clock.initialTime());

    /**
     * Passes 82, the PDU class ID of PEER_OBJECT_SET_RESPONSE.
     */
    public AapPduPeerObjectSetResponse() {
        // The class ID the base class carries for this PDU.
        super(82);
    }

    public static final class Flags extends FlagSet {
    }
}
