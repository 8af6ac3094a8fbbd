package br.com.dormevex.jatprotocols.aap;

import br.com.dormevex.jautorad.atprotocol.GenericPacketFieldClass;

import unnamed.BooleanFlag;
import unnamed.FlagCondition;
import unnamed.FlagSet;
import unnamed.FlagsField;
import unnamed.Guard;
import unnamed.IntField;
import unnamed.ListLimit;
import unnamed.LongField;
import unnamed.PropertyValueList;
import unnamed.ShortValue;

/**
 * PROPERTY_GET_REQUEST (class 5): the properties whose values are asked for, each with an index
 * when the index flag is set.
 */
public class AapPduPropertyGetRequest extends AapPduClass {
    /**
     * Passes 5, the PDU class ID of PROPERTY_GET_REQUEST.
     */
    public AapPduPropertyGetRequest() {
        super(5);
    }

    /**
     * Must stay above the fields whose FlagConditions read these flags.
     */
    public final Flags Flags1 = new Flags();
    /**
     * Declared before the list, so the flags are parsed before any record. newItem reads
     * indexFlag, so this order must stay.
     */
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * Request id, to identify the response.
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * Standard entity type.
     */
    public final IntField EntityType = new IntField(0, new FlagCondition(Flags1.entityTypeFlag));

    /**
     * Entity to be addressed.
     */
    public final LongField EntityId = new LongField(0L, new FlagCondition(Flags1.entityIdFlag));

    /**
     * Properties asked for. A record with an index sets the index flag, and on parse the flag
     * tells each record whether an index follows its id.
     */
    public final PropertyValueList<AapFieldRecPduPropGetRequest> PropRecordList =
            new PropertyValueList<AapFieldRecPduPropGetRequest>(-1, AapFieldRecPduPropGetRequest.class, new ListLimit(0xFF, true)) {
        // One indexed record sets the flag for the whole list. Removing records never clears it,
        // and every record parsed then expects an index.
        @Override
        public void addItem(Object value) {
            super.addItem(value);
            if (((AapFieldRecPduPropGetRequest) value).hasIndex())
                Flags1.indexFlag.set(true);
        }

        @Override
        protected AapFieldRecPduPropGetRequest newItem() {
            // Each parsed record learns from the flag whether an IndexId follows its PropertyId.
            return new AapFieldRecPduPropGetRequest(Flags1.indexFlag.isSet());
        }
    };

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        public final BooleanFlag indexFlag = new BooleanFlag(this, 0);
        public final BooleanFlag entityIdFlag = new BooleanFlag(this, 1);
        public final BooleanFlag entityTypeFlag = new BooleanFlag(this, 2);
    }

    /**
     * One property asked for: its id and, when the record has one, its index. Static, so that the
     * record holds no reference to the PDU.
     */
    public static class AapFieldRecPduPropGetRequest extends GenericPacketFieldClass {
        private boolean m_hasIndex;

        public final ShortValue PropertyId = new ShortValue(0);
        /**
         * Reads m_hasIndex on each check, so the constructor can set it after the field is built.
         */
        public final ShortValue IndexId = new ShortValue(0, new Guard() {
            @Override
            public boolean isSatisfied() {
                return m_hasIndex;
            }
        });

        /**
         * Pass true to send an index; the flag in the PDU is set only when the record is added.
         */
        public AapFieldRecPduPropGetRequest(boolean hasIndex) {
            super(AapPckClass.AAP_ENDIANESS, null);
            m_hasIndex = hasIndex;
        }

        public AapFieldRecPduPropGetRequest() {
            this(false);
        }

        /**
         * A record for one property, without index.
         */
        public AapFieldRecPduPropGetRequest(int propertyId) {
            this(false);
            PropertyId.setNumber(propertyId);
        }

        public boolean hasIndex() {
            return m_hasIndex;
        }
    }
}
