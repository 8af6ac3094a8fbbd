/*
 * Describes a PEER_OBJECT_ASSOC_SET_REQUEST PDU, class 87: a request ID, a UC address, an object
 * identification tied to a flag, a list of associations bounded by a ListLimit of 0xFF, and a type
 * tied to a flag.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.IntField;
import unnamed.LongField;
import unnamed.BooleanFlag;
import unnamed.ListLimit;

/**
 * Class 87, PEER_OBJECT_ASSOC_SET_REQUEST.
 */
public class AapPduPeerObjectAssocSetRequest extends AapPduClass {
    /**
     * ID of request, that will be received on the response.
     */
    public final LongField RequestId = new LongField(0L);


    /**
     * Declared after RequestId but before Identification and Type, which read its flags while they
     * are initialized.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The UC address.
     */
    public final AapFieldAddress UcAddress = new AapFieldAddress();

    /**
     * Tied to identificationFlag, bit 3.
     */
    public final AapFieldPeerObjectIdentification Identification = new AapFieldPeerObjectIdentification(new FlagCondition(Flags1.identificationFlag));

    /**
     * The associations to set.
     */
    public final PropertyValueList AssocList =
            new PropertyValueList(-1, AapFieldPeerObjectAssociation.class, new ListLimit(0xFF));

    /**
     * Tied to typeFlag, bit 2, and declared after AssocList rather than next to the other
     * conditional field.
     */
    public final IntField Type = new IntField(0, new FlagCondition(Flags1.typeFlag));


    public AapPduPeerObjectAssocSetRequest() {
        super(87);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        /**
         * Bits 0 and 1 carry generic names; typeFlag and identificationFlag follow at bits 2 and
         * 3.
         */
        public final BooleanFlag flag0 = new BooleanFlag(this, 0);
        public final BooleanFlag flag1 = new BooleanFlag(this, 1);
        public final BooleanFlag typeFlag = new BooleanFlag(this, 2);
        public final BooleanFlag identificationFlag = new BooleanFlag(this, 3);
    }
}
