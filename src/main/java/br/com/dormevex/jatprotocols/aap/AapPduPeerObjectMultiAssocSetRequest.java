package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.LongField;
import unnamed.ListLimit;

/**
 * Class 97, PEER_OBJECT_MULTI_ASSOC_SET_REQUEST.
 * Combination of a PEER_OBJECT_MULTI_SET_REQUEST with a PEER_OBJECT_ASSOC_SET_REQUEST.
 */
public class AapPduPeerObjectMultiAssocSetRequest extends AapPduClass {
    /**
     * No bits are defined, so all fields, including both lists, are unconditional.
     */
    protected final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The ID of the request, to be used on the response.
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * The number of the object to set.
     */
    public final LongField ObjectNumber = new LongField(0L);

    /**
     * The value of the object.
     */
    public final AapFieldPeerObjectValue Value = new AapFieldPeerObjectValue();

    /**
     * List of multi set records.
     */
    public final PropertyValueList MultiSetList =
            new PropertyValueList(-1, AapFieldRecPeerObjectMultiSet.class, new ListLimit(0xFF));

    /**
     * Associations for the object.
     */
    public final PropertyValueList
            AssocList = new PropertyValueList(-2, AapFieldPeerObjectAssociation.class);

    /**
     * Passes 97, the PDU class ID of PEER_OBJECT_MULTI_ASSOC_SET_REQUEST; its fields are those of
     * class 95 plus AssocList.
     */
    public AapPduPeerObjectMultiAssocSetRequest() {
        super(97);
    }

    /**
     * Special flags, none
     */
    public static final class Flags extends FlagSet {

    }
}
