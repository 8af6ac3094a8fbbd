package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.IntField;
import unnamed.ShortField;
import unnamed.LongField;
import unnamed.BooleanFlag;

/**
 * PDU Class (ID: 56), GROUP_MEMBER_OPER_RESPONSE.
 */
public class AapPduGroupMemberOperResponse extends AapPduClass {
    /**
     * The flag set is created before the FlagsField that wraps it and before every field whose
     * FlagCondition reads it, since instance initializers run in declaration order.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * ID of request being responded
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * GMN of request being responded
     */
    public final LongField RequestGmn = new LongField(0L);

    /**
     * Global request status
     */
    public final IntField GlobalReqStatus = new IntField(0);

    /**
     * The operation identifier.
     */
    public final ShortField OperationId = new ShortField(0);

    /**
     * Entity ID of the first entity.
     */
    public final LongField EntityId1 = new LongField(0L);

    /**
     * List of second entity IDs.
     */
    public final PropertyValueList EntityId2List = new PropertyValueList(-3, Long.class, new LongField(0L));

    /**
     * List of second entity errors.
     */
    public final PropertyValueList Entity2ErrorList = new PropertyValueList(-3, AapFieldRecEntity2OperErrorReport.class);

    /**
     * Passes 56, the PDU class ID this type stands for; it must not collide with any other PDU
     * class.
     */
    public AapPduGroupMemberOperResponse() {
        super(56);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
        public final BooleanFlag flag0 = new BooleanFlag(this, 0);
    }
}
