package br.com.dormevex.jatprotocols.aap;

import unnamed.FlagsField;
import unnamed.FlagSet;
import unnamed.PropertyValueList;
import unnamed.LongField;

/**
 * Class 61, N_UC_UPDATE_POSITION_REQUEST.
 */
public class AapPduNUcUpdatePositionRequest extends AapPduClass {
    /**
     * The flag set defines no bits, so every field after it is always present.
     */
    public final Flags Flags1 = new Flags();
    protected final FlagsField m_flags1 = new FlagsField(Flags1);

    /**
     * ID of request, that will be received on the response.
     */
    public final LongField RequestId = new LongField(0L);

    /**
     * List of UC addresses.
     */
    public final PropertyValueList UcAddressList = new PropertyValueList(-3, Long.class, new LongField(0L));

    /**
     * Passes 61, the PDU class ID of N_UC_UPDATE_POSITION_REQUEST.
     */
    public AapPduNUcUpdatePositionRequest() {
        super(61);
    }

    /**
     * Special flags.
     */
    public static final class Flags extends FlagSet {
    }
}
