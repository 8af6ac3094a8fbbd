package br.com.dormevex.jatprotocols.aap;

import unnamed.BooleanFlag;
import unnamed.FlagCondition;
import unnamed.FlagSet;
import unnamed.FlagsField;
import unnamed.IntField;
import unnamed.ListLimit;
import unnamed.LongField;
import unnamed.PropertyValueList;

/**
 * PROPERTY_GET_RESPONSE (class 6): the values of the properties asked for, or their error codes.
 */
public class AapPduPropertyGetResponse extends AapPduClass {
    /**
     * Passes 6, the PDU class ID of PROPERTY_GET_RESPONSE.
     */
    public AapPduPropertyGetResponse() {
        super(6);
    }

    /**
     * Must stay above the fields whose FlagConditions read these flags.
     */
    public final Flags Flags1 = new Flags();
    /**
     * Declared first, so the flags are read before the fields they guard.
     */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * ID of request being responded.
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * GMN of request being responded.
     */
    public final LongField RequestGmn = new LongField(0L);

    /**
     * Standard entity type.
     */
    public final IntField EntityType = new IntField(0, new FlagCondition(Flags1.entityTypeFlag));

    /**
     * Entity answering.
     */
    public final LongField EntityId = new LongField(0L, new FlagCondition(Flags1.entityIdFlag));

    /**
     * Global request error code.
     */
    public final IntField RequestErrorCode = new IntField(0, new FlagCondition(Flags1.requestErrorCodeFlag));

    /**
     * Property values, with error codes where a value could not be read.
     */
    public final PropertyValueList<AapFieldRecPropertyValue> PropValueList = new PropertyValueList<>(-1,
            AapFieldRecPropertyValue.class, new ListLimit(0xFF, true));

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        public final BooleanFlag requestErrorCodeFlag = new BooleanFlag(this, 0);
        public final BooleanFlag entityIdFlag = new BooleanFlag(this, 1);
        public final BooleanFlag entityTypeFlag = new BooleanFlag(this, 2);
    }
}
