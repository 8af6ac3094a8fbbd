package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.IntField;
import unnamed.LongField;

/**
 * Class 62, N_UC_UPDATE_POSITION_RESPONSE.
 */
public class AapPduNUcUpdatePositionResponse extends AapPduClass {
    /**
     * No bits are defined, so RequestGmn and GlobalReqStatus are unconditional here, unlike in
     * N_PROPERTY_SET_RESPONSE.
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
     * List of error reports.
     */
    public final PropertyValueList
            ErrorReportList = new PropertyValueList(-3, AapFieldRecNUcUpdPosErrorReport.class);

    /**
     * Passes 62, the PDU class ID of N_UC_UPDATE_POSITION_RESPONSE.
     */
    public AapPduNUcUpdatePositionResponse() {
        super(62);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
    }
}
