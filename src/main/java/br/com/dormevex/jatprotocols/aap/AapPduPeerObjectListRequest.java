package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.LongField;

/**
 * PEER_OBJECT_LIST_REQUEST, class 85.
 */
public class AapPduPeerObjectListRequest extends AapPduClass {
    /*
     * The ID of the request, to be used on the response.
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * Special flags.
     */
    protected final Flags Flags1 = new Flags();
    /**
     * No bits are defined, so Filter is always present.
     */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The value to filter with.
     */
    public final AapFieldPeerObjectFilter Filter = new AapFieldPeerObjectFilter();


    /**
     * Passes 85, the PDU class ID of PEER_OBJECT_LIST_REQUEST.
     */
    public AapPduPeerObjectListRequest() {
        super(85);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
    }
}
