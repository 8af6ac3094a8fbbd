/*
 * Describes an N_PROPERTY_SET_RESPONSE PDU, class 10: an unconditional request ID, a request GMN
 * and a global error code each tied to a flag, and a list of per-property status records.
 */
package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagCondition;
import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.IntField;
import unnamed.LongField;
import unnamed.BooleanFlag;

/**
 * N_PROPERTY_SET_RESPONSE (class 10).
 */
public class AapPduNPropertySetResponse extends AapPduClass {
    /**
     * Although written above the fields, this constructor still runs super(10) first, then the
     * field initializers, then its own empty body.
     */
    public AapPduNPropertySetResponse() {
        super(10);
    }

    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * ID of request being responded.
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * GMN of request being responded.
     */
    public final LongField RequestGmn = new LongField(0L, new FlagCondition(Flags1.requestGmnFlag));

    /**
     * Global request error code.
     */
    public final IntField GlobalErrorCode = new IntField(0, new FlagCondition(Flags1.globalErrorCodeFlag));

    /**
     * List of properties to set, with status.
     */
    public final PropertyValueList<AapFieldRecPropertyStatus> PropStatusList = new PropertyValueList<>(-1,
            AapFieldRecPropertyStatus.class);

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        /**
         * Bit 0 gates GlobalErrorCode and bit 1 gates RequestGmn, the reverse of their declaration
         * order.
         */
        public final BooleanFlag globalErrorCodeFlag = new BooleanFlag(this, 0);
        public final BooleanFlag requestGmnFlag = new BooleanFlag(this, 1);
    }
}
