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
 * N_PROPERTY_SET_REQUEST (class 9).
 */
public class AapPduNPropertySetRequest extends AapPduClass {
    /**
     * Passes 9, the PDU class ID of N_PROPERTY_SET_REQUEST.
     */
    public AapPduNPropertySetRequest() {
        super(9);
    }

    /**
     * Must stay above SourceAddress, EntityType and EntityId, whose FlagConditions read these
     * flags while the fields are being initialized.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * Request id, to identify the response.
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * The source address, if present.
     */
    public final AapFieldAddress SourceAddress = new AapFieldAddress(new FlagCondition(Flags1.sourceAddressFlag));

    /**
     * Standard entity type.
     */
    public final IntField EntityType = new IntField(0, new FlagCondition(Flags1.entityTypeFlag));

    /**
     * Entity to be addressed.
     */
    public final LongField EntityId = new LongField(0L, new FlagCondition(Flags1.entityIdFlag));

    /**
     * List of properties to set.
     */
    public final PropertyValueList PropValueList = new PropertyValueList(-1,
            AapFieldRecPropertyValue.class, new ListLimit(0xFF, true));

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        /**
         * Whether Source address is present.
         */
        public final BooleanFlag sourceAddressFlag = new BooleanFlag(this, 0);

        /**
         * Whether Entity ID is present.
         */
        public final BooleanFlag entityIdFlag = new BooleanFlag(this, 1);

        /**
         * Whether Entity type is present.
         */
        public final BooleanFlag entityTypeFlag = new BooleanFlag(this, 2);
    }
}
