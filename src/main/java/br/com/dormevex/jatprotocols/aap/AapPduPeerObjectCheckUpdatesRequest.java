package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.IntField;
import unnamed.TimeField;
import unnamed.LongField;
import unnamed.BooleanFlag;
import unnamed.Clock;

/**
 * Class 93, PEER_OBJECT_CHECKUPDATES_REQUEST.
 */
public class AapPduPeerObjectCheckUpdatesRequest extends AapPduClass {
    /**
     * ID of request, that will be received on the response.
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * Declared before Type, whose condition reads typeFlag; Address and Version do not depend on
     * these flags.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The UC address.
     */
    public final AapFieldAddress Address = new AapFieldAddress();

    /**
     * The version control field.
     */
    public final TimeField Version = new TimeField(Clock.initialTime());

    /**
     * Type of query.
     */
    public final IntField Type = new IntField(0, new FlagCondition(Flags1.typeFlag));

    /**
     * Passes 93, the PDU class ID of PEER_OBJECT_CHECKUPDATES_REQUEST.
     */
    public AapPduPeerObjectCheckUpdatesRequest() {
        super(93);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        /**
         * Bit 0 gates no field here; bit 1 gates Type.
         */
        public final BooleanFlag flag0 = new BooleanFlag(this, 0);
        public final BooleanFlag typeFlag = new BooleanFlag(this, 1);
    }
}
