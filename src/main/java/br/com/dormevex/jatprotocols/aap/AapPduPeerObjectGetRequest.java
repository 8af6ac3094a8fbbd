package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.TimeField;
import unnamed.LongField;
import unnamed.BooleanFlag;
import unnamed.Clock;

/**
 * PEER_OBJECT_GET_REQUEST, class 83.
 */
public class AapPduPeerObjectGetRequest extends AapPduClass {
    /*
     * The ID of the request, to be used on the response.
     */
    public final LongField RequestId = new LongField(0L);


    /**
     * Declared before Version, which is gated by versionFlag.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * The identification of the object to get.
     */
    public final AapFieldPeerObjectIdentification Identification = new AapFieldPeerObjectIdentification();

    /**
     * The version control field, if present.
     */
    public final TimeField Version = new TimeField(Clock.initialTime(), new FlagCondition(Flags1.versionFlag));


    /**
     * Passes 83, the PDU class ID of PEER_OBJECT_GET_REQUEST.
     */
    public AapPduPeerObjectGetRequest() {
        super(83);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        /**
         * Bit 0 gates Version; bit 1 gates no field here.
         */
        public final BooleanFlag versionFlag = new BooleanFlag(this, 0);
        public final BooleanFlag flag1 = new BooleanFlag(this, 1);
    }
}
