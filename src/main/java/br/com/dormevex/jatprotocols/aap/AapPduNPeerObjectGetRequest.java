/*
 * Describes an N_PEER_OBJECT_GET_REQUEST PDU, class 99: a request ID, a peer object identification
 * and a version time tied to a flag.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.TimeField;
import unnamed.LongField;
import unnamed.BooleanFlag;
import unnamed.Clock;

/**
 * PDU Class (ID: 99), N_PEER_OBJECT_GET_REQUEST.
 */
public class AapPduNPeerObjectGetRequest extends AapPduClass {
    public final LongField RequestId = new LongField(0L);

    /**
     * Must stay above Version, whose FlagCondition reads flag0 during field initialization.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    public final AapFieldPeerObjectIdentification Identification = new AapFieldPeerObjectIdentification();
    /**
     * Tied to flag0 at bit 0; starts at Clock.initialTime().
     */
    public final TimeField Version = new TimeField(Clock.initialTime(), new FlagCondition(Flags1.flag0));

    public AapPduNPeerObjectGetRequest() {
        super(99);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        /**
         * Bit 0, the flag that Version's FlagCondition reads.
         */
        public final BooleanFlag flag0 = new BooleanFlag(this, 0);
        public final BooleanFlag flag1 = new BooleanFlag(this, 1);
    }
}
