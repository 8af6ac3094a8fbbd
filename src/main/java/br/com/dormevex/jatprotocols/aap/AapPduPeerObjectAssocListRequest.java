package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.LongField;

/**
 * PEER_OBJECT_ASSOC_LIST_REQUEST, class 91.
 */
public class AapPduPeerObjectAssocListRequest extends AapPduClass {
    /**
     * No bits are defined, so each request field is unconditional.
     */
    protected final Flags Flags1 = new Flags();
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
     * The amount of associations to request.
     */
    public final LongField Number = new LongField(0L);

    /**
     * The value to filter with.
     */
    public final AapFieldPeerObjectFilter Filter = new AapFieldPeerObjectFilter();


    /**
     * Passes 91, the PDU class ID of PEER_OBJECT_ASSOC_LIST_REQUEST.
     */
    public AapPduPeerObjectAssocListRequest() {
        super(91);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
    }
}
